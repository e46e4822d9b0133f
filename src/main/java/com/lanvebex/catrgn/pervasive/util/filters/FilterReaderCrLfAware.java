/*
 * Turns a CR LF pair or a lone CR into a single '\n' as characters are read; hasCr carries over
 * between read() calls so the LF after a CR is dropped, and the array read is built on read().
 */
package com.lanvebex.catrgn.pervasive.util.filters;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Cleans up multiple char newlines to \n
 */
public final class FilterReaderCrLfAware extends FilterReader {
	boolean hasCr = false;

	/**
	 * @param reader
	 *            reader to wrap
	 */
	public FilterReaderCrLfAware(final Reader reader) {
		super(reader);
	}

	@Override
	public int read() throws IOException {
		int c = in.read();

		if (hasCr) {
			hasCr = false;

			if (c == -1) {
				return -1;
			}

			// Example: for "\r\nx" the CR already returned '\n', so this LF is skipped and 'x'
			// comes next.
			if (c == '\n') {
				c = in.read();
			}
		}

		if (c == '\r') {
			hasCr = true;

			return '\n';
		}

		return c;
	}

	@Override
	public int read(final char[] buffer, final int offset, final int length) throws IOException {
		int read = 0;

		int cur = -1;
		while (read < length && (cur = read()) != -1) {
			buffer[offset + read++] = (char) cur;
		}

		return read == 0 && cur == -1 ? -1 : read;
	}
}
