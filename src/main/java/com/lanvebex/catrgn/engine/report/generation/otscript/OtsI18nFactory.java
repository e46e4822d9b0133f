/*
 * Builds OtsI18N providers: one looks strings up on the server through EnoviaResourceBundle, and
 * two wrap a Java ResourceBundle read with Locale.ROOT.
 */
package com.lanvebex.catrgn.engine.report.generation.otscript;

import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.literals.OtsI18N;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;

import java.util.Locale;
import java.util.ResourceBundle;

import matrix.db.Context;

/**
 * OtsI18n concrete implementations
 *
 */
public abstract class OtsI18nFactory {

	final static String ENOVIA_I18N_BUNDLE = "eServiceSuiteRGN";

	/**
	 * I18n fetch on RGN server using I18nNow
	 */
	public static OtsI18N.Provider fromI18nNow(Context context) {
		return new OtsI18N.Provider() {
			@Override
			public String getValue(String locale, String key) {
				try {
					// Falls back to the key itself when the lookup is empty or fails, so a missing
					// key "A.B" is shown as "A.B" instead of raising an error.
					final String value = EnoviaResourceBundle.getProperty(context, ENOVIA_I18N_BUNDLE, key, locale);
					return value.isEmpty() ? key : value;
				} catch (FrameworkException e) {
					return key;
				}
			}

			@Override
			public String getValue(String locale, NlsString nls) {
				// NLS strings resolve through a server context built from the same Context and the
				// requested locale.
				return nls.get(new I18nServerContext(context, locale));
			}
		};
	}

	/**
	 * I18n fetch from a resource bundle
	 */
	public static OtsI18N.Provider fromResourceBundle() {
		// ResourceBundle.getBundle throws MissingResourceException when this bundle cannot be
		// found.
		return OtsI18N.fromResourceBundle(ResourceBundle.getBundle("emxRGNStringResource", Locale.ROOT));
	}

	/**
	 * I18n fetch from a resource bundle
	 */
	public static OtsI18N.Provider fromResourceBundle(ResourceBundle rb) {
		return OtsI18N.fromResourceBundle(rb, Locale.ROOT);
	}
}
