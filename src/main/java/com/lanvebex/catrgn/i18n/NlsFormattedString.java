/*
 * Localized text built from a pattern and argument strings, both resolved in one context before
 * placeholders are filled.
 */
package com.lanvebex.catrgn.i18n;

public interface NlsFormattedString extends NlsString {
	
	String getFormat(I18nContext ctx);
	
	NlsString[] getArguments(I18nContext ctx);
	
	@Override
	default String get(I18nContext ctx) {
		String format = getFormat(ctx);
		NlsString[] args = getArguments(ctx);
		return I18nUtil.format(ctx, format, args);
	}
}
