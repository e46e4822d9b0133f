package com.lanvebex.catrgn.richText.rtf.tokens;

/**
 * This class implements an RTF group end token instance.
 * 
 */
public class RtfGroupEnd extends RtfToken {
	
	@Override
	public void accept(RtfTokenVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean compare(RtfToken token) {
		// Every group end matches every other group end; there is no state to compare.
		return token instanceof RtfGroupEnd;
	}

	@Override
	public String getName() {
		// Matches the RTF closing brace.
		return "}";
	}

	/**
	 * @return "}".
	 */
	public String toString() {
		return getName();
	}
}
