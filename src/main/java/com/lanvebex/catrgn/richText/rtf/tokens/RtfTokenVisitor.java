package com.lanvebex.catrgn.richText.rtf.tokens;

/**
 * A {@code RtfToken} visitor trait. Allows to traverse all the types of RTF tokens.
 *
 */
public interface RtfTokenVisitor {

	/**
	 * Visits the specified RTF token byte.
	 * @param token The RTF token byte to visit.
	 */
	public void visit(RtfByte token);
	
	/**
	 * Visits the specified RTF token control symbol.
	 * @param token The RTF control symbol token to visit.
	 */
	public void visit(RtfControlSymbol token);
	
	/**
	 * Visits the specified RTF token control word.
	 * @param token The RTF control word token to visit.
	 */
	public void visit(RtfControlWord token);
	
	/**
	 * Visits the specified RTF token group end.
	 * @param token The RTF group end token to visit.
	 */
	public void visit(RtfGroupEnd token);
	
	/**
	 * Visits the specified RTF token group begin.
	 * @param token The RTF group begin token to visit.
	 */
	public void visit(RtfGroupStart token);
	
	/**
	 * Visits the specified RTF token running text.
	 * @param token The RTF token text to visit.
	 */
	public void visit(RtfText token);
}
