// Stand-in for the graphics library's AWT image store (com.lanvebex.elorn.ngcawt); images are
// decoded by javax.imageio when drawn.
package com.lanvebex.elorn.ngcawt;

import com.lanvebex.elorn.imagemisc.BaseImageResolver;

public class AwtImageResolver extends BaseImageResolver {
}
