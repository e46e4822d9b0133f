/*
 * Recursive-descent reader for nested brace lists that shares one ParserInput cursor. predict
 * classifies the next character without consuming it, and each read method consumes a whole item
 * plus trailing separators. Syntax errors surface as IOException.
 */
package com.lanvebex.catrgn.pervasive.parsing.tcl;

import com.lanvebex.doelan.parsing.ParserInput;
import com.lanvebex.doelan.parsing.StringParserInput;

import java.io.IOException;

/**
 * Sub-set of the Tcl syntax.
 * 
 * Covers arrays and braced strings.
 */
public final class TclParser {
	private ParserInput input;

	/**
	 * Codes are 0 array, 1 braced string, 2 closing brace, 3 end of input, -1 error; a string
	 * whose text starts with '{' is therefore read as an array.
	 */
	private int predict() throws IOException {
		char ch = input.peek(0);
		if (ch == '{') {
			if (input.peek(1) == '{') {
				return 0; // array
			} else {
				return 1; // braced string
			}
		} else if (ch == '}') {
			return 2;
		} else if (ch == 0) {
			return 3; // eof
		}
		return -1; // error !
	}

	public TclParser(ParserInput input) {
		this.input = input;
	}

	public TclParser(String input) {
		this.input = new StringParserInput(input);
	}

	public TclArray read_array() throws IOException {
		if (predict() == 0) {
			return read_array_nocheck();
		} else {
			throw newSyntaxException("array expected");
		}
	}

	private TclArray read_array_nocheck() throws IOException {
		input.skip(1); // skip open squiggly bracket
		TclArray array = read_array_elements();
		input.skip(1); // skip close squiggly bracket
		read_separators();
		return array;
	}

	/**
	 * Stops before the terminating '}' without consuming it, so top-level text such as {a} {b}
	 * yields an array of two strings.
	 */
	public TclArray read_array_elements() throws IOException {
		TclArray array = new TclArray();
		while (true) {
			switch (predict()) {
			case 0:
				array.add(read_array_nocheck());
				continue;
			case 1:
				array.add(new TclString(read_string_nocheck()));
				continue;
			case 2:
			case 3:
				return array;
			default:
				throw newSyntaxException("array or string expected");
			}
		}
	}

	public String read_string() throws IOException {
		if (predict() == 1) {
			return read_string_nocheck();
		} else {
			throw newSyntaxException("string expected");
		}
	}

	/**
	 * Braces do not nest inside strings. For "{ab} " the scan stops at i=3, skip(4) consumes the
	 * brace and read_separators drops the space.
	 */
	private String read_string_nocheck() throws IOException {
		int i;
		int ch;
		for (i = 1; (ch = input.peek(i)) != '}' && ch != 0; i++) {
			if (ch == '\\') {
				return read_string_handling_esc(i);
			}
		}
		String string = input.peek(1, i);
		input.skip(i + 1);
		read_separators();
		return string;
	}

	/**
	 * After each backslash, n becomes a newline and any other character is kept as is, so \} puts
	 * a brace in the string instead of ending it.
	 */
	private String read_string_handling_esc(int j) throws IOException {
		StringBuilder string = new StringBuilder(input.peek(1, j));
		int i = j;
		int ch;
		while ((ch = input.peek(i)) != '}' && ch != 0) {
			if (ch == '\\') {
				i++;
				ch = input.peek(i);
				if (ch == 'n') {
					string.append('\n');
				} else {
					string.append((char) ch);
				}
				i++;
			} else {
				string.append((char) ch);
				i++;
			}
		}
		input.skip(i + 1);
		read_separators();
		return string.toString();
	}

	/**
	 * Skips codes 1 to 32 (spaces and control characters); code 0 is left for predict to report as
	 * end of input.
	 */
	private void read_separators() throws IOException {
		int i;
		int ch;
		for (i = 0; (ch = input.peek(i)) >= 1 && ch <= ' '; i++)
			;
		input.skip(i);
	}

	private IOException newSyntaxException(String message) {
		return new IOException(message);
	}
}
