package com.lanvebex.catrgn.otscript.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

/**
 * Scanner of otscript source for OtscriptParser. Each token is a Symbol whose id is one of
 * Terminals, whose left and right are the character offsets of its first char and of the char
 * after it, and whose value is its text: the name for NAME (backquotes removed), the decoded
 * content for STRING, the digits for INTEGER and REAL, the operator for ASSIGN (":=", "+=" or
 * "-="). Keywords are upper case. Inside a string, a quote starts an escape: "" is a quote, "t a
 * tab, "n a new line, "l a carriage return, "uXXXX a char by its hex code; a quote followed by
 * anything else ends the string. Comments run from // to the end of the line or from /* to the
 * next star slash.
 */
public class OtscriptLex implements Scanner {

	/**
	 * Offsets where each line starts, the first line at 0; filled when the source is read, before
	 * the first token is returned.
	 */
	public List<Integer> linePositions = new ArrayList<>();

	/**
	 * Keywords match case-sensitively, so "if" is a NAME and "IF" is a keyword.
	 */
	static final Map<String, Integer> KEYWORDS = new HashMap<>();

	static {
		KEYWORDS.put("ALL", Terminals.ALL);
		KEYWORDS.put("THIS", Terminals.THIS);
		KEYWORDS.put("EACH", Terminals.EACH);
		KEYWORDS.put("EACHINDEX", Terminals.EACHINDEX);
		KEYWORDS.put("TRUE", Terminals.TRUE);
		KEYWORDS.put("FALSE", Terminals.FALSE);
		KEYWORDS.put("VOID", Terminals.VOID);
		KEYWORDS.put("AND", Terminals.AND);
		KEYWORDS.put("OR", Terminals.OR);
		KEYWORDS.put("NOT", Terminals.NOT);
		KEYWORDS.put("TMP", Terminals.TMP);
		KEYWORDS.put("ISA", Terminals.ISA);
		KEYWORDS.put("IF", Terminals.IF);
		KEYWORDS.put("IFNOT", Terminals.IFNOT);
		KEYWORDS.put("IFRE", Terminals.IFRE);
		KEYWORDS.put("ELSE", Terminals.ELSE);
		KEYWORDS.put("DEFAULT", Terminals.DEFAULT);
		KEYWORDS.put("ASK", Terminals.ASK);
		KEYWORDS.put("SORTBY", Terminals.SORTBY);
		KEYWORDS.put("SELECTUNIQUE", Terminals.SELECTUNIQUE);
		KEYWORDS.put("PACKAGE", Terminals.PACKAGE);
		KEYWORDS.put("METHOD", Terminals.METHOD);
		KEYWORDS.put("RULE", Terminals.RULE);
		KEYWORDS.put("EXPLAIN", Terminals.EXPLAIN);
		KEYWORDS.put("ATTRIBUTE", Terminals.ATTRIBUTE);
		KEYWORDS.put("REPAIR", Terminals.REPAIR);
		KEYWORDS.put("CATEGORY", Terminals.CATEGORY);
		KEYWORDS.put("LABEL", Terminals.LABEL);
		KEYWORDS.put("HELPTEXT", Terminals.HELPTEXT);
		KEYWORDS.put("NEW", Terminals.NEW);
		KEYWORDS.put("GETOBJECT", Terminals.GETOBJECT);
		KEYWORDS.put("CLASS", Terminals.CLASS);
		KEYWORDS.put("CATCH", Terminals.CATCH);
		KEYWORDS.put("I18N", Terminals.I18N);
	}

	private final Reader reader;
	/**
	 * Stays null until the first next_token call reads the whole source.
	 */
	private String src = null;
	private int pos = 0;

	public OtscriptLex(Reader reader) {
		this.reader = reader;
	}

