// Stand-in for the graphics library's image declaration interface (com.lanvebex.elorn.ngc).
package com.lanvebex.elorn.ngc;

import java.io.IOException;
import java.io.InputStream;

public interface ImageDeclarer {
	void declareImage(String id, InputStream content) throws IOException;

	/** The URL is resolved when the image is first needed. */
	void declareImageFromUrl(String id, String url);
}
