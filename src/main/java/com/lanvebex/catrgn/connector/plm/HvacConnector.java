/*
 * Adds HVAC-specific report methods to PLM data model types when the report engine asks for a
 * type's methods. fillMethodsOfType passes the requested type and then each of its supertypes to
 * FillMethodsOfType, which picks a builder by the type's simple name: one builder for the line
 * instance, another for part and duct instances. Each builder looks up a target type by name and
 * registers a method only if that lookup succeeds, with a label, help text and category read from
 * the emxRGNPipingHvacStringResource bundle in the request's language. The builders use the
 * inherited reqInfo and context rather than the reqInfo argument, so those must be set before
 * methods are filled.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.i18nNow;

import java.util.Collection;
import java.util.List;

/**
 * This class manage HVAC connector type
 *
 */

public class HvacConnector extends FluidicConnectorInvocation {
    // Reference to VPLM type names
    public static final String VPLMTYP_HVAV_LINE_INST = "rel_HVAC_Line_Inst"; ///< HVAC Line instance
    public static final String VPLMTYP_HVAV_PART_INST = "rel_HVAC_Logical_Part_Inst"; ///< HVAC Part instance
    public static final String VPLMTYP_HVAV_DUCT_INST = "rel_HVAC_Logical_Duct_Inst"; ///< HVAC Duct instance
    /**
     * Target type for both LineGetPipingList and PipeOrPartGetLineID; if it is not in the data
     * model, neither method is registered.
     */
    public static final String VPLMTYP_HVAV_ENTITY_INST = "rel_HVAC_Logical_Instance_Entity"; ///< HVAC entity instance
    /**
     * Target type for LineFromTOList on line instances.
     */
    public static final String VPLMTYP_INSTANCE = "rel_RFLVPMLogicalInstance"; ///< Instance
    /**
     * Target type for GetConnexionList on part and duct instances.
     */
    public static final String VPLMTYP_CONNEXION = "HVAC_Line_Cnx"; ///< Connections

    /**
     * Adds no types of its own; it only adds methods to existing ones.
     */
    @Override
    public void fillTypes(RequestNfo reqInfo, TypeStructure typeStructure) throws IRGNConnector.ConnectorException {

    }

    @Override
    public void fillMethodsOfType(RequestNfo reqInfo, Type type) throws IRGNConnector.ConnectorException {

        /* Add methods for the type itself and for each of its supertypes */
        FillMethodsOfType(type);

        // Each supertype gets the methods added to the supertype object itself, so a supertype
        // named like the line, part or duct instance gains the HVAC methods even when the
        // requested type has a different name.
        for (Type subType : (List<Type>) (List) type.getSupertypes()) {
            FillMethodsOfType(subType);
        }
    }

    /**
     * Method call to fill each type
     * @param type type to fill with methods
     */
    public void FillMethodsOfType( Type type) throws IRGNConnector.ConnectorException {
        /* Add specific Flow method for each flow subType */
        if (type.getSimpleName().equals(VPLMTYP_HVAV_LINE_INST))
            addMethodsForLineIDType(reqInfo, type);

        // Part and duct instances get the same pair of methods; the name checks cannot both match,
        // so a type gets at most one set.
        if (type.getSimpleName().equals(VPLMTYP_HVAV_PART_INST)
                || type.getSimpleName().equals(VPLMTYP_HVAV_DUCT_INST))
            addMethodsForPartAndDuctType(reqInfo, type);

    }

