/*
 * Carries UI data for a report parameter whose values are picked from a search. The constructor
 * caps the set of accepted type names and builds the search action as a JavaScript snippet. That
 * snippet loads an input module and displays results for the parameter. Values embedded in the
 * snippet go through escapeJs first.
 */
package com.lanvebex.catrgn.report.modeller.api;

import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;

import java.util.Collections;
import java.util.Set;

/**
 * UI data for custom objects like custom types or custom widget etc. specific to reportvalue
 */
public class PLMUIData extends UIData {

    private static final long serialVersionUID = -1223095738293941307L;

    protected Set<String> acceptedTypeNames;

    public PLMUIData() {
    }

    /**
     * acceptedTypeNames must be non-null because size() is called on it; a set of more than 100
     * names, e.g. 150, is replaced by an empty set, while exactly 100 is kept.
     */
    public PLMUIData(String inputUI, DocumentParameter parameter, Set<String> acceptedTypeNames,
            I18nContext context) {

        this.acceptedTypeNames = acceptedTypeNames.size() > 100 ? Collections.emptySet() : acceptedTypeNames;
        this.searchAction = getSearchAction(inputUI, parameter, context);
    }

    public Set<String> getAcceptedTypeNames() {
        return acceptedTypeNames;
    }

    public void setSearchAction(String searchAction) {
        this.searchAction = searchAction;
    }

    public void setAcceptedTypeNames(Set<String> acceptedTypeNames) {
        this.acceptedTypeNames = acceptedTypeNames;
    }

    /**
     * The type name comes from inputUI, and typeQName comes from the parameter's own type name;
     * the placeholder is the localized label for the given context.
     */
    private String getSearchAction(String inputUI, DocumentParameter parameter, I18nContext i18nContext) {
        String acceptedTypeName = parameter.getTypeName();
        StringBuilder builder = new StringBuilder();
        builder.append("require(['DS/RgnPreviewSearch/InputUI'], function(InputUI) { InputUI.displayResults({");
        builder.append("typeName: '").append(escapeJs(inputUI)).append("',");
        builder.append("typeQName: '").append(escapeJs(acceptedTypeName)).append("',");
        builder.append("inputName: '").append(escapeJs(parameter.getName())).append("',");
        builder.append("placeHolder: '").append(escapeJs(new I18nString("emxRGN.Label.SelectData").get(i18nContext))).append("',");
        // Cardinality is appended unquoted, so it lands in the script as a bare value rather than
        // a string.
        builder.append("cardinality: ").append(parameter.getCardinality());
        builder.append("})})");
        return builder.toString();
    }

    // Escapes a value placed inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // A null value passes through, and StringBuilder.append then writes the four characters
        // null into the script.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again; for example a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

}
