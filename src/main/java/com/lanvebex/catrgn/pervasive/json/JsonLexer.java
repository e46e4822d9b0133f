/*
 * Turns JSON text into a tree of token objects by recursive descent with one character of
 * lookahead. lex() chooses a token type from the lookahead `next` and calls accept(), which calls
 * back into the matching visit method. That method consumes the value's characters and calls lex()
 * again for nested values. read() moves one character into the shared buffer and skips blanks
 * outside strings; flush() returns the buffered text and empties the buffer. The value 65535 in
 * `current` or `next` marks the end of the data.
 */
package com.lanvebex.catrgn.pervasive.json;

import com.lanvebex.catrgn.pervasive.json.tokens.JsonArray;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonBoolean;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonNull;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonNumber;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonObject;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonString;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonValue;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonValueVisitor;

import java.util.Arrays;
import java.util.List;

/**
 * Simple and robust <a href='https://www.json.org/'>JSON lexer.</a>.
 * 
 *
 */
public class JsonLexer implements JsonValueVisitor {
	/**
	 * Blanks that read() skips between tokens; inside a string they are kept, because nothing is
	 * skipped while inString is set.
	 */
	public static final List<Character> BLANKS = Arrays.asList('\n', '\r', '\t', ' ');

	private String data;
	/**
	 * Raw characters consumed since the last flush(); lex() empties it before each token, so a
	 * visit method starts with only its own token's characters.
	 */
	private StringBuilder sb;
	/**
	 * Position of `next` in data; it starts at -1 so that the constructor's first read() leaves it
	 * at 0, with `next` holding the first character.
	 */
	private int index;
	private char current;
	private char next;
	/**
	 * Set only while visit(JsonString) reads a string body, so blanks there are read as text
	 * instead of skipped.
	 */
	private boolean inString;

	/**
	 * Creates a new lexer for the given JSON data.
	 * 
	 * @param data JSON data.
	 */
	public JsonLexer(String data) {
		this.data = data;
		this.index = -1;
		this.sb = new StringBuilder();
		// Primes the lookahead: nothing is appended because `current` is still the 65535 end
		// marker, and leading blanks are skipped.
		read();
	}

	/**
	 * Maps a two-character escape such as "\\n" to its character; an unknown escape is returned
	 * unchanged, backslash included.
	 */
	private String escape(String c) {
		switch (c) {
		case "\\u":
			read(4);
			// four hex digits give one UTF-16 code unit
			return String.valueOf((char) Integer.decode("0x" + flush()).intValue());
		case "\\b":
			return "\b";
		case "\\f":
			return "\f";
		case "\\n":
			return "\n";
		case "\\r":
			return "\r";
		case "\\t":
			return "\t";
		case "\\\"":
			return "\"";
		case "\\\\":
			return "\\";
		case "\\/":
			return "/";
		default:
			return c;
		}
	}

	private String flush() {
		String out = sb.toString();
		sb = new StringBuilder();
		return out;
	}

	/**
	 * Get next token.
	 * 
	 * @return the next token.
	 */
	public JsonValue<?> lex() {

		// Drops leftovers from the previous token, such as a comma, colon or closing quote.
		flush();
		JsonValue<?> t = null;
		switch (next) {
		case '-':
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			t = new JsonNumber();
			break;
		case '[':
			t = new JsonArray();
			break;
		// A closing bracket or the end of data yields null; the array and object loops stop on
		// their closing character before calling lex(), so null inside them means a missing value,
		// as in "[1,]".
		case ']':
		case '}':
		case 65535:
			break;
		case 'f':
		case 't':
			t = new JsonBoolean();
			break;
		case 'n':
			t = new JsonNull();
			break;
		case '"':
			t = new JsonString();
			break;
		case '{':
			t = new JsonObject();
			break;
		default:
			throw new IllegalArgumentException("Failed to read the JSON stream properly: unexpected character '"
					+ next + "' encountered.");
		}

		if (t != null) {
			t.accept(this);
		}

		return t;
	}

	/**
	 * Shifts the window one character: `current` takes data[index] and `next` data[index+1], each
	 * becoming 65535 past the end.
	 */
	private void next() {
		try {
			this.current = this.index > -1 && this.index < this.data.length() ? this.data.charAt(this.index) : 65535;
			this.next = this.index > -2 && this.index + 1 < this.data.length() ? this.data.charAt(this.index + 1)
					: 65535;
			this.index++;
		} catch (IndexOutOfBoundsException ex) {
			throw new IllegalStateException("Failed to read the JSON stream properly.", ex);
		}
	}

