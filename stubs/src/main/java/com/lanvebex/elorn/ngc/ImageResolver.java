// Stand-in for the graphics library's image resolver interface (com.lanvebex.elorn.ngc): gives
// the content of an image declared under an id.
package com.lanvebex.elorn.ngc;

import java.io.IOException;

public interface ImageResolver {
	/** Encoded image bytes (PNG, JPEG...), or null when the id is unknown. */
	byte[] getImageData(String id) throws IOException;

	/** Size and type of the image, or null when the id is unknown. */
	ImageInfo getImageInfo(String id) throws IOException;
}
