/*
 * A formatted string whose pattern is fixed text rather than a looked-up key; the
 * NlsFormattedString default combines that pattern with the argument strings.
 */
package com.lanvebex.catrgn.i18n;

public class HardcodedFormattedString extends HardcodedString implements NlsFormattedString {

	private static final long serialVersionUID = 6135010660422548890L;

	public NlsString[] arguments;

    public HardcodedFormattedString() {}

    public HardcodedFormattedString( String value, NlsString ... arguments ) {
    	super(value);
    	
    	this.arguments = arguments;
    }

    /**
     * The context is ignored, and the stored value serves as the pattern.
     */
    @Override
    public String getFormat( I18nContext context ) {
    	return this.value;
    }

    @Override
    public NlsString[] getArguments( I18nContext context ) {
        return this.arguments;
    }

    /**
     * Without this override, the inherited HardcodedString.get would take precedence and return
     * the raw pattern unformatted.
     */
    @Override
    public String get( I18nContext context ) {
        return NlsFormattedString.super.get( context );
    }
}
