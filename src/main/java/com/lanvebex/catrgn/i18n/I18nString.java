package com.lanvebex.catrgn.i18n;

public class I18nString implements NlsString {

    private static final long serialVersionUID = 6284162976020058283L;

    public String resourceName;
    public String key;
    
    public I18nString() {}

    public I18nString( String key, String resourceName ) {
    	this.key = key;
    	this.resourceName = resourceName;
    }
    
    public I18nString( String key ) {
        this( key, "emxRGNStringResource" );
    }

    /**
     * Returns the localized string of this nls string.
     *
     * @param context
     *            the localization context.
     * @return a localized string.
     */
    @Override
    public String get( I18nContext context ) {
        // There is no null check, so a null context throws NullPointerException.
        return context.get( this );
    }

	@Override
	public String toString() {
		// Returns the raw key rather than a localized text. It may be null when the no-argument
		// constructor was used.
		return key;
	}
}
