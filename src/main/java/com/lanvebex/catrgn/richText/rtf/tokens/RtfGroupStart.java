/*
 * Token for an opening brace: compare matches any group-start token by type alone, and both
 * getName and toString yield "{".
 */
package com.lanvebex.catrgn.richText.rtf.tokens;

/**
 * An RTF group start token.
 * 
 */
public class RtfGroupStart extends RtfToken {
	
	@Override
	public void accept(RtfTokenVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean compare(RtfToken token) {
		// Type alone decides, as a group start carries no value.
		return token instanceof RtfGroupStart;
	}

	@Override
	public String getName() {
		return "{";
	}

	/**
	 * @return "{".
	 */
	@Override
	public String toString() {
		return getName();
	}
}