    /**
     * Init specifics methods for VPLMTYP_HVAV_LINE_INST type
     * @param reqInfo request information
     * @param type type to fill
     */
    private void addMethodsForLineIDType(RequestNfo reqInfo, Type type) throws  IRGNConnector.ConnectorException {
        // A null result means the type is not in the data model; the method is then skipped
        // without any error.
        Type targetType = DataModelServices.getPLMTypeNamed(reqInfo, VPLMTYP_HVAV_ENTITY_INST);

        if (targetType != null) {
            // The four registrations pass integers 1 here, 3, 0 and 2 in that position, and 2 in
            // the next one; all use this connector as the handler, and all three strings come from
            // the same bundle with the locale derived from the request language.
            DataModelFactory.newMethod(type, "LineGetPipingList",
                    EnoviaResourceBundle.getProperty(context,
                            "emxRGNPipingHvacStringResource",
                            i18nNow.getLocale(reqInfo.getLanguage()), "Method.FluidicHvac.GetMemberList"),
                    EnoviaResourceBundle.getProperty(context,
                            "emxRGNPipingHvacStringResource",
                            i18nNow.getLocale(reqInfo.getLanguage()), "Method.FluidicHvac.GetMemberList.Help"),
                    EnoviaResourceBundle.getProperty(context, "emxRGNPipingHvacStringResource",
                            i18nNow.getLocale(reqInfo.getLanguage()),
                            "Category.Hvac"), 1, 2, targetType, this);
        }
        // Reuses targetType for a separate lookup, so LineFromTOList is registered even if the
        // entity type was missing.
        targetType = DataModelServices.getPLMTypeNamed(reqInfo, VPLMTYP_INSTANCE);
        if (targetType != null) {
            DataModelFactory.newMethod(type, "LineFromTOList",
                    EnoviaResourceBundle.getProperty(context,
                            "emxRGNPipingHvacStringResource",
                            i18nNow.getLocale(reqInfo.getLanguage()), "Method.FluidicHvac.GetFromToList"),
                    EnoviaResourceBundle.getProperty(context,
                            "emxRGNPipingHvacStringResource",
                            i18nNow.getLocale(reqInfo.getLanguage()), "Method.FluidicHvac.GetFromToList.Help"),
                    EnoviaResourceBundle.getProperty(context, "emxRGNPipingHvacStringResource",
                            i18nNow.getLocale(reqInfo.getLanguage()),
                            "Category.Hvac"), 3, 2, targetType, this);
        }

    }

    /**
     * Init specifics methods for VPLMTYP_HVAV_PART_INST and VPLMTYP_HVAV_DUCT_INST types
     * @param reqInfo request information
     * @param type type to fill
     */
    private void addMethodsForPartAndDuctType(RequestNfo reqInfo, Type type) throws  IRGNConnector.ConnectorException {
        // Same entity target type as the line builder, but here it backs PipeOrPartGetLineID.
        Type targetType = DataModelServices.getPLMTypeNamed(reqInfo, VPLMTYP_HVAV_ENTITY_INST);

        if (targetType != null) {
            DataModelFactory.newMethod(type, "PipeOrPartGetLineID",
                    EnoviaResourceBundle.getProperty(context,
                            "emxRGNPipingHvacStringResource",
                            i18nNow.getLocale(reqInfo.getLanguage()), "Method.FluidicHvac.GetLineID"),
                    EnoviaResourceBundle.getProperty(context,
                            "emxRGNPipingHvacStringResource",
                            i18nNow.getLocale(reqInfo.getLanguage()), "Method.FluidicHvac.GetLineID.Help"),
                    EnoviaResourceBundle.getProperty(context, "emxRGNPipingHvacStringResource",
                            i18nNow.getLocale(reqInfo.getLanguage()),
                            "Category.Hvac"), 0, 2, targetType, this);
        }
        // Independent of the previous lookup: a missing entity type does not stop
        // GetConnexionList.
        targetType = DataModelServices.getPLMTypeNamed(reqInfo, VPLMTYP_CONNEXION);
        if (targetType != null) {
            DataModelFactory.newMethod(type, "GetConnexionList",
                    EnoviaResourceBundle.getProperty(context,
                            "emxRGNPipingHvacStringResource",
                            i18nNow.getLocale(reqInfo.getLanguage()), "Method.FluidicHvac.GetConnexionList"),
                    EnoviaResourceBundle.getProperty(context,
                            "emxRGNPipingHvacStringResource",
                            i18nNow.getLocale(reqInfo.getLanguage()), "Method.FluidicHvac.GetConnexionList.Help"),
                    EnoviaResourceBundle.getProperty(context, "emxRGNPipingHvacStringResource",
                            i18nNow.getLocale(reqInfo.getLanguage()),
                            "Category.Hvac"), 2, 2, targetType, this);
        }

    }


    /**
     * No cleanup is needed, since this connector keeps no per-report state of its own.
     */
    @Override
    public void afterReportGeneration() throws IRGNConnector.ConnectorException {

    }

    @Override
    public String getLabel() {
        return "Schematic Connector";
    }

    @Override
    public Collection<PublicProperty> getPublicProperties(RequestNfo reqInfo) {
        // Returns null rather than an empty collection, so callers must check for null before
        // iterating.
        return null;
    }
}
