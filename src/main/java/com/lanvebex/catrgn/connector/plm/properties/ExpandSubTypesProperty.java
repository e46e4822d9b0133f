/*
 * Exposes an administrator-only boolean setting that is kept in public preferences under a fixed
 * key and has localized label and description text. Both the preference manager and the
 * localization context come from the request given to the constructor. getBooleanValue is derived
 * from the string returned by getValue.
 */
package com.lanvebex.catrgn.connector.plm.properties;

import com.lanvebex.catrgn.connector.interfaces.BooleanPublicProperty;
import com.lanvebex.catrgn.factory.PreferenceManagerFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.interfaces.PreferenceManager;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;

public class ExpandSubTypesProperty implements BooleanPublicProperty {

	private PreferenceManager preferences;
	private I18nServerContext i18nCtx;

	public ExpandSubTypesProperty(RequestNfo requestInfo) {
		i18nCtx = I18nServerContext.getInstance(requestInfo);
		preferences = PreferenceManagerFactory.newInstance().createPreferenceManager(requestInfo);
	}

	public boolean isAdmin() {
		return true;
	}

	public String getName() {
		// This constant is both the published name and the preference key read in getValue.
		return PLM_CONNECTOR_EXPAND_SUBTYPES;
	}

	public String getLabel() {
		return i18nCtx.get(I18N_LABEL);
	}

	public String getDescription() {
		return i18nCtx.get(I18N_DESCRIPTION);
	}

	public String getSample() {
		return "";
	}

	public String getValue() {
		String pref = preferences.readPublicProperty(PLM_CONNECTOR_EXPAND_SUBTYPES);
		// An unset or empty preference is reported as "false", so the setting is off by default.
		return pref == null || pref.isEmpty() ? "false" : pref;
	}

	@Override
	public boolean getBooleanValue() {
		// The comparison ignores case, so "TRUE" enables the setting, while any other text,
		// including "1", disables it.
		return "true".equalsIgnoreCase(getValue());
	}

	// I18N
	private static final I18nString I18N_LABEL = new I18nString("PLMConnector.ExpandSubTypesProperty.Label");
	private static final I18nString I18N_DESCRIPTION = new I18nString("PLMConnector.ExpandSubTypesProperty.Description");

	// Preference key
	private static final String PLM_CONNECTOR_EXPAND_SUBTYPES = "PLMConnector.ExpandSubTypes";
}
