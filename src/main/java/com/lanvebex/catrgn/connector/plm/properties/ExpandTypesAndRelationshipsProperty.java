/*
 * Exposes an administrator-only boolean setting whose stored value is read from public preferences
 * under the string returned by getName. The localized label and description use the request-bound
 * localization context created in the constructor. getBooleanValue builds on getValue.
 */
package com.lanvebex.catrgn.connector.plm.properties;

import com.lanvebex.catrgn.connector.interfaces.BooleanPublicProperty;
import com.lanvebex.catrgn.factory.PreferenceManagerFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.interfaces.PreferenceManager;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;

public class ExpandTypesAndRelationshipsProperty implements BooleanPublicProperty {

	private PreferenceManager preferences;
	private I18nServerContext i18nCtx;

	public ExpandTypesAndRelationshipsProperty(final RequestNfo requestInfo) {
		i18nCtx = I18nServerContext.getInstance(requestInfo);
		preferences = PreferenceManagerFactory.newInstance().createPreferenceManager(requestInfo);
	}

	public boolean isAdmin() {
		return true;
	}
	
	public String getValue() {
		// Looking the preference up through getName() keeps the property name and the storage key
		// identical.
		String pref = preferences.readPublicProperty( getName());
		// An absent or empty preference becomes "false", so callers never receive null.
		return pref == null || pref.isEmpty() ? "false" : pref;
	}

	public String getSample() {
		return "";
	}

	public String getName() {
		// Changing this literal changes both the published name and the preference read in
		// getValue.
		return "PLMConnector.ExpandTypesAndRelationshipsProperty";
	}

	public String getLabel() {
		return i18nCtx.get(LABEL);
	}

	public String getDescription() {
		return i18nCtx.get(DESCRIPTION);
	}

	@Override
	public boolean getBooleanValue() {
		// Case-insensitive match on "true". Any other stored text yields false.
		return "true".equalsIgnoreCase( getValue());
	}
	
	// I18N
	private static final I18nString DESCRIPTION = new I18nString(
			"PLMConnector.ExpandTypesAndRelationshipsProperty.Description");
	private static final I18nString LABEL = new I18nString("PLMConnector.ExpandTypesAndRelationshipsProperty.Label");
}
