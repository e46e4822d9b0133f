/*
 * Resolves I18nString values from Java resource bundles for one fixed locale and caches each
 * bundle by base name. A "dmNlsResource" key is rewritten and tried in two other bundles, one
 * after the other. A key that no lookup resolves is returned prettified.
 */
package com.lanvebex.catrgn.literals;

import com.lanvebex.catrgn.i18n.I18nAbstractContext;
import com.lanvebex.catrgn.i18n.I18nString;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * I18nContext based on sets of static {@linkplain ResourceBundle}
 */
class I18nResourceBundleContext extends I18nAbstractContext {

	Locale locale;
	Map<String, ResourceBundle> bundles = new HashMap<>();
	
	public I18nResourceBundleContext(final Locale locale) {
		this.locale = locale;
	}
	
	protected String getI18n(I18nString nsl) {
		String baseName = nsl.resourceName;
		String key = nsl.key;
		String v;
		if ("dmNlsResource".equals(baseName)) {
			key = nsl.key.replace("dmNls", "x3DSpaceNlsResources");
			v = getI18n("x3DSpaceNlsResources", key);
			if (key.equals(v)) {
				key = nsl.key.replace("dmNls", "emxFramework");
				v = getI18n("emxFrameworkStringResource", key);
			}
		} else {
			v = getI18n(baseName, key);
		}
		// A lookup miss returns the key itself, so equality marks an untranslated key.
		return key.equals(v) ? prettify(v) : v;
	}

	private String getI18n(String baseName, String key) {
		ResourceBundle b = bundles.computeIfAbsent(baseName, k -> ResourceBundle.getBundle(baseName, locale));
		return b.containsKey(key) ? b.getString(key) : key;
	}

}
