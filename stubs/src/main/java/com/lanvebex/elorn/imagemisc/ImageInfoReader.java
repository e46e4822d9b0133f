// Stand-in for the graphics library's image header reader (com.lanvebex.elorn.imagemisc): size
// and type of a raster image, read through javax.imageio.
package com.lanvebex.elorn.imagemisc;

import com.lanvebex.elorn.ngc.ImageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public final class ImageInfoReader {
	private ImageInfoReader() {
	}

	public static ImageInfo extractImageInfo(InputStream in) throws IOException {
		try (ImageInputStream iis = ImageIO.createImageInputStream(in)) {
			final Iterator<ImageReader> readers = iis == null ? null : ImageIO.getImageReaders(iis);
			if (readers == null || !readers.hasNext())
				throw new IOException("Unknown image format");
			final ImageReader reader = readers.next();
			try {
				reader.setInput(iis);
				final String[] mimes = reader.getOriginatingProvider().getMIMETypes();
				return new ImageInfo(reader.getWidth(0), reader.getHeight(0), mimes != null && mimes.length > 0 ? mimes[0] : null);
			} finally {
				reader.dispose();
			}
		}
	}
}
