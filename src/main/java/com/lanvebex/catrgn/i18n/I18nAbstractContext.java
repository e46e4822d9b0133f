/*
 * Resolves an I18nString through the subclass lookup and falls back to a readable form of the key.
 */
package com.lanvebex.catrgn.i18n;

public abstract class I18nAbstractContext implements I18nContext {

	@Override
	public String get( I18nString string ) {
		String i18n = getI18n(string);
		
		// A missing translation, or one equal to the key, is prettified, so "a.b.Some_Label"
		// becomes "Some Label".
		if (i18n == null || i18n.equals(string.key))
			i18n = prettify(string.key);

		return i18n;
	}

	protected abstract String getI18n(I18nString string);

	protected String prettify(String result) {
		result = result.lastIndexOf('.') == -1 ? result : result.substring( result.lastIndexOf('.') + 1 );
		
		return result.replace('_', ' ');
	}
}
