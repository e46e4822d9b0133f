package com.lanvebex.catrgn.richText.rtf.tokens;

/**
 * This class implements an RTF control symbol token instance.
 * 
 */
public class RtfControlSymbol extends RtfToken {

	/**
	 * The RTF control symbol
	 */
	private final String symbol;

	/**
	 * Instantiates an RTF control symbol token.
	 * 
	 * @param symbol
	 *            The RTF control symbol.
	 */
	public RtfControlSymbol(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * @return The RTF control symbol.
	 */
	public String getSymbol() {
		return symbol;
	}
	
	@Override
	public void accept(RtfTokenVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean compare(RtfToken token) {
		return token instanceof RtfControlSymbol && super.compare(token);
	}

	@Override
	public String getName() {
		// The name has no backslash; toString adds one.
		return symbol;
	}

	/**
	 * @return The control symbol RTF code.
	 */
	public String toString() {
		// For symbol "~" this gives "\~".
		return "\\" + symbol;
	}
}
