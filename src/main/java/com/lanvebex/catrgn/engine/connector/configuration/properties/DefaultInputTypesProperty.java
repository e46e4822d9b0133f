/*
 * Exposes an admin-level preference holding the default input types as one comma-separated string,
 * with its label and description localized for the request. getValue returns the stored public
 * property when it is set. Otherwise it merges the default input types declared by every
 * configured connector, and it falls back to the built-in DEFAULT_BT list if the connector
 * configuration throws. getReferenceValues maps every available input type name to a display
 * label, and getSelectedValues splits the current value into entries. The preference manager and
 * i18n context are built once from the request info given to the constructor.
 */
package com.lanvebex.catrgn.engine.connector.configuration.properties;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.DualListPublicProperty;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.factory.PreferenceManagerFactory;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.reportNav.services.interfaces.PreferenceManager;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DefaultInputTypesProperty implements DualListPublicProperty {

    /**
     * Key under which the admin value is stored; getName also returns it.
     */
    private static final String DEFAULT_INPUT_TYPES = "preference_DefaultInputTypes";
    /**
     * Used only when querying the connectors throws; entries are namespace-dot-name and names may
     * contain spaces, so values must be split on commas only.
     */
    public static final String DEFAULT_BT
    = "Standard.String,"
    + "Standard.Integer,"
    + "Standard.Boolean,"
    + "Standard.Real,"
    + "PLM.Document,"
    + "PLM.Requirement Specification,"
    + "PLM.Requirement Group,"
    + "PLM.Chapter,"
    + "PLM.Requirement,"
    + "PLM.Workspace Vault,"
    + "PLM.Gate,"
    + "PLM.Milestone,"
    + "PLM.Phase,"
    + "PLM.Project Space,"
    + "PLM.Task,"
    + "PLM.Workspace,"
    + "PLM.Change Order,"
    + "PLM.Change Request,"
    + "PLM.RFLPLMFunctionalReference,"
    + "PLM.RFLVPMLogicalReference,"
    + "PLM.VPMReference,"
    + "PLM.Products,"
    + "PLM.Product Configuration,"
    + "PLM.VV_Test_Specification, "
    + "PLM.VV_Test_Execution";

    private final RequestNfo reqInfo;
    /**
     * Overwritten by every getValue call; nothing else reads it here.
     */
    private String value;
    private PreferenceManager preferences;
    private I18nServerContext i18nCtx;


    /**
     * Both helpers are bound to this request at construction, so an instance serves one request.
     */
    public DefaultInputTypesProperty(RequestNfo reqInfo) {
        this.reqInfo = reqInfo;
        this.i18nCtx = new I18nServerContext(reqInfo);
        this.preferences = PreferenceManagerFactory.newInstance().createPreferenceManager(reqInfo);
    }

    @Override
    public boolean isAdmin() {
        return true;
    }

    @Override
    public String getName() {
        return DEFAULT_INPUT_TYPES;
    }

    @Override
    public String getLabel() {
        return I18nUtil.STR_DEFAULT_INPUT_TYPES_LABEL.get(i18nCtx);
    }

    @Override
    public String getDescription() {
        return I18nUtil.STR_DEFAULT_INPUT_TYPES_DESCRIPTION.get(i18nCtx);
    }

    @Override
    public String getSample() {
        return "";
    }

    @Override
    public String getValue() {
        // A stored value wins whenever it is non-null and non-empty.
        this.value = preferences.readPublicProperty(DEFAULT_INPUT_TYPES);
        if (this.value != null && !this.value.isEmpty()) {
            return this.value;
        }

        else {
            ConnectorConfigurationItf rgnConfig = new ConnectorConfigurationFactory().getRGNConfig(this.reqInfo);
            try {
                // LinkedHashSet keeps first-seen order and drops duplicates, e.g. connectors
                // declaring [A, B] and [B, C] yield "A,B,C"; with no connectors the result is an
                // empty string, not DEFAULT_BT.
                Set<String> defaultTypes = new LinkedHashSet<>();
                rgnConfig.getConnectors().forEach(connector -> defaultTypes.addAll(connector.getDefaultInputTypes()));
                return String.join(",", defaultTypes.stream()
                        .collect(Collectors.toList()));
            } catch (IRGNConnector.ConnectorException e) {
                // The exception is logged and not rethrown, so callers still receive a usable
                // list.
                Logger.error(e.getMessage(), e);
                return DEFAULT_BT;
            }
        }
    }

    @Override
    public Map<String, String> getReferenceValues() {
        // The connector configuration is fetched again on each call.
        ConnectorConfigurationItf rgnConfig = new ConnectorConfigurationFactory().getRGNConfig(reqInfo);
        Map<String, String> typeMap = new HashMap<>();
        try {
            // The raw-list cast is unchecked, so each element is only checked as a Type when the
            // loop assigns it.
            for (Type type : (List<Type>) (List) rgnConfig.getInputTypes()) {
                String key = type.getName();
                NlsString nlsLabel = type.labelI18n;
                String simpleName = type.getSimpleName();
                // With no translated label, the simple name is used verbatim minus a leading
                // "rel_" (four characters), e.g. "rel_Owner" becomes "Owner".
                if (nlsLabel == null) {
                    nlsLabel = new HardcodedString(simpleName.startsWith("rel_") //$NON-NLS-1$
                            ? simpleName.substring(4) : simpleName);
                }
                // Types whose simple name starts with "rel_" get their label wrapped in the
                // relationship format string; others use the label as is.
                String typeLabel = simpleName.startsWith("rel_") //$NON-NLS-1$
                        ? I18nUtil.FSTR_INPUT_PARAMETER_RELATIONSHIP(nlsLabel).get(i18nCtx) : nlsLabel.get(i18nCtx);
                // Keyed by full type name; a repeated name keeps the last label, and HashMap
                // iteration order is unspecified.
                typeMap.put(key, typeLabel);
            }
        } catch (IRGNConnector.ConnectorException e) {
            // The map collected before the failure is returned, possibly empty.
            Logger.error(e.getMessage(), e);
        }
        return typeMap;
    }

    public List<String> getSelectedValues() {
        // Reads the value afresh and splits on commas, dropping surrounding whitespace, e.g. " A ,
        // B " gives [A, B]; an empty value gives one empty entry, and the list is fixed-size.
        return Arrays.asList(this.getValue().trim().split("\\s*,\\s*"));
    }

    /**
     * Localized headings for the available and selected lists; the user property uses the same
     * keys.
     */
    public String getReferenceValuesLabel() {
        return I18nUtil.STR_INPUT_TYPES_PROP_REFVALUES.get(i18nCtx);
    }

    public String getSelectedValuesLabel() {
        return I18nUtil.STR_INPUT_TYPES_PROP_SELVALUES.get(i18nCtx);
    }
}
