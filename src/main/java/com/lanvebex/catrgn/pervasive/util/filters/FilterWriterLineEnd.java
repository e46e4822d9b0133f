/*
 * Rewrites each '\n' written through it as the configured line ending, such as DOS_CRLF or MAC_CR,
 * and passes other characters unchanged; the bulk writes feed single characters into write(int) so
 * the substitution covers them too.
 */
package com.lanvebex.catrgn.pervasive.util.filters;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writer filter that replaces '\n' with the given line ending.
 */
public final class FilterWriterLineEnd extends FilterWriter {
	public static final char[] DOS_CRLF = new char[] { '\r', '\n' };
	public static final char[] MAC_CR = new char[] { '\r' };
	/**
	 * Written as a whole for each '\n'; the constructor keeps the caller's array.
	 */
	final char[] lineEnd;

	/**
	 * @param writer
	 *            Underlying stream
	 * @param outputEnding
	 *            filter output endings
	 */
	public FilterWriterLineEnd(final Writer writer, final char[] outputEnding) {
		super(writer);
		this.lineEnd = outputEnding;
	}

	@Override
	public void write(final int c) throws IOException {
		if (c == '\n') {
			out.write(lineEnd);
		} else {
			out.write(c);
		}
	}

	@Override
	public void write(final char[] cbuf) throws IOException {
		this.write(cbuf, 0, cbuf.length);
	}

	@Override
	public void write(final String str, final int off, final int len) throws IOException {
		// Example: "a\nb" with DOS_CRLF writes 'a', '\r', '\n', 'b'.
		for (int curChar = off; curChar < off + len; curChar++) {
			write(str.charAt(curChar));
		}
	}

	@Override
	public void write(final char[] cbuf, final int off, final int len) throws IOException {
		for (int curChar = off; curChar < off + len; curChar++) {
			write(cbuf[curChar]);
		}
	}
}
