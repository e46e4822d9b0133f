// Stand-in for the graphics library's WMF parser (com.lanvebex.elorn.ngcwmf).
package com.lanvebex.elorn.ngcwmf;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class WmfParser {
	static final int PLACEABLE_KEY = 0x9AC6CDD7;
	static final int PLACEABLE_SIZE = 22;

	private WmfParser() {
	}

	/** The stream past the 22-byte placeable header, when the file has one. */
	public static InputStream skipPlaceable(InputStream in) throws IOException {
		final BufferedInputStream b = new BufferedInputStream(in);
		b.mark(4);
		final byte[] key = b.readNBytes(4);
		b.reset();
		if (key.length == 4 && ((key[0] & 0xFF) | (key[1] & 0xFF) << 8 | (key[2] & 0xFF) << 16 | (key[3] & 0xFF) << 24) == PLACEABLE_KEY)
			b.skipNBytes(PLACEABLE_SIZE);
		return b;
	}
}
