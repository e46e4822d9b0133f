/*
 * Pull parser that reads JSON one token at a time through ParserInput. It looks ahead using
 * offsets relative to the unconsumed input and calls skip only after a token is fully checked. A
 * bit-flag state word records the current container and whether a name or a comma comes next.
 * Begin calls push the outer state on a stack and end calls pop it. Callers peek() for the token
 * kind, then call the matching method, which checks the comma and name rules again before
 * consuming.
 */
package com.lanvebex.catrgn.connector.smm.json;

import com.lanvebex.doelan.parsing.ParserInput;
import com.lanvebex.doelan.parsing.ReaderParserInput;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class JsonReader {
	public JsonReader(Reader r) {
		in = new ReaderParserInput(r);
	}

	/**
	 * The comma, if one is needed, and the '[' are consumed together. The new state has no pending
	 * separator, so the first element needs no comma.
	 */
	public void beginArray() throws IOException {
		in.skip(expect(beforeValue(0), '['));
		stack.add(state);
		state = IN_ARRAY;
	}

	public void endArray() throws IOException {
		// The outer state is restored before afterValue, so the separator flag goes to the parent.
		// In [[1],2] the inner ']' leaves the outer array expecting the comma before 2.
		state = stack.remove(stack.size() - 1);
		in.skip(expect(peekSpaces(0), ']'));
		afterValue();
	}

	public void beginObject() throws IOException {
		in.skip(expect(beforeValue(0), '{'));
		stack.add(state);
		// State 5 (IN_OBJECT|EXPECT_NAME) means the first member needs a name and no comma.
		state = IN_OBJECT | EXPECT_NAME;
	}

	public void endObject() throws IOException {
		state = stack.remove(stack.size() - 1);
		in.skip(expect(peekSpaces(0), '}'));
		afterValue();
	}

	public String nextName() throws IOException {
		return nextNameOrString(true);
	}

	public void nextNull() throws IOException {
		in.skip(expectConstant(beforeValue(0), "null"));
		afterValue();
	}

	public boolean nextBoolean() throws IOException {
		int start = beforeValue(0);
		int end = testConstant(start, "true");
		// testConstant returns start unchanged on a miss, so end > start means "true" matched;
		// otherwise "false" must follow or an IOException is thrown.
		boolean value = end > start;
		if (!value) {
			end = expectConstant(start, "false");
		}
		in.skip(end);
		afterValue();
		return value;
	}

	public String nextString() throws IOException {
		return nextNameOrString(false);
	}

	public Number nextNumber() throws IOException {
		int start = beforeValue(0);
		int end = peekNumber(start);
		String chars = in.peek(start, end);
		in.skip(end);
		afterValue();
		// Every number, integral or not, comes back as a Double.
		return Double.parseDouble(chars);
	}

	public void skipValue() throws IOException {
		in.skip(skipValue(beforeValue(0)));
		afterValue();
	}

	public JsonToken peek() throws IOException {
		// Only looks ahead and consumes nothing, so the read call that follows checks the comma
		// and whitespace again from offset 0.
		return peek(0, false);
	}

	public boolean hasNext() throws IOException {
		return peek() != JsonToken.END_DOCUMENT;
	}

	void checkValueBegin(boolean separator) throws IOException {
		// Throws when a comma came without the state expecting one, or when the state expects one
		// and none came. For [1 2] it fails at 2 with "Separator was expected".
		if (separator == ((state & EXPECT_SEPARATOR) == 0)) {
			throw new IOException(separator ? "Separator was expected" : "Separator was not expected");
		}
	}

	void checkValueEnd(boolean separator) throws IOException {
		// A closing bracket right after a comma is rejected, so [1,] and {"a":1,} fail.
		if (separator) {
			throw new IOException("Separator was not expected");
		}
	}

	JsonToken peek(int i, boolean separator) throws IOException {
		i = peekSpaces(i);
		char ch = in.peek(i);
		switch (ch) {
			// End
			case 0:
				return JsonToken.END_DOCUMENT;
			// Separator
			case ',':
				// A second comma, or a comma before any value has been completed, is rejected;
				// otherwise lookahead goes on past it with separator set.
				if (separator || ((state & EXPECT_SEPARATOR) == 0)) {
					throw new IOException("Unexpected separator");
				}
				return peek(i + 1, true);

			// Array
			case '[':
				checkValueBegin(separator);
				return JsonToken.BEGIN_ARRAY;
			case ']':
				checkValueEnd(separator);
				return JsonToken.END_ARRAY;

			// Object
			case '{':
				checkValueBegin(separator);
				return JsonToken.BEGIN_OBJECT;
			case '}':
				checkValueEnd(separator);
				return JsonToken.END_OBJECT;

			// Boolean
			case 't':
			case 'f':
				checkValueBegin(separator);
				return JsonToken.BOOLEAN;
			// Null
			case 'n':
				checkValueBegin(separator);
				return JsonToken.NULL;

			// String
			case '"':
				checkValueBegin(separator);
				// The EXPECT_NAME bit decides whether a quoted string is a member name or a value.
				return (state & EXPECT_NAME) != 0 ? JsonToken.NAME : JsonToken.STRING;

			// Number
			case '-':
				checkValueBegin(separator);
				return JsonToken.NUMBER;

			// Other
			default:
				if (isDigit(ch)) {
					checkValueBegin(separator);
					return JsonToken.NUMBER;
				} else {
					throw new IOException("Unexpected character");
				}
		}
	}

	/**
	 * Returns the offset just after the matched character; a 0 character from the input is
	 * reported as end of stream.
	 */
	int expect(int i, char ch) throws IOException {
		if (in.peek(i) != ch) {
			throw new IOException(in.peek(i) == 0 ? "Unexpected end of stream"
					: "Character '" + ch + "' was expected");
		}
		return i + 1;
	}

	/**
	 * Compares the exact slice [i, i+length) and returns its end on a match, or i on a miss, so
	 * callers detect a miss by equality with i.
	 */
	int testConstant(int i, String constant) throws IOException {
		int length = constant.length();
		int end = i + length;
		if (constant.equals(in.peek(i, end))) {
			return end;
		} else {
			return i;
		}
	}

	int expectConstant(int i, String constant) throws IOException {
		int j = testConstant(i, constant);
		if (j == i) {
			throw new IOException("Invalid constant value");
		}
		return j;
	}

	/**
	 * For a name, the colon is consumed and both flags are cleared so the value that follows
	 * passes beforeValue; for a value, afterValue sets them again. The one-slot array carries the
	 * decoded text out of peekStringContent.
	 */
	String nextNameOrString(boolean name) throws IOException {
		int begin = beforeNameOrValue(0, name);
		begin = expect(begin, '"');
		String[] result = new String[] { null };
		int end = peekStringContent(begin, result);
		end = expect(end, '"');
		if (name) {
			end = expect(peekSpaces(end), ':');
			state &= ~(EXPECT_NAME | EXPECT_SEPARATOR);
		} else {
			afterValue();
		}
		in.skip(end);
		return result[0];
	}

	int skipValue(int i) throws IOException {
		i = peekSpaces(i);
		char ch = in.peek(i);
		switch (ch) {
			case '"': {
				// Strings are consumed from the input directly, so the new offset is 0
				int j = peekStringContent(i + 1, null);
				in.skip(expect(j, '"'));
				return 0;
			}

			case '[':
				return skipArray(i + 1);
			case '{':
				return skipObject(i + 1);

			case 't':
				return expectConstant(i, "true");
			case 'f':
				return expectConstant(i, "false");
			case 'n':
				return expectConstant(i, "null");

			case '-':
				return peekNumber(i);
			default:
				if (isDigit(ch)) {
					return peekNumber(i);
				} else {
					throw new IOException("Unexpected character");
				}
		}
	}

	int skipArray(int i) throws IOException {
		boolean start = true;
		// Every pass after the first needs a comma before the next element; the offset just past
		// ']' is returned.
		for (i = peekSpaces(i); in.peek(i) != ']'; i = peekSpaces(skipValue(i))) {
			if (start) {
				start = false;
			} else {
				i = peekSpaces(expect(i, ','));
			}
		}
		return i + 1;
	}

	int skipObject(int i) throws IOException {
		boolean start = true;
		// Each member is matched as a quoted name, a colon and a value, with whitespace allowed
		// between the parts.
		for (i = peekSpaces(i); in.peek(i) != '}'; i = peekSpaces(skipValue(peekSpaces(
				expect(peekSpaces(expect(peekStringContent(expect(i, '"'), null), '"')), ':')))))
		{
			if (start) {
				start = false;
			} else {
				i = peekSpaces(expect(i, ','));
			}
		}
		return i + 1;
	}

	int peekSpacesAndSeparator(int i) throws IOException {
		if ((state & EXPECT_SEPARATOR) != 0) {
			i = expect(peekSpaces(i), ',');
		}
		return peekSpaces(i);
	}

	int beforeValue(int i) throws IOException {
		return beforeNameOrValue(i, false);
	}

	int beforeNameOrValue(int i, boolean name) throws IOException {
		boolean currentName = (state & EXPECT_NAME) != 0;
		// Requesting a name when a value is due, or the reverse, throws; for example, nextString
		// right after beginObject gives "Name is expected".
		if (currentName != name) {
			throw new IOException(currentName ? "Name is expected" : "Value is expected");
		}
		if ((state & EXPECT_SEPARATOR) != 0) {
			i = expect(peekSpaces(i), ',');
		}
		return peekSpaces(i);
	}

	void afterValue() throws IOException {
		// At top level the state is 0 and neither flag is set, so consecutive top-level values
		// need no comma.
		if ((state & IN_OBJECT) != 0) {
			state |= EXPECT_NAME | EXPECT_SEPARATOR;
		} else if ((state & IN_ARRAY) != 0) {
			state |= EXPECT_SEPARATOR;
		}
	}

	int peekSpaces(int i) throws IOException {
		// Stops at the first character other than space, tab, CR or LF; end of stream (0) stops it
		// too.
		for (char ch = in.peek(i); true; ch = in.peek(++i)) {
			switch (ch) {
				case ' ':
				case '\t':
				case '\r':
				case '\n':
					break;
				default:
					return i;
			}
		}
	}

	/**
	 * Returns the offset of the closing quote and, when result is non-null, stores the decoded
	 * text in result[0]. Each backslash flushes [start, i) into the buffer and moves start past
	 * the escape. For a\nb this gives "a", then a newline, then "b" after the loop.
	 */
	int peekStringContent(int i, String[] result) throws IOException {
		StringBuilder buffer = new StringBuilder();
		int start = i;
		for (char ch = in.peek(i); ch != '"'; ch = in.peek(++i)) {
			switch (ch) {
				case 0:
					throw new IOException("Incomplete string");
				case '\\':
					if (result != null) {
						buffer.append(in.peek(start, i));
					}
					ch = in.peek(++i);
					switch (ch) {
						case 'n':
							if (result != null) {
								buffer.append('\n');
							}
							break;
						case 'f':
							if (result != null) {
								buffer.append('\f');
							}
							break;
						case 'r':
							if (result != null) {
								buffer.append('\r');
							}
							break;
						case 't':
							if (result != null) {
								buffer.append('\t');
							}
							break;
						case 'b':
							if (result != null) {
								buffer.append('\b');
							}
							break;
						case '"':
						case '/':
						case '\\':
							if (result != null) {
								buffer.append(ch);
							}
							break;
						case 'u':
							// Exactly four characters must follow 'u'; non-hex characters make
							// Integer.parseInt throw NumberFormatException.
							String chars = in.peek(i + 1, i + 5);
							if (chars.length() != 4) {
								throw new IOException("Bad unicode escapement");
							}
							ch = (char) Integer.parseInt(chars, 16);
							if (result != null) {
								buffer.append(ch);
							}
							// Leaves i on the last hex digit, so start = i + 1 and the loop's ++i
							// both land after the escape.
							i += 4;
							break;
						default:
							throw new IOException("Bad escapement character");
					}
					start = i + 1;
					break;
			}
		}
		if (result != null) {
			// With no escape seen, the buffer is empty and the plain slice is used directly.
			if (buffer.length() > 0) {
				buffer.append(in.peek(start, i));
				result[0] = buffer.toString();
			} else {
				result[0] = in.peek(start, i);
			}
		}
		return i;
	}

	/**
	 * Accepts -?digits(.digits)?([eE][+-]?digits)? and returns the end offset; for -12.5e+3 it is
	 * the offset after 3. A '.' or exponent with no digit after it throws.
	 */
	int peekNumber(int i) throws IOException {
		char ch = in.peek(i);
		if (ch == '-') {
			ch = in.peek(++i);
		}
		if (ch >= '0' && ch <= '9') {
			for (ch = in.peek(++i); isDigit(ch); ch = in.peek(++i));
			if (ch == '.') {
				if (!isDigit(in.peek(++i))) {
					throw new IOException("Bad number format");
				}
				for (ch = in.peek(++i); isDigit(ch); ch = in.peek(++i));
			}
			if (ch == 'e' || ch == 'E') {
				ch = in.peek(++i);
				if (ch == '+' || ch == '-') {
					ch = in.peek(++i);
				}
				if (!isDigit(ch)) {
					throw new IOException("Bad number format");
				}
				for (ch = in.peek(++i); isDigit(ch); ch = in.peek(++i));
			}
		} else {
			throw new IOException("Bad number format");
		}
		return i;
	}

	static boolean isDigit(char ch) {
		return ch >= '0' && ch <= '9';
	}

	/**
	 * Flags combined in state: which container the reader is in, and whether a name or a comma
	 * must come next.
	 */
	static final int IN_OBJECT = 1;
	static final int IN_ARRAY = 2;
	static final int EXPECT_NAME = 4;
	static final int EXPECT_SEPARATOR = 8;

	ParserInput in;
	int state = 0;
	/**
	 * Outer states saved by the begin calls and restored by the matching end calls.
	 */
	List<Integer> stack = new ArrayList<Integer>();
}
