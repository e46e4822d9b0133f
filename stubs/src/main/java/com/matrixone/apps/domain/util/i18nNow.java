// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.util.i18nNow (locales).
package com.matrixone.apps.domain.util;

import java.util.Locale;

public class i18nNow {
	/** The locale of a language tag such as "en", "fr-FR" or "en_US"; the default locale when none is given. */
	public static Locale getLocale(String language) {
		if (language == null || language.trim().isEmpty()) {
			return Locale.getDefault();
		}
		return Locale.forLanguageTag(language.trim().replace('_', '-'));
	}
}
