package com.lanvebex.catrgn.pervasive.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads values from a Reader without consuming what follows them; the reader must support mark
 * (a StringReader does).
 */
public abstract class ScanUtil {

	/**
	 * Reads a decimal integer of at most {@code maxDigits} digits.
	 *
	 * @return the value read, or {@code defaultValue} when no digit comes next (nothing is consumed)
	 */
	public static int readInt(final Reader reader, final int maxDigits, final int defaultValue) throws IOException {
		int value = 0;
		int digits = 0;
		while (digits < maxDigits) {
			// A one-char mark before each read lets a non-digit be pushed back. At end of stream
			// nothing was consumed, so there is no reset.
			reader.mark(1);
			final int c = reader.read();
			if (c < '0' || c > '9') {
				if (c != -1)
					reader.reset();
				break;
			}
			// Up to 9 digits always fit in an int. Example: "042x" with maxDigits 5 gives 42 and
			// leaves "x" unread.
			value = value * 10 + (c - '0');
			++digits;
		}
		return digits == 0 ? defaultValue : value;
	}

	/**
	 * Reads the longest of the symbols that comes next.
	 *
	 * @return the index of the symbol read in {@code symbols}, or {@code defaultIndex} when none
	 *         comes next (nothing is consumed)
	 */
	public static int readMatchSymbol(final Reader reader, final String[] symbols, final boolean ignoreCase, final int defaultIndex) throws IOException {
		int maxLen = 0;
		for (final String s : symbols)
			maxLen = Math.max(maxLen, s.length());
		// The mark covers the longest symbol, so the look-ahead can always be undone by reset.
		reader.mark(maxLen);
		final char[] buf = new char[maxLen];
		int len = 0;
		for (int n; len < maxLen && (n = reader.read(buf, len, maxLen - len)) > 0; )
			len += n;
		reader.reset();
		final String ahead = new String(buf, 0, len);
		int found = -1;
		for (int i = 0; i < symbols.length; i++) {
			final String s = symbols[i];
			// Of equally long matches the first in the array wins; {"<", "<="} on "<=3" gives 1.
			if (ahead.regionMatches(ignoreCase, 0, s, 0, s.length()) && (found < 0 || s.length() > symbols[found].length()))
				found = i;
		}
		if (found < 0)
			return defaultIndex;
		// Only the matched length is consumed, so chars read ahead beyond it are read again later.
		reader.skip(symbols[found].length());
		return found;
	}
}
