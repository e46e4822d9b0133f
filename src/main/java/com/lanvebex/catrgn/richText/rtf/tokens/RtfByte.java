package com.lanvebex.catrgn.richText.rtf.tokens;

/**
 * An RTF hexadecimal byte token ({@code \'hh}).
 * 
 */
public class RtfByte extends RtfToken {

	/**
	 * The name of this token.
	 */
	private static final String NAME = "BYTE";

	/**
	 * The byte value, 0 to 255.
	 */
	private final int value;

	public RtfByte(int value) {
		this.value = value;
	}

	/**
	 * @return The byte value, 0 to 255.
	 */
	public int getValue() {
		return value;
	}

	@Override
	public void accept(RtfTokenVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean compare(RtfToken token) {
		// A token of another class never matches, whatever the base comparison decides.
		return token instanceof RtfByte && super.compare(token);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * @return The byte RTF code, e.g. "\'e9".
	 */
	@Override
	public String toString() {
		// Lowercase hex padded to two digits, so 10 prints as \'0a and 233 as \'e9.
		return String.format("\\'%02x", value);
	}
}
