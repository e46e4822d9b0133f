// Stand-in for the graphics library's image description (com.lanvebex.elorn.ngc).
package com.lanvebex.elorn.ngc;

public class ImageInfo {
	public final int width;
	public final int height;
	/** MIME type, e.g. image/png. */
	public final String mimeType;

	public ImageInfo(int width, int height, String mimeType) {
		this.width = width;
		this.height = height;
		this.mimeType = mimeType;
	}
}
