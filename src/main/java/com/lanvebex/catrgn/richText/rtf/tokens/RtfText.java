package com.lanvebex.catrgn.richText.rtf.tokens;

/**
 * This class implements the RTF running text token instance. 
 * 
 */
public class RtfText extends RtfToken {

	/**
	 * The name of this token.
	 */
	private static final String NAME = "TEXT";

	/**
	 * The RTF text
	 */
	private final String text;

	/**
	 * Instantiates an RTF running text token with the running text.
	 * 
	 * @param text
	 *            The RTF running text.
	 */
	public RtfText(String text) {
		this.text = text;
	}

	/**
	 * @return The RTF running text.
	 */
	public String getText() {
		return text;
	}
	
	@Override
	public void accept(RtfTokenVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * All text tokens share the name "TEXT", so any two text tokens match whatever their content.
	 */
	@Override
	public boolean compare(RtfToken token) {
		return token instanceof RtfText && super.compare(token);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * @return The RTF text.
	 */
	@Override
	public String toString() {
		// Returns the raw text with no RTF escaping.
		return text;
	}
}
