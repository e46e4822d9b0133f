/*
 * Wraps one string: asString and appendAsStringOn give it raw, while appendAsJsonOn and toString
 * produce a double-quoted escaped form.
 */
package com.lanvebex.catrgn.pervasive.parsing.tcl;

import java.io.IOException;

public final class TclString implements TclObject {
	public TclString(String value) {
		this.value = value;
	}

	@Override
	public boolean isString() {
		return true;
	}

	@Override
	public boolean isArray() {
		return false;
	}

	@Override
	public int size() {
		return value.length();
	}

	@Override
	public String asString() {
		return value;
	}

	@Override
	public void appendAsStringOn(Appendable backend) throws IOException {
		backend.append(value);
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		try {
			appendAsJsonOn(buffer);
		} catch (IOException ignore) {
			// see StringBuilder javadocs
		}
		return buffer.toString();
	}

	/**
	 * Escapes quotes, backslashes and control characters.
	 */
	@Override
	public void appendAsJsonOn(Appendable backend) throws IOException {
		// Quotes and backslashes get a backslash prefix; characters below 0x20 become a backslash,
		// u and four lowercase hex digits, so a tab becomes 0009 after that prefix.
		backend.append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\') {
				backend.append('\\');
			} else if (c < 0x20) {
				backend.append(String.format("\\u%04x", (int) c));
				continue;
			}
			backend.append(c);
		}
		backend.append('"');
	}

	public String value;
}