	private void read() {
		next();
		if (current != 65535) {
			sb.append(current);
		}

		while (!inString && BLANKS.contains(next)) {
			next();
		}
	}

	private void read(int i) {
		for (int ii = 0; ii < i; ii++) {
			read();
		}
	}

	/**
	 * Needs at least one digit, so "-", "1." and "1e" are rejected here.
	 */
	private void readDigits() {
		if (!Character.isDigit(next)) {
			throw new IllegalStateException(
					"Failed to read the JSON stream properly: unexpected '" + next + "' character encountered in a number.");
		}
		while (Character.isDigit(next)) {
			read();
		}
	}

	@Override
	public void visit(JsonArray array) {
		JsonValue<?> t = null;
		// Consumes '['; for "[]" the loop is skipped at once.
		read();
		while (next != ']') {

			t = lex();

			if (t == null) {
				throw new IllegalStateException(
						"Failed to read the JSON stream properly: null value found in an array.");
			} else if (next != ',' && next != ']') {
				throw new IllegalStateException("Failed to read the JSON stream properly: unexpected '" + next
						+ "' character encountered in an array. ',' or ']' expected.");
			}

			if (next != ']') {
				read();
			}

			array.add(t);
		}
		if (next != ']') {
			throw new IllegalStateException("Failed to read the JSON stream properly: unexpected '" + next
					+ "' character encountered in an array. ']' expected.");
		}
		read();
	}

	@Override
	public void visit(JsonBoolean jb) {
		// Reads five characters for "false" and four for "true", then compares the text, so
		// "fals]" is rejected.
		if (next == 'f') {
			read(5);
		} else if (next == 't') {
			read(4);
		}

		String token = flush();

		switch (token) {
		case "true":
			jb.setValue(true);
			break;
		case "false":
			jb.setValue(false);
			break;
		default:
			throw new IllegalStateException("Failed to read the JSON stream properly: unexpected '" + token
					+ "' value encountered in a boolean.");
		}
	}

	@Override
	public void visit(JsonNull jn) {
		read(4);
		String token = flush();

		if (!token.equals("null")) {
			throw new IllegalStateException("Failed to read the JSON stream properly: unexpected '" + token
					+ "' value encountered instead of 'null'.");
		}
	}

	@Override
	public void visit(JsonNumber number) {
		// Optional minus, digits, optional fraction, optional signed exponent: "-1.5e+3" is read
		// whole and parsed as -1500.0.
		if (next == '-') {
			read();
		}
		readDigits();
		if (next == '.') {
			read();
			readDigits();
		}
		if ((next == 'e' || next == 'E')) {
			read();
			if (next == '-' || next == '+') {
				read();
			}
			readDigits();
		}

		String value = flush();

		try {
			number.setNumber(Double.parseDouble(value));
		} catch (NumberFormatException ex) {
			throw new IllegalStateException(
					"Failed to read the JSON stream properly: unexpected '" + value + "' value encountered as a number.",
					ex);
		}
	}

	@Override
	public void visit(JsonObject object) {
		JsonString key = null;
		JsonValue<?> value = null;

		read();
		while (next != '}') {
			// Keys must be strings; any other token type fails this cast with ClassCastException.
			key = (JsonString) lex();
			if (key == null) {
				throw new IllegalStateException("Failed to read the JSON stream properly: null key found in an object.");
			} else if (next != ':') {
				throw new IllegalStateException("Failed to read the JSON stream properly: unexpected '" + current
						+ "' character encountered instead of ':' in an object.");
			}

			read();
			value = lex();

			object.put(key.getValue(), value);

			if (next != ',' && next != '}') {
				throw new IllegalStateException("Failed to read the JSON stream properly: unexpected '" + current
						+ "' character encountered instead of ',' or '}' in an object.");
			}

			if (next == ',') {
				read();
			}
		}

		read();
	}

	@Override
	public void visit(JsonString string) {
		// Collects the decoded text; the field buffer holds only the raw characters of the current
		// run or escape.
		StringBuilder sb = new StringBuilder();

		inString = true;

		// Consumes the opening quote with blank skipping already off, then drops it from the
		// buffer.
		read();
		flush();

		while (next != '"') {
			if (next == 65535) {
				throw new IllegalStateException(
						"Failed to read the JSON stream properly: end of data reached inside a string.");
			}
			if (next == '\\') {
				sb.append(flush());
				read(2);
				sb.append(escape(flush()));
			} else {
				read();
			}
		}
		// Cleared before the closing quote is consumed, so blanks after the string are skipped
		// again.
		inString = false;
		sb.append(flush());

		string.setString(sb.toString());

		// The consumed closing quote stays in the buffer until the next lex() or visit flushes it.
		read();
	}
}
