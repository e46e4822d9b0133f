/*
 * A formatted string whose pattern is localized from a key in a named resource; the arguments stay
 * unresolved NlsString objects that the NlsFormattedString default get combines with the pattern.
 */
package com.lanvebex.catrgn.i18n;

public class I18nFormattedString extends I18nString implements NlsFormattedString {

    private static final long serialVersionUID = -5890551891896255174L;

    public NlsString[] arguments;

    public I18nFormattedString() {}

    public I18nFormattedString( String key, String resourceName, NlsString ... arguments ) {
        super( key, resourceName );
        this.arguments = arguments;
    }
    
    public I18nFormattedString( String key, NlsString ... strings ) {
        this( key, "emxRGNStringResource", strings );
    }

    @Override
    public String getFormat( I18nContext context ) {
        // A null context yields an empty pattern, whereas I18nString.get would call methods on it.
        return context == null ? "" : context.get( this );
    }

    @Override
    public NlsString[] getArguments( I18nContext context ) {
        return this.arguments;
    }

    /**
     * Returns a string which is the result of the formatting.
     *
     * @param context
     *            the localization context.
     * @return the string formatted.
     */
    @Override
    public String get( I18nContext context ) {
        // This override is needed because the inherited I18nString.get would otherwise take
        // precedence over the interface default and return only the localized pattern.
        return NlsFormattedString.super.get( context );
    }

}
