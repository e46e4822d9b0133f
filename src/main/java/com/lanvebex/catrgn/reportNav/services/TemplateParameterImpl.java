/*
 * Builds a report template parameter from a JSON description and exposes its fields read-only.
 * Missing keys fall back to defaults, the display label falls back to the title or the name, and
 * the type is split into a qualified form and a simple form. The constructor throws
 * ReportServiceException when either type form ends up empty.
 */
package com.lanvebex.catrgn.reportNav.services;

import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;

import jakarta.json.JsonObject;

class TemplateParameterImpl implements CATRgnIReportTemplate.TemplateParameter
{

    private String name;
    private String title;
    private String display;
    private int cardinality;
    private boolean isPLM;
    private boolean isRelationship;

    private String typeName;
    private String typeQualifiedName;

    TemplateParameterImpl(JsonObject input) throws ReportServiceException {

        name = input.getString("name", "");
        isRelationship = input.getBoolean("isRelationship", false);
        // Read from the key isPLMObject and true when that key is absent.
        isPLM = input.getBoolean("isPLMObject", true);

        title = input.getString("title", "");
        // An absent display uses the title, or the name when the title is empty. A display that is
        // present but empty stays empty.
        display = input.getString("display", title.isEmpty() ? name : title);

        cardinality = input.getInt("cardinality", 0);

        String type = input.getString("type", "");
        String qualified = input.getString("typeQualifiedName", "");

        // With no qualified name given, a type that differs from its own simple name is taken as
        // the qualified form, and the simple name is derived from it. If the type already equals
        // its simple name and no qualified name is given, typeQualifiedName stays empty and the
        // check below throws.
        if (qualified.isEmpty() && isQualified(type)) {
            typeQualifiedName = type;
            typeName = Util.getSimpleName(type);
        } else {
            typeQualifiedName = qualified;
            typeName = type;
        }

        if (nullOrEmpty(typeName) || nullOrEmpty(typeQualifiedName))
            throw new ReportServiceException("No type found in ReportInputInformation");
    }

    private boolean isQualified(String type) {
        return !type.equals(Util.getSimpleName(type));
    }

    private boolean nullOrEmpty(String x) {
        return x == null || x.isEmpty();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDisplay() {
        return display;
    }

    /**
     * Returns the qualified form, while getTypeSimpleName returns the short one.
     */
    @Override
    public String getTypeName() {
        return typeQualifiedName;
    }

    @Override
    public String getTypeSimpleName() {
        return typeName;
    }

    @Override
    public boolean isRelationship() {
        return isRelationship;
    }

    @Override
    public boolean isPLMObject() {
        return isPLM;
    }

    @Override
    public int getCardinality() {
        return cardinality;
    }

}
