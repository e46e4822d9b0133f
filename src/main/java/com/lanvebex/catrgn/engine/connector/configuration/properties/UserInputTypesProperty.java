/*
 * Exposes a per-user input types preference in the same dual-list shape as the admin property.
 * getValue reads the user's own preference and, when it is missing or empty, delegates to
 * DefaultInputTypesProperty. The lookup chain is therefore user value, admin value, connector
 * defaults, then the built-in list. getSelectedValues splits the value kept from the last getValue
 * call and reads it only if getValue has not run yet. Reference values come from the connector
 * configuration exactly as in the admin property.
 */
package com.lanvebex.catrgn.engine.connector.configuration.properties;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.DualListPublicProperty;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.factory.PreferenceManagerFactory;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.reportNav.services.interfaces.PreferenceManager;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInputTypesProperty implements DualListPublicProperty {
    /**
     * Key of the user-scoped preference, also returned by getName.
     */
    private static final String INPUT_TYPES_PREFERENCES_NAME = "preference_InputTypes";

    private final RequestNfo reqInfo;
    /**
     * Kept from the last getValue call; getSelectedValues depends on it being filled.
     */
    private String value;
    private PreferenceManager preferences;
    private I18nServerContext i18nCtx;


    /**
     * Bound to this request at construction, like the admin property.
     */
    public UserInputTypesProperty(RequestNfo reqInfo) {
        this.reqInfo = reqInfo;
        this.i18nCtx = new I18nServerContext(reqInfo);
        this.preferences = PreferenceManagerFactory.newInstance().createPreferenceManager(reqInfo);
    }

    @Override
    public String getName() {
        return INPUT_TYPES_PREFERENCES_NAME;
    }

    @Override
    public String getLabel() {
        // Label and description are looked up by literal keys rather than predefined constants.
        return new I18nString("UserInputTypesProperty.Label").get(i18nCtx);
    }

    @Override
    public String getDescription() {
        return new I18nString("UserInputTypesProperty.Description").get(i18nCtx);
    }

    @Override
    public String getSample() {
        return "";
    }

    @Override
    public String getValue() {
        // User-scoped read, unlike the admin property's public-property read.
        this.value = this.preferences.getUserPreferenceProperty(INPUT_TYPES_PREFERENCES_NAME);
        if (this.value == null || this.value.isEmpty()) {
            // Builds a fresh admin property each time, with its own preference manager and i18n
            // context for the same request.
            this.value = new DefaultInputTypesProperty(reqInfo).getValue();
        }
        return this.value;
    }


    @Override
    public Map<String, String> getReferenceValues() {
        // The type list is fetched per call, and labels follow the same rules as the admin
        // property.
        ConnectorConfigurationItf rgnConfig = new ConnectorConfigurationFactory().getRGNConfig(reqInfo);
        Map<String, String> typeMap = new HashMap<>();
        try {
            for (Type type : (List<Type>) (List) rgnConfig.getInputTypes()) {
                String key = type.getName();
                NlsString nlsLabel = type.labelI18n;
                String simpleName = type.getSimpleName();
                if (nlsLabel == null) {
                    // Unlabelled types fall back to their simple name, with the four-character
                    // "rel_" prefix stripped, e.g. "rel_Owner" becomes "Owner".
                    nlsLabel = new HardcodedString(simpleName.startsWith("rel_") //$NON-NLS-1$
                            ? simpleName.substring(4) : simpleName);
                }
                // Relationship types are labelled through the relationship format string.
                String typeLabel = simpleName.startsWith("rel_") //$NON-NLS-1$
                        ? I18nUtil.FSTR_INPUT_PARAMETER_RELATIONSHIP(nlsLabel).get(i18nCtx) : nlsLabel.get(i18nCtx);
                typeMap.put(key, typeLabel);
            }
        } catch (IRGNConnector.ConnectorException e) {
            // On failure the partially filled map is returned.
            Logger.error(e.getMessage(), e);
        }
        return typeMap;
    }

    @Override
    public List<String> getSelectedValues() {
        // Reads preferences only when getValue has never run; later calls reuse the stored value
        // without rereading.
        if(this.value == null) {
            this.getValue();
        }
        // Comma split with surrounding whitespace removed; an empty value yields a single empty
        // entry.
        return Arrays.asList(this.value.trim().split("\\s*,\\s*"));
    }

    @Override
    public String getReferenceValuesLabel() {
        // Same headings as the admin property, so both lists show identical titles.
        return I18nUtil.STR_INPUT_TYPES_PROP_REFVALUES.get(i18nCtx);
    }

    public String getSelectedValuesLabel() {
        return I18nUtil.STR_INPUT_TYPES_PROP_SELVALUES.get(i18nCtx);
    }
}
