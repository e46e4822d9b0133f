/*
 * Adds fluidic report methods to PLM types that describe piping and instrumentation line
 * instances, parts and pipes. fillMethodsOfType applies basicFillMethodsOfType to a type and to
 * each of its supertypes. basicFillMethodsOfType matches simple names against the constants below
 * and attaches two methods to line types or two to part and pipe types. A method is created only
 * when its result type resolves in the data model. Each method's name, help and category text come
 * from a resource bundle in the request's language.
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
import java.util.Collections;
import java.util.List;

@SuppressWarnings("nls")
public class FluidicConnector extends FluidicConnectorInvocation {

    /**
     * Simple type names: the first four are compared with the requested type, and the last three
     * are looked up as result types for the added methods.
     */
    public static final String VPLMTYP_PIPING_LINE_INST        = "rel_Piping_Line_Inst";
    public static final String VPLMTYP_ICLOOP_LINE_INST        = "rel_ICLoop_Line_Inst";
    public static final String VPLMTYP_PIPING_PART_INST        = "rel_Piping_Logical_Part_Inst";
    public static final String VPLMTYP_PIPING_PIPE_INST        = "rel_Piping_Logical_Pipe_Inst";
    public static final String VPLMTYP_PIPING_ENTITY_INST      = "rel_Piping_Logical_Instance_Entity";
    public static final String VPLMTYP_INSTANCE                = "rel_RFLVPMLogicalInstance";
    public static final String VPLMTYP_CONNEXION               = "Piping_Line_Cnx";

    /**
     * Contributes no types; this connector only adds methods to types that other code has already
     * registered.
     */
    @Override
    public void fillTypes(RequestNfo requestInfo, TypeStructure typeStructure) throws IRGNConnector.ConnectorException {

    }

    @Override
    public void fillMethodsOfType(RequestNfo requestInfo, Type type) throws IRGNConnector.ConnectorException {
        // Runs on the type itself first, then on its supertypes, so a subtype inherits the fluidic
        // methods. For example, a type whose supertype is rel_Piping_Line_Inst receives
        // LineGetPipingList and LineFromTOList.
        basicFillMethodsOfType(type);
        // The double cast turns the raw supertype list into a typed list without a compile error.
        // The cast is unchecked, so an element that is not a Type fails only when it is read.
        for (Type eachSuperType  : (List<Type>) (List) type.getSupertypes()) {
            basicFillMethodsOfType(eachSuperType);
        }
    }

    /**
     * Uses the reqInfo field inherited from the superclass, not the requestInfo argument of
     * fillMethodsOfType, for the type lookups.
     */
    public void basicFillMethodsOfType(Type type) throws IRGNConnector.ConnectorException {

        // The comparison is exact and case-sensitive. The two name groups do not overlap, so a
        // given type matches at most one branch.
        if (type.getSimpleName().equals(VPLMTYP_PIPING_LINE_INST) || type.getSimpleName().equals(VPLMTYP_ICLOOP_LINE_INST)){
            addMethodsForLineIDType(reqInfo, type);
        }
        if (type.getSimpleName().equals(VPLMTYP_PIPING_PART_INST) || type.getSimpleName().equals(VPLMTYP_PIPING_PIPE_INST)){
            addMethodsForPartAndPipeType(reqInfo, type);
        }
    }

    /**
     * Add methods on Line ID types
     */
    private void addMethodsForLineIDType(RequestNfo requestInfo, Type lineIDType) throws IRGNConnector.ConnectorException {

        // A null result means the entity type is absent from the data model, and LineGetPipingList
        // is then skipped rather than created with no result type.
        Type getPipingList = DataModelServices.getPLMTypeNamed(requestInfo, VPLMTYP_PIPING_ENTITY_INST);
        if (getPipingList != null) {
            // The name, help and category strings come from the same bundle and locale, so all
            // three are in the request's language. The context used here is inherited.
            DataModelFactory.newMethod(lineIDType, "LineGetPipingList", //$NON-NLS-1$
                    EnoviaResourceBundle.getProperty(context,"emxRGNPipingHvacStringResource", i18nNow.getLocale(requestInfo.getLanguage()),"Method.FluidicHvac.GetMemberList"), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    EnoviaResourceBundle.getProperty(context,"emxRGNPipingHvacStringResource", i18nNow.getLocale(requestInfo.getLanguage()),"Method.FluidicHvac.GetMemberList.Help"), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    EnoviaResourceBundle.getProperty(context,"emxRGNPipingHvacStringResource", i18nNow.getLocale(requestInfo.getLanguage()),"Category.Fluidic"), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    1,
                    2,
                    getPipingList,
                    this);
        }

        // The from/to method returns the generic logical instance type, unlike the piping list,
        // which returns the entity instance type.
        Type getFromToList = DataModelServices.getPLMTypeNamed(requestInfo, VPLMTYP_INSTANCE);
        if (getFromToList != null) {
            DataModelFactory.newMethod(lineIDType, "LineFromTOList", //$NON-NLS-1$
                    EnoviaResourceBundle.getProperty(context,"emxRGNPipingHvacStringResource", i18nNow.getLocale(requestInfo.getLanguage()),"Method.FluidicHvac.GetFromToList"), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    EnoviaResourceBundle.getProperty(context,"emxRGNPipingHvacStringResource", i18nNow.getLocale(requestInfo.getLanguage()),"Method.FluidicHvac.GetFromToList.Help"), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    EnoviaResourceBundle.getProperty(context,"emxRGNPipingHvacStringResource", i18nNow.getLocale(requestInfo.getLanguage()),"Category.Fluidic"), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    3,
                    2,
                    getFromToList,
                    this);
        }

    }
    /**
     * Add methods on Part and Pipe types
     */
    private void addMethodsForPartAndPipeType(RequestNfo requestInfo, Type partType) throws IRGNConnector.ConnectorException {
        // Looks up the same entity instance type as the line piping list, here as the result of
        // the part or pipe line lookup.
        Type getLineList = DataModelServices.getPLMTypeNamed(requestInfo, VPLMTYP_PIPING_ENTITY_INST);
        if (getLineList != null) {
            DataModelFactory.newMethod(partType, "PipeOrPartGetLineID", //$NON-NLS-1$
                    EnoviaResourceBundle.getProperty(context,"emxRGNPipingHvacStringResource", i18nNow.getLocale(requestInfo.getLanguage()),"Method.FluidicHvac.GetLineID"), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    EnoviaResourceBundle.getProperty(context,"emxRGNPipingHvacStringResource", i18nNow.getLocale(requestInfo.getLanguage()),"Method.FluidicHvac.GetLineID.Help"), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    EnoviaResourceBundle.getProperty(context,"emxRGNPipingHvacStringResource", i18nNow.getLocale(requestInfo.getLanguage()),"Category.Fluidic"), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    0,
                    2,
                    getLineList,
                    this);
        }

        // Unlike the other looked-up names, this one has no rel_ prefix. It is looked up exactly
        // as written.
        Type getConnexionList = DataModelServices.getPLMTypeNamed(requestInfo, VPLMTYP_CONNEXION);
        if (getConnexionList != null) {
            DataModelFactory.newMethod(partType, "GetConnexionList", //$NON-NLS-1$
                    EnoviaResourceBundle.getProperty(context,"emxRGNPipingHvacStringResource", i18nNow.getLocale(requestInfo.getLanguage()),"Method.FluidicHvac.GetConnexionList"), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    EnoviaResourceBundle.getProperty(context,"emxRGNPipingHvacStringResource", i18nNow.getLocale(requestInfo.getLanguage()),"Method.FluidicHvac.GetConnexionList.Help"), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    EnoviaResourceBundle.getProperty(context,"emxRGNPipingHvacStringResource", i18nNow.getLocale(requestInfo.getLanguage()),"Category.Fluidic"), //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    2,
                    2,
                    getConnexionList,
                    this);
        }

    }

    // Does nothing
    @Override
    public void afterReportGeneration() throws IRGNConnector.ConnectorException {

    }

    @Override
    public String getLabel(){
        // A fixed string that is not localized, unlike the method labels above.
        return "Schematic Connector";
    }

    @Override
    public Collection<PublicProperty> getPublicProperties(RequestNfo requestInfo) {
        // Returns an immutable empty list, so callers must not add properties to it.
        return Collections.emptyList();
    }


}
