/*
 * Stand-in for the outside parsing library's ParserInput (com.lanvebex.doelan.parsing), which is
 * not available: a character input read by look-ahead. Positions given to peek are relative to the
 * current position; skip moves the current position forward.
 */
package com.lanvebex.doelan.parsing;

import java.io.IOException;

public interface ParserInput {

	/** The character at offset i from the current position, or 0 past the end of input. */
	char peek(int i) throws IOException;

	/** The characters from offset start (included) to end (excluded), cut at the end of input. */
	String peek(int start, int end) throws IOException;

	/** Moves the current position n characters forward (not past the end of input). */
	void skip(int n) throws IOException;
}
