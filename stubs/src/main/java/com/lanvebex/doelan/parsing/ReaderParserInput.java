/*
 * Stand-in for the outside parsing library's ReaderParserInput (com.lanvebex.doelan.parsing),
 * which is not available: a ParserInput over a Reader, which keeps the looked-ahead characters in
 * a buffer until they are skipped.
 */
package com.lanvebex.doelan.parsing;

import java.io.IOException;
import java.io.Reader;

public class ReaderParserInput implements ParserInput {

	private final Reader reader;
	private char[] buffer = new char[1024];
	/** Start of the unread characters in buffer, and end of the characters read so far. */
	private int pos, end;
	private boolean eof;

	public ReaderParserInput(Reader reader) {
		this.reader = reader;
	}

	/** Reads until at least n characters are buffered after pos, or the input ends. */
	private void fill(int n) throws IOException {
		while (!eof && end - pos < n) {
			if (pos + n > buffer.length) {
				char[] b = pos > 0 && n <= buffer.length ? buffer : new char[Math.max(buffer.length * 2, n)];
				System.arraycopy(buffer, pos, b, 0, end - pos);
				buffer = b;
				end -= pos;
				pos = 0;
			}
			int got = reader.read(buffer, end, buffer.length - end);
			if (got < 0) {
				eof = true;
			} else {
				end += got;
			}
		}
	}

	@Override
	public char peek(int i) throws IOException {
		fill(i + 1);
		return pos + i < end ? buffer[pos + i] : 0;
	}

	@Override
	public String peek(int start, int stop) throws IOException {
		fill(stop);
		int from = Math.min(pos + start, end);
		int to = Math.min(pos + stop, end);
		return new String(buffer, from, Math.max(0, to - from));
	}

	@Override
	public void skip(int n) throws IOException {
		fill(n);
		pos = Math.min(pos + n, end);
	}
}
