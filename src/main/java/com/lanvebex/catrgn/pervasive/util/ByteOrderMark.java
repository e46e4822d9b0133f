package com.lanvebex.catrgn.pervasive.util;

import java.io.BufferedInputStream;
import java.io.IOException;

/** UTF Byte Order Marks. Enables detecting and skipping them. */
public enum ByteOrderMark {
	UTF_8(new byte[]{-17, -69, -65}, "UTF-8"),
	UTF_16BE(new byte[]{-2, -1}, "UTF-16BE"),
	UTF_32BE(new byte[]{0, 0, -2, -1}, "UTF-32BE"),
	/**
	 * Order matters: UTF_32LE starts with the same two bytes as a UTF-16LE mark, so it has no
	 * UTF-16LE entry.
	 */
	UTF_32LE(new byte[]{-1, -2, 0, 0}, "UTF-32LE");	// note: *not* UTF_16LE!
	
	public final byte[] bom;
	public final String charsetName;
	
	ByteOrderMark(byte[] bom, String fcharset) {
		this.bom = bom;
		this.charsetName = fcharset;
	}
	
	/** Checks for Byte-Order Markers and advances input stream after any BOM detected.
	 * generally used on the first InputStream read
	 * @return the UTF charset name (eg {@code UTF-16BE}), or null if no BOM is found */
	public String matchAndReset(byte[] bytes, BufferedInputStream in) throws IOException {
		// bytes must hold at least bom.length entries (up to 4) or this throws
		// ArrayIndexOutOfBoundsException.
		for (int i=0; i<bom.length; ++i)
			if (bytes[i]!=bom[i])
				return null;
		// Requires a mark set on the stream before the bytes were read; reset rewinds there, then
		// only the BOM is skipped.
		in.reset();
		in.skip(bom.length);// skip (read) past the Byte Order Mark
		return charsetName;
	}	
}
