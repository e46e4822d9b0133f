package com.lanvebex.catrgn.pervasive.util.filters;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream filter that skips blanks (space, tab, CR, LF).
 */
public class FilterInputStreamIgnoreBlanks extends FilterInputStream {

	/**
	 * Construct stream to filter
	 * 
	 * @param in underlying stream
	 */
	public FilterInputStreamIgnoreBlanks(final InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		// Loops until a non-blank byte or end of stream, so a run of blanks is consumed in one
		// call.
		for (;;) {
			final int curByte = in.read();

			switch (curByte) {
			case ' ':
			case '\r':
			case '\n':
			case '\t':
				continue;
			default:
				return curByte;
			}
		}
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		int numRead = 0;
		for (; numRead < len; numRead++) {
			final int got = read();
			if (got == -1) {
				break;
			} else {
				b[numRead + off] = (byte) got;
			}
		}

		// Returns -1 only when nothing was read and something was asked for; len 0 returns 0,
		// matching the InputStream contract.
		return numRead == 0 && len > 0 ? -1 : numRead;
	}

}
