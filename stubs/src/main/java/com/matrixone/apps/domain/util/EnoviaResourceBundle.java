// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.util.EnoviaResourceBundle,
// texts read from the resource bundles on the class path (the key itself when a bundle has none).
package com.matrixone.apps.domain.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import matrix.db.Context;

public final class EnoviaResourceBundle {
	private EnoviaResourceBundle() {
	}

	public static String getProperty(Context context, String bundle, Locale locale, String key) {
		try {
			return ResourceBundle.getBundle(bundle, locale == null ? Locale.getDefault() : locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static String getProperty(Context context, String bundle, String key, String language) throws FrameworkException {
		return getProperty(context, bundle, i18nNow.getLocale(language), key);
	}

	/** The display name of a policy state (bundle emxFrameworkStringResource, key emxFramework.State.&lt;policy&gt;.&lt;state&gt;). */
	public static String getStateI18NString(Context context, String policy, String state, String language)
			throws FrameworkException {
		return text(context, "emxFramework.State." + key(policy) + "." + key(state), state, language);
	}

	public static String getRangeI18NString(Context context, String attribute, String range, String language)
			throws FrameworkException {
		return text(context, "emxFramework.Range." + key(attribute) + "." + key(range), range, language);
	}

	public static String getDimensionI18NString(Context context, String dimension, String language)
			throws FrameworkException {
		return text(context, "emxFramework.Dimension." + key(dimension), dimension, language);
	}

	/** The display name of an admin object of a kind ("Dimension", "Type"...): key emxFramework.&lt;kind&gt;.&lt;name&gt;. */
	public static String getMXI18NString(Context context, String name, String suite, String language, String kind) {
		String key = "emxFramework." + kind + "." + key(name);
		String v = getProperty(context, "emxFrameworkStringResource", i18nNow.getLocale(language), key);
		return v.equals(key) ? name : v;
	}

	private static String key(String s) {
		return s == null ? "" : s.replace(' ', '_');
	}

	private static String text(Context context, String key, String fallback, String language) {
		String v = getProperty(context, "emxFrameworkStringResource", i18nNow.getLocale(language), key);
		return v.equals(key) ? fallback : v;
	}
}
