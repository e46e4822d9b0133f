/*
 * Exposes an administrator-only boolean setting that is stored as a public preference and shown
 * with a localized label and description. The constructor binds the localization context and
 * preference manager to one request. getValue reads the stored string, and getBooleanValue turns
 * that string into a flag.
 */
package com.lanvebex.catrgn.connector.plm.properties;

import com.lanvebex.catrgn.connector.interfaces.BooleanPublicProperty;
import com.lanvebex.catrgn.factory.PreferenceManagerFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.interfaces.PreferenceManager;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;

public class DisplayAbstractTypesProperty implements BooleanPublicProperty {
	
	private PreferenceManager preferences;
	private I18nServerContext i18nCtx;
	
	public DisplayAbstractTypesProperty( RequestNfo requestInfo) {
		i18nCtx = I18nServerContext.getInstance( requestInfo);
		preferences = PreferenceManagerFactory.newInstance().createPreferenceManager( requestInfo);
	}

	public boolean isAdmin() {
		return true;
	}
	
	public String getName() {
		// The same key serves as the property name and as the preference key read in getValue, so
		// changing it makes this setting read a different stored preference.
		return PLM_CONNECTOR_DISPLAY_ABSTRACT;
	}

	public String getLabel() {
		return i18nCtx.get( I18N_DISPLAY_ABSTRACT_TYPE );
	}

	public String getDescription() {
		return i18nCtx.get( I18N_DISPLAY_ABSTRACT_TYPE_DESCR );
	}

	public String getSample() {
		return "";
	}

	public String getValue() {
		String pref = preferences.readPublicProperty( PLM_CONNECTOR_DISPLAY_ABSTRACT);
		// A missing or empty preference falls back to "false", so an unset preference reads as
		// disabled.
		return pref == null || pref.isEmpty() ? "false" : pref;
	}
	
	@Override
	public boolean getBooleanValue() {
		// Only "true" in any letter case enables the setting. Values such as "yes" or "1" give
		// false.
		return "true".equalsIgnoreCase( getValue());
	}

	// I18N
	private static final I18nString I18N_DISPLAY_ABSTRACT_TYPE = new I18nString( "PLMConnector.DisplayAbstractTypesProperty.Label");
	private static final I18nString I18N_DISPLAY_ABSTRACT_TYPE_DESCR = new I18nString( "PLMConnector.DisplayAbstractTypesProperty.Description");
	
	// Preference key
	private static final String PLM_CONNECTOR_DISPLAY_ABSTRACT = "PLMConnector.DisplayAbstractTypes";
	
}
