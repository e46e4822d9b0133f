package com.lanvebex.catrgn.i18n;

public interface I18nContext {

    /**
     * Returns the localized string for the given nls string.
     *
     * @param string
     *            to localize.
     * @return the localized string.
     */
    String get( I18nString string );

}
