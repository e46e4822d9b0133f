package com.lanvebex.catrgn.pervasive.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hexadecimal text encoding of bytes: each byte is written as two hex digits (lower case).
 */
public abstract class HexAscii {

	/** Line separator made of a single LF. */
	public static final byte[] BYTES_LF = { '\n' };

	/**
	 * Indexed only by 4-bit values 0..15; the masks in the writers keep every index in this range.
	 */
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/** The value of a hex digit, or -1 if the character is not one. */
	static int digitValue(final int c) {
		// Radix 16 accepts upper-case digits too, so decoding takes "AB" as well as "ab" although
		// encoding writes lower case.
		return Character.digit(c, 16);
	}

	static boolean isBlank(final int c) {
		return c == ' ' || c == '\t' || c == '\r' || c == '\n';
	}

	/**
	 * Decodes hex text into bytes; blanks between digits are ignored.
	 *
	 * @throws IllegalArgumentException on a character that is neither a hex digit nor a blank, or
	 *             on an odd number of digits
	 */
	public static byte[] decode(final String hex) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream(hex.length() / 2);
		// high holds the first digit of a pending pair, or -1 when none is pending, so a blank may
		// split a pair: "a b" decodes to 0xab.
		int high = -1;
		for (int i = 0; i < hex.length(); i++) {
			final char c = hex.charAt(i);
			if (isBlank(c))
				continue;
			final int v = digitValue(c);
			if (v < 0)
				throw new IllegalArgumentException("Not a hexadecimal digit: '" + c + "'");
			if (high < 0) {
				high = v;
			} else {
				// Example: "4f" gives (4 << 4) | 15 = 0x4f = 79.
				out.write((high << 4) | v);
				high = -1;
			}
		}
		if (high >= 0)
			throw new IllegalArgumentException("Odd number of hexadecimal digits");
		return out.toByteArray();
	}

	/**
	 * Output stream that appends the hex text of the bytes written to an Appendable.
	 */
	public static class HexAppendStream extends OutputStream {
		private final Appendable out;

		public HexAppendStream(final Appendable out) {
			this.out = out;
		}

		@Override
		public void write(final int b) throws IOException {
			// Only the low 8 bits of b are used, as OutputStream.write(int) requires; b = 0x1ab
			// writes "ab".
			out.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
		}
	}

	/**
	 * Output stream that writes the hex text of the bytes written to another stream, in lines of
	 * {@code lineWidth} hex digits, each followed by the line separator (no separator if the width
	 * is 0 or less).
	 */
	public static class FilterOutputStream extends java.io.FilterOutputStream {
		private final int lineWidth;
		private final byte[] lineSeparator;
		/**
		 * Digits written on the current line since the last separator.
		 */
		private int column;

		public FilterOutputStream(final OutputStream out, final int lineWidth, final byte[] lineSeparator) {
			super(out);
			this.lineWidth = lineWidth;
			this.lineSeparator = lineSeparator;
		}

		private void digit(final int v) throws IOException {
			// The separator goes before the first digit of a new line, so the output never ends
			// with one; width 4 over bytes 01 02 03 writes "0102\n03". An odd width splits a
			// byte's two digits across lines.
			if (lineWidth > 0 && column == lineWidth) {
				out.write(lineSeparator);
				column = 0;
			}
			out.write(DIGITS[v]);
			++column;
		}

		@Override
		public void write(final int b) throws IOException {
			digit((b >> 4) & 0xF);
			digit(b & 0xF);
		}
	}

	/**
	 * Input stream of the bytes decoded from the hex text of another stream.
	 */
	public static class FilterInputStream extends java.io.FilterInputStream {
		private final boolean ignoreBlanks;

		/**
		 * @param ignoreBlanks true skips blanks (space, tab, CR, LF) between digits; false reports
		 *            them as errors
		 */
		public FilterInputStream(final InputStream in, final boolean ignoreBlanks) {
			super(in);
			this.ignoreBlanks = ignoreBlanks;
		}

		/** The next hex digit value, -1 at end of stream. */
		private int digit() throws IOException {
			int c;
			do {
				c = in.read();
			} while (ignoreBlanks && isBlank(c));
			// -1 is not a blank, so the skip loop always stops at end of stream.
			if (c == -1)
				return -1;
			final int v = digitValue(c);
			if (v < 0)
				throw new IOException("Not a hexadecimal digit: '" + (char) c + "'");
			return v;
		}

		@Override
		public int read() throws IOException {
			final int high = digit();
			if (high < 0)
				return -1;
			final int low = digit();
			// A lone trailing digit is an error, not a clean end of stream.
			if (low < 0)
				throw StreamUtil.unexpectedEnd();
			return (high << 4) | low;
		}

		@Override
		public int read(final byte[] b, final int off, final int len) throws IOException {
			int n = 0;
			for (; n < len; n++) {
				final int v = read();
				if (v < 0)
					break;
				b[off + n] = (byte) v;
			}
			return n == 0 && len > 0 ? -1 : n;
		}

		@Override
		public long skip(final long n) throws IOException {
			long k = 0;
			while (k < n && read() >= 0)
				k++;
			return k;
		}

		@Override
		public int available() {
			// How many bytes decode without blocking cannot be known without reading, so 0
			// promises nothing.
			return 0;
		}

		@Override
		public boolean markSupported() {
			return false;
		}
	}
}
