/*
 * Exposes an administrator-only boolean setting that is read per request from public preferences,
 * keyed by the value of getName. The constructor obtains the localization context for the label
 * and description and the preference manager for the value. getBooleanValue derives the flag from
 * getValue.
 */
package com.lanvebex.catrgn.connector.plm.properties;

import com.lanvebex.catrgn.connector.interfaces.BooleanPublicProperty;
import com.lanvebex.catrgn.factory.PreferenceManagerFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.interfaces.PreferenceManager;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;

public class ShowRelationshipsFolderProperty implements BooleanPublicProperty {

	private PreferenceManager preferences;
	private I18nServerContext i18nCtx;

	public ShowRelationshipsFolderProperty( final RequestNfo requestInfo) {
		i18nCtx = I18nServerContext.getInstance( requestInfo);
		preferences = PreferenceManagerFactory.newInstance().createPreferenceManager( requestInfo);
	}

	public boolean isAdmin() {
		return true;
	}
	
	public String getValue() {
		// The key is whatever getName() returns, so name and stored preference stay in step.
		String pref = preferences.readPublicProperty( getName());
		// A null or empty preference defaults to "false".
		return pref == null || pref.isEmpty() ? "false" : pref;
	}

	public String getSample() {
		return "";
	}

	public String getName() {
		// This literal is also the preference key, so editing it makes the setting read a
		// different stored preference.
		return "PLMConnector.ShowRelationshipsFolderProperty";
	}

	public String getLabel() {
		return i18nCtx.get(LABEL);
	}

	public String getDescription() {
		return i18nCtx.get(DESCRIPTION);
	}
	
	@Override
	public boolean getBooleanValue() {
		// Only "true", ignoring case, counts as enabled.
		return "true".equalsIgnoreCase( getValue());
	}
	
	// I18N
	private static final I18nString DESCRIPTION = new I18nString(
			"PLMConnector.ShowRelationshipsFolderProperty.Description");
	private static final I18nString LABEL = new I18nString(
			"PLMConnector.ShowRelationshipsFolderProperty.Label");
}
