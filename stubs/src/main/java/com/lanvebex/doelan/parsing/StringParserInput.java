/*
 * Stand-in for the outside parsing library's StringParserInput (com.lanvebex.doelan.parsing),
 * which is not available: a ParserInput over a string.
 */
package com.lanvebex.doelan.parsing;

public class StringParserInput implements ParserInput {

	private final String text;
	private int pos;

	public StringParserInput(String text) {
		this.text = text;
	}

	@Override
	public char peek(int i) {
		int at = pos + i;
		return at < text.length() ? text.charAt(at) : 0;
	}

	@Override
	public String peek(int start, int end) {
		int from = Math.min(pos + start, text.length());
		int to = Math.min(pos + end, text.length());
		return text.substring(from, Math.max(from, to));
	}

	@Override
	public void skip(int n) {
		pos = Math.min(pos + n, text.length());
	}
}