	/**
	 * Reads the whole source once and records the line starts; "\r\n", "\n" and a lone "\r" each
	 * end a line.
	 */
	private void readSource() throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[8192];
		int n;
		while ((n = reader.read(buf)) > 0)
			sb.append(buf, 0, n);
		src = sb.toString();
		linePositions.add(0);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			// Example: "a\r\nb\rc" gives line starts 0, 3, 5, because a \r directly before \n does
			// not start a line.
			if (c == '\n' || (c == '\r' && (i + 1 >= src.length() || src.charAt(i + 1) != '\n')))
				linePositions.add(i + 1);
		}
	}

	private int peek(int offset) {
		int i = pos + offset;
		// Returns -1 past the end, so character tests fail at the end of input instead of
		// throwing.
		return i < src.length() ? src.charAt(i) : -1;
	}

	private OtsParseException error(int offset, String message) {
		// Finds the last line start at or before offset. With starts 0, 3, 5, offset 4 is reported
		// as "2:2", both counted from 1.
		int line = 0;
		while (line + 1 < linePositions.size() && linePositions.get(line + 1) <= offset)
			line++;
		return new OtsParseException(String.format("%d:%d: %s", line + 1, offset - linePositions.get(line) + 1, message));
	}

	private Symbol token(int id, int start) {
		return new Symbol(id, start, pos, src.substring(start, pos));
	}

	private Symbol token(int id, int start, int length) {
		// Moves pos to the end of the token, because token(id, start) takes its text from start to
		// pos.
		pos = start + length;
		return token(id, start);
	}

	static boolean isNameStart(int c) {
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_';
	}

	static boolean isNamePart(int c) {
		return isNameStart(c) || isDigit(c);
	}

	static boolean isDigit(int c) {
		return c >= '0' && c <= '9';
	}

	static boolean isHexDigit(int c) {
		return isDigit(c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	/** Skips blanks and comments. */
	private void skipBlanks() throws OtsParseException {
		while (pos < src.length()) {
			char c = src.charAt(pos);
			// Every char up to and including space, control chars among them, counts as blank.
			if (c <= ' ')
				pos++;
			else if (c == '/' && peek(1) == '/') {
				// Stops before the line end, which the next round then skips as a blank.
				while (pos < src.length() && src.charAt(pos) != '\n' && src.charAt(pos) != '\r')
					pos++;
			} else if (c == '/' && peek(1) == '*') {
				// Block comments do not nest; the first star slash ends the comment.
				int end = src.indexOf("*/", pos + 2);
				if (end < 0)
					throw error(pos, "unterminated comment");
				pos = end + 2;
			} else
				break;
		}
	}

	@Override
	public Symbol next_token() throws Exception {
		if (src == null)
			readSource();
		skipBlanks();
		int start = pos;
		if (pos >= src.length())
			return new Symbol(Terminals.EOF, pos, pos, null);
		char c = src.charAt(pos);

		if (isNameStart(c)) {
			// Only ASCII letters, digits and underscore make up a name.
			while (isNamePart(peek(0)))
				pos++;
			String word = src.substring(start, pos);
			Integer keyword = KEYWORDS.get(word);
			return new Symbol(keyword != null ? keyword : Terminals.NAME, start, pos, word);
		}
		if (isDigit(c))
			return number(start);

		switch (c) {
		case '`':
			return quotedName(start);
		case '"':
			return string(start);
		case ':':
			// ":=", "+=" and "-=" all produce ASSIGN; only the value text tells them apart.
			return peek(1) == '=' ? token(Terminals.ASSIGN, start, 2) : token(Terminals.CL, start, 1);
		case '+':
			return peek(1) == '=' ? token(Terminals.ASSIGN, start, 2) : token(Terminals.ADD, start, 1);
		case '-':
			return peek(1) == '=' ? token(Terminals.ASSIGN, start, 2) : token(Terminals.SUB, start, 1);
		case '*':
			return token(Terminals.MUL, start, 1);
		case '/':
			return token(Terminals.DIV, start, 1);
		case ';':
			return token(Terminals.SC, start, 1);
		case '=':
			return token(Terminals.EQ, start, 1);
		case '<':
			if (peek(1) == '=')
				return token(Terminals.LE, start, 2);
			if (peek(1) == '>')
				return token(Terminals.NE, start, 2);
			return token(Terminals.LT, start, 1);
		case '>':
			return peek(1) == '=' ? token(Terminals.GE, start, 2) : token(Terminals.GT, start, 1);
		case '!':
			if (peek(1) == '=')
				return token(Terminals.NE, start, 2);
			// A '!' not followed by '=' falls through to the error below.
			break;
		case ',':
			return token(Terminals.CM, start, 1);
		case '.':
			return token(Terminals.DOT, start, 1);
		case '|':
			return token(Terminals.PIPE, start, 1);
		case '^':
			return token(Terminals.UP, start, 1);
		case '$':
			return token(Terminals.SET, start, 1);
		case '(':
			return token(Terminals.LP, start, 1);
		case ')':
			return token(Terminals.RP, start, 1);
		case '{':
			return token(Terminals.LCB, start, 1);
		case '}':
			return token(Terminals.RCB, start, 1);
		case '[':
			return token(Terminals.LSB, start, 1);
		case ']':
			return token(Terminals.RSB, start, 1);
		default:
			break;
		}
		throw error(start, "unexpected character '" + c + "'");
	}

	/** Digits, then an optional fraction and exponent, which make it a REAL. */
	private Symbol number(int start) {
		boolean real = false;
		while (isDigit(peek(0)))
			pos++;
		// A dot counts as part of the number only when a digit follows it, so "1.x" is INTEGER 1
		// then DOT.
		if (peek(0) == '.' && isDigit(peek(1))) {
			real = true;
			pos++;
			while (isDigit(peek(0)))
				pos++;
		}
		if (peek(0) == 'e' || peek(0) == 'E') {
			// The exponent is taken only when digits follow it: "1e+5" is a REAL, while "2e" is
			// INTEGER 2 then NAME "e".
			int sign = (peek(1) == '+' || peek(1) == '-') ? 1 : 0;
			if (isDigit(peek(1 + sign))) {
				real = true;
				pos += 1 + sign;
				while (isDigit(peek(0)))
					pos++;
			}
		}
		// The value is the raw text, fraction and exponent included, for example "1.5e-3".
		return token(real ? Terminals.REAL : Terminals.INTEGER, start);
	}

	/** A name between backquotes, where a doubled backquote stands for one. */
	private Symbol quotedName(int start) throws OtsParseException {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (true) {
			int c = peek(0);
			if (c < 0)
				throw error(start, "unterminated name");
			pos++;
			if (c == '`') {
				// A single backquote closes the name, so `a``b` gives a`b and `` gives an empty
				// name.
				if (peek(0) != '`')
					break;
				pos++;
			}
			sb.append((char) c);
		}
		// A quoted name is never looked up in KEYWORDS, so `IF` is a NAME.
		return new Symbol(Terminals.NAME, start, pos, sb.toString());
	}

	private Symbol string(int start) throws OtsParseException {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (true) {
			int c = peek(0);
			if (c < 0)
				throw error(start, "unterminated string");
			pos++;
			if (c != '"') {
				sb.append((char) c);
				continue;
			}
			int next = peek(0);
			if (next == '"')
				sb.append('"');
			else if (next == 't')
				sb.append('\t');
			else if (next == 'n')
				sb.append('\n');
			else if (next == 'l')
				sb.append('\r');
			else if (next == 'u' && isHexDigit(peek(1)) && isHexDigit(peek(2)) && isHexDigit(peek(3)) && isHexDigit(peek(4))) {
				// Exactly four hex digits are read, so in "u12345 the 5 is kept as an ordinary
				// char. With fewer than four, the quote ends the string.
				sb.append((char) Integer.parseInt(src.substring(pos + 1, pos + 5), 16));
				// pos points at the 'u' here; this step and the increment below skip 'u' and the
				// four digits.
				pos += 4;
			} else
				break;
			pos++;
		}
		return new Symbol(Terminals.STRING, start, pos, sb.toString());
	}
}
