package com.lanvebex.catrgn.richText.rtf.tokens;

/**
 * This class implements an RTF token interface. The tokens parsed from an input RTF document are those that can be manipulated by the
 * parser.
 * 
 */
public abstract class RtfToken {

	/**
	 * Applies an RTF token visitor traversal to the receiving token.
	 * 
	 * @param visitor
	 *            The RTF token visitor traversal to apply.
	 */
	public abstract void accept(RtfTokenVisitor visitor);
	
	/**
	 * Determines whether the receiving token and the provided token have the same RTF type.
	 * 
	 * @param token
	 *            The token to compare with, maybe the receiving token.
	 * @return <code>true</code> if the provided token has the same RTF type as the receiving token, <code>false</code> otherwise.
	 */
	public boolean compare(RtfToken token) {
		// Compares names only, so subclasses add a type check to keep unrelated tokens with equal
		// names from matching. A null token throws NullPointerException.
		return getName().equals(token.getName());
	}

	/**
	 * Gets the receiving token's name.
	 * 
	 * @return The receiving token's name.
	 */
	public abstract String getName();

	/**
	 * Abstract, so every token must give its own RTF form rather than the default Object text.
	 */
	@Override
	public abstract String toString();
}
