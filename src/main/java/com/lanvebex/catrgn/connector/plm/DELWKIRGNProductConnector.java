/*
 * Adds report methods to product reference and instance types, and runs those methods against PLM
 * objects. fillMethodsOfType registers method descriptors, each tagged with an index taken from
 * METHOD_CALL_NAMES. doInvoke reads the invoked method's kind and compares it with the same
 * indices to choose the handler. initialize must run before any registration, because the NLS
 * lookups read sessionLanguage and the target types come from config. Navigation handlers turn
 * PIDs from index queries into reference objects, path handlers build one object from an
 * instance's entity path, and attribute handlers return strings stored in the object's additional
 * data.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.plm.services.DELWKIRGNIndexQueryServicesExpand;
import com.lanvebex.catrgn.connector.plm.services.DELWKIRGNIndexQueryServicesNav;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.PPRConnectorServices;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.service.PLMIDService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Connector that declares no types or public properties of its own; it only adds and serves
 * methods on "VPMReference" and "rel_VPMInstance".
 */
public final class DELWKIRGNProductConnector extends AbstractPLMConnector {
    private static final XLogger _log = XLoggerFactory.getXLogger(DELWKIRGNProductConnector.class);

    /**
     * These constants are only keys for METHOD_CALL_NAMES and getMethodIndex; the descriptor names
     * given to newMethod are separate literals such as "GetRelationTypeMethod".
     */
    private static final String METHOD_GET_SCOPED_SYSTEMS_OF_RESOURCE   = "GetScopedSystemsOfResource";
    private static final String METHOD_GET_SCOPING_MFGITEMS_OF_PRODUCT  = "GetScopingMfgItemsFromProduct";
    private static final String METHOD_GET_ASSET_STRUCTURE_LINKING_SYS  = "GetAssetStructureLinkingSystems";
    private static final String METHOD_GET_PRODUCT_RGNENTITYPATH        = "GetProductRgnEntityPath";
    private static final String METHOD_GET_RESOURCE_RGNENTITYPATH       = "GetResourceRgnEntityPath";
    private static final String METHOD_GET_RELATION_TYPE                = "GetRelationType";
    private static final String METHOD_GET_QUALIFICATION_STATUS         = "GetQualificationStatus";

    // this list is important to order the methods as they are defined
    private static final List<String> METHOD_CALL_NAMES = Arrays.asList(METHOD_GET_SCOPED_SYSTEMS_OF_RESOURCE,
                                                                        METHOD_GET_SCOPING_MFGITEMS_OF_PRODUCT,
                                                                        METHOD_GET_PRODUCT_RGNENTITYPATH,
                                                                        METHOD_GET_RESOURCE_RGNENTITYPATH,
                                                                        METHOD_GET_RELATION_TYPE,
                                                                        METHOD_GET_QUALIFICATION_STATUS,
                                                                        METHOD_GET_ASSET_STRUCTURE_LINKING_SYS);

    /**
     * Language in which NLS are read
     */
    protected String sessionLanguage;
    /**
     * Read from the request in initialize and used by every getTypeNamed call and every
     * EnoviaObject built here, so it must be set before methods are added or invoked.
     */
    protected ConnectorConfigurationItf config;

    /**
     * Resolves an NLS key in the language captured by initialize, so labels are read in the
     * language of the request that initialized this connector.
     */
    private I18nString _GetNLSValue(final String iNLSstringId) { return PPRConnectorServices.GetNLSValue(context, sessionLanguage, iNLSstringId, ""); }

    /**
     * Contributes no types; fillMethodsOfType only adds methods to types that already exist in the
     * structure.
     */
    public void fillTypes(final RequestNfo reqNfo, final TypeStructure toPopulate) throws IRGNConnector.ConnectorException {
        // nothing to do
    }

    /**
     * The two names are matched differently: "VPMReference" must match exactly, while
     * "rel_VPMInstance" ignores case, so "REL_VPMINSTANCE" gets methods but "vpmreference" does
     * not. Any other type is left unchanged.
     */
    public void fillMethodsOfType(final RequestNfo reqNfo, final Type theType) throws IRGNConnector.ConnectorException {
        if (theType.getSimpleName().equals("VPMReference")) {
            addMethodsForTypeVPLMtypVPMReference(theType);
        } else if (theType.getSimpleName().equalsIgnoreCase("rel_VPMInstance")) {
                addMethodsForTypeVPLMrelVPMInstance(theType);
              }
    }

    /**
     * Captures the session language and the connector configuration once per request; both fields
     * are reused by every later call.
     */
    @Override
    public void initialize(final RequestNfo reqNfo) {
        try {
            // The parent must initialize first, because the handlers rely on the context and
            // request info it sets up.
            super.initialize(reqNfo);
        } catch (IRGNConnector.ConnectorException e) {
            // The checked exception is rethrown unchecked with its message and cause, because this
            // method declares no ConnectorException.
            throw new RuntimeException(e.getMessage(), e);
        }
        sessionLanguage = reqNfo.getLanguage();
        // connector configuration from the request info
        config = reqNfo.getProperty(ConnectorConfigurationItf.class);
        // The assertion is checked only when assertions are enabled; otherwise a missing
        // configuration first shows up as a failure in getTypeNamed.
        assert config != null;
    }

    /**
     * Registers five methods on a reference type. Three navigation methods return configured
     * reference types, and two attribute methods return a standard string. The kind of each method
     * comes from getMethodIndex and not from the order of these calls, so reordering them leaves
     * dispatch unchanged.
     */
    public void addMethodsForTypeVPLMtypVPMReference(final Type iType) throws IRGNConnector.ConnectorException {
        // Navigates to manufacturing items; its descriptor targets the configured
        // "DELFmiFunctionReference" type, and getScopingMfgItemsFromProduct builds its results
        // with that type.
        DataModelFactory.newMethod(iType,
                                   "GetScopingMfgItemsFromProductMethod",
                                   _GetNLSValue("GetScopingMfgItemsFromProductMethodNLS"),
                                   _GetNLSValue("GetScopingMfgItemsFromProductMethodNLS_Desc"),
                                   I18nUtil.STR_NAVIGATION_CATEGORY,
                                   getMethodIndex(METHOD_GET_SCOPING_MFGITEMS_OF_PRODUCT),
                                   2,
                                   config.getTypeNamed("DELFmiFunctionReference", this), this);

        // The scoped-systems method and the asset-structure method below share the
        // "DELLmiProductionSystemReference" target type but run different queries.
        DataModelFactory.newMethod(iType,
                                   "GetScopedSystemsOfResourceMethod",
                                   _GetNLSValue("GetScopedSystemsOfResourceMethodNLS"),
                                   _GetNLSValue("GetScopedSystemsOfResourceMethodNLS_Desc"),
                                   I18nUtil.STR_NAVIGATION_CATEGORY,
                                   getMethodIndex(METHOD_GET_SCOPED_SYSTEMS_OF_RESOURCE),
                                   2,
                                   config.getTypeNamed("DELLmiProductionSystemReference", this),
                                   this);
        // Attribute method answered by getRelationType from data already carried on the object; no
        // server query is made.
        DataModelFactory.newMethod(iType,
                                   "GetRelationTypeMethod",
                                   _GetNLSValue("GetRelationTypeMethodNLS"),
                                   _GetNLSValue("GetRelationTypeMethodNLS_Desc"),
                                   I18nUtil.STR_ATTRIBUTE_CATEGORY,
                                   getMethodIndex(METHOD_GET_RELATION_TYPE),
                                   0,
                                   Util.STANDARD_STRING, this);
        DataModelFactory.newMethod(iType,
                                   "GetQualificationStatusMethod",
                                   _GetNLSValue("GetQualificationStatusMethodNLS"),
                                   _GetNLSValue("GetQualificationStatusMethodNLS_Desc"),
                                   I18nUtil.STR_ATTRIBUTE_CATEGORY,
                                   getMethodIndex(METHOD_GET_QUALIFICATION_STATUS),
                                   0,
                                   Util.STANDARD_STRING, this);
        // Added last here, but its kind is index 6, the last entry of METHOD_CALL_NAMES.
        DataModelFactory.newMethod(iType,
                                   "GetAssetStructureLinkingSystemsMethod",
                                   _GetNLSValue("GetAssetStructureLinkingSystemsMethodNLS"),
                                   _GetNLSValue("GetAssetStructureLinkingSystemsMethodNLS_Desc"),
                                   I18nUtil.STR_NAVIGATION_CATEGORY,
                                   getMethodIndex(METHOD_GET_ASSET_STRUCTURE_LINKING_SYS),
                                   2,
                                   config.getTypeNamed("DELLmiProductionSystemReference", this),
                                   this);
    }

    /**
     * Registers the two entity-path methods on the instance relation type. Both run the same path
     * lookup and differ only in the configured return type named here.
     */
    public void addMethodsForTypeVPLMrelVPMInstance(final Type iType) throws IRGNConnector.ConnectorException {
        DataModelFactory.newMethod(iType,
                                   "GetProductRgnEntityPathMethod",
                                   _GetNLSValue("GetProductRgnEntityPathMethodNLS"),
                                   _GetNLSValue("GetProductRgnEntityPathMethodNLS_Desc"),
                                   I18nUtil.STR_NAVIGATION_CATEGORY,
                                   getMethodIndex(METHOD_GET_PRODUCT_RGNENTITYPATH),
                                   0,
                                   config.getTypeNamed("RGNProductEntityPathType", this), this);
        DataModelFactory.newMethod(iType,
                                   "GetResourceRgnEntityPathMethod",
                                   _GetNLSValue("GetResourceRgnEntityPathMethodNLS"),
                                   _GetNLSValue("GetResourceRgnEntityPathMethodNLS_Desc"),
                                   I18nUtil.STR_NAVIGATION_CATEGORY,
                                   getMethodIndex(METHOD_GET_RESOURCE_RGNENTITYPATH),
                                   0,
                                   config.getTypeNamed("RGNResourceEntityPathType", this), this);
    }

    /**
     * Dispatches on the kind stored in the called method, which is the METHOD_CALL_NAMES index
     * assigned when its descriptor was created.
     */
    public Object doInvoke(final EnoviaObject iEnoviaObject, final Method iCalledMethod, final Object... parameters) throws IRGNConnector.ConnectorException {
        try {
            // With the list in its current order, for example, kind 4 matches
            // METHOD_GET_RELATION_TYPE, and kind 6 matches METHOD_GET_ASSET_STRUCTURE_LINKING_SYS.
            final int methodIndex = iCalledMethod.getKind();
            _log.debug("[DELWKIRGNProductConnector::doInvoke] methodIndex - " + methodIndex);

            if(methodIndex==getMethodIndex(METHOD_GET_SCOPED_SYSTEMS_OF_RESOURCE))
                return getScopedSystemsOfResource(iEnoviaObject,iCalledMethod,parameters);
            else if(methodIndex==getMethodIndex(METHOD_GET_SCOPING_MFGITEMS_OF_PRODUCT))
                    return getScopingMfgItemsFromProduct(iEnoviaObject,iCalledMethod,parameters);
            else if(methodIndex==getMethodIndex(METHOD_GET_PRODUCT_RGNENTITYPATH))
                    return getProductRgnEntityPath(iEnoviaObject,iCalledMethod,parameters);
            else if(methodIndex==getMethodIndex(METHOD_GET_RESOURCE_RGNENTITYPATH))
                    return getResourceRgnEntityPath(iEnoviaObject,iCalledMethod,parameters);
            else if(methodIndex==getMethodIndex(METHOD_GET_RELATION_TYPE))
                    return getRelationType(iEnoviaObject, iCalledMethod,parameters);
            else if (methodIndex==getMethodIndex(METHOD_GET_QUALIFICATION_STATUS))
                    return getQualificationStatus(iEnoviaObject, iCalledMethod,parameters);
            else if (methodIndex == getMethodIndex(METHOD_GET_ASSET_STRUCTURE_LINKING_SYS))
                    return getAssetStructureLinkingSystems(iEnoviaObject, iCalledMethod, parameters);
            else
                throw new IRGNConnector.ConnectorException("[DELWKIRGNProductConnector::doInvoke] Unknown Method Kind: " + iCalledMethod.toString());
        } catch (Exception e) {
            // Every failure lands here, including the unknown-kind exception thrown above, so
            // callers always receive the generic "Failed to invoke" message.
            _log.debug("[DELWKIRGNProductConnector::doInvoke] Error invoking method");
            // The stack trace is printed to standard error, and the rethrown exception carries
            // only the method's text and no cause.
            e.printStackTrace();
            throw new IRGNConnector.ConnectorException("[DELWKIRGNProductConnector::doInvoke] Failed to invoke: " + iCalledMethod.toString());
        }
    }

    /**
     * Turns a method constant into its position in METHOD_CALL_NAMES. Registration and dispatch
     * both call this, so they stay in step when the list is reordered. A name that is not in the
     * list raises a ConnectorException instead of returning -1.
     */
    private int getMethodIndex(String iMethodName) throws IRGNConnector.ConnectorException {
        _log.debug("[DELWKIRGNProductConnector::getMethodIndex] iMethodName - " + iMethodName);

        // indexOf compares strings with equals, so the result is the first matching position; for
        // example, METHOD_GET_RELATION_TYPE gives 4.
        final int aMethodIndex = METHOD_CALL_NAMES.indexOf(iMethodName);
        if (aMethodIndex < 0) {
            throw new IRGNConnector.ConnectorException(String.format("No such method %s in connector %s", iMethodName, this.getClass().getName()));
        }

        _log.debug("[DELWKIRGNProductConnector::getMethodIndex] index - " + aMethodIndex);
        return aMethodIndex;
    }

    /**
     * get Scoped Systems Of Resource
     * @param iEnoviaObject instance of EnoviaObject
     * @param iCalledMethod instance of Method
     * @param parameters variable arguments for additional data
     * @return List of EnoviaObject
     * @throws Exception the exception
     */
    public List<EnoviaObject> getScopedSystemsOfResource(EnoviaObject iEnoviaObject, Method iCalledMethod, Object... parameters) throws Exception {
        // Never null: when the query returns null or no PIDs, an empty list is returned.
        List<EnoviaObject> aScopedSysResults = new ArrayList<>();

        // The single discipline filter limits the scope expansion to links of that discipline.
        List<String> aFilters = Arrays.asList("DELSysSpecificationLinksDiscipline");
        // The object's reference identifier is converted to a PLMID and then to its PID, which is
        // the key the scope expansion expects.
        List<String> aScopedSysTargetPidList = DELWKIRGNIndexQueryServicesExpand.LaunchScopeExpand(PLMIDService.convertToPLMID(iEnoviaObject.getPLMxReference(context).getPLMIdentifier()).getPid(),
                                                                                                   aFilters,
                                                                                                   this.context);

        if (null != aScopedSysTargetPidList && !aScopedSysTargetPidList.isEmpty()) {
            for (String aScopedSysTargetPid :aScopedSysTargetPidList) {
                // Each returned PID is turned back into a PLMID, and the PLMID supplies the
                // display name.
                String aScopedSysTargetPlmId = PLMConnectorServices.getPLMID(context, aScopedSysTargetPid, false);
                String aScopedSysTargetObjName = PLMConnectorServices.getNameFromPLMID(this.context,aScopedSysTargetPlmId);

                // create the appropriate EnoviaObject
                EnoviaObject aScopedSystem = EnoviaObject.newReferenceObject(iCalledMethod.getType(), aScopedSysTargetPlmId, aScopedSysTargetObjName, config, this);
                aScopedSysResults.add(aScopedSystem);

            }
        }

        return aScopedSysResults;
    }

    /**
     * get the Scoping Mfg Items from Product
     * @param iEnoviaObject instance of EnoviaObject
     * @param iCalledMethod instance of Method
     * @param parameters variable arguments for additional data
     * @return List of EnoviaObject
     * @throws Exception the exception
     */
    public List<EnoviaObject> getScopingMfgItemsFromProduct(EnoviaObject iEnoviaObject, Method iCalledMethod, Object... parameters) throws Exception {
        // Same PID-to-object pipeline as getScopedSystemsOfResource, but the PIDs come from a
        // scoping-connection navigation with no filter.
        List<EnoviaObject> aScopingMfgItems = new ArrayList<>();

        List<String> aScopingMfgItemsPidList = DELWKIRGNIndexQueryServicesNav.ScopingConnectionNav( PLMIDService.convertToPLMID(iEnoviaObject.getPLMxReference(context).getPLMIdentifier()).getPid(),this.context);
        if (null != aScopingMfgItemsPidList && !aScopingMfgItemsPidList.isEmpty()) {
            for (String aMfgItem :aScopingMfgItemsPidList) {
                String aMfgItemPlmId = PLMConnectorServices.getPLMID(context, aMfgItem, false);
                String aMfgItemObjName = PLMConnectorServices.getNameFromPLMID(this.context,aMfgItemPlmId);

                // A fresh reference object is built for each PID; duplicate PIDs in the query
                // result produce duplicate entries.
                EnoviaObject aMfgFunRef = EnoviaObject.newReferenceObject(iCalledMethod.getType(), aMfgItemPlmId, aMfgItemObjName, config, this);
                aScopingMfgItems.add(aMfgFunRef);

            }
        }

        return aScopingMfgItems;
    }

    /**
     * get the Asset Structure Linking Systems
     * @param iEnoviaObject instance of EnoviaObject
     * @param iCalledMethod instance of Method
     * @param parameters variable arguments for additional data
     * @return List of EnoviaObject
     * @throws Exception the exception
     */
    public List<EnoviaObject> getAssetStructureLinkingSystems(EnoviaObject iEnoviaObject, Method iCalledMethod, Object... parameters) throws Exception {
        _log.debug("[DELWKIRGNProductConnector::getAssetStructureLinkingSystems] -->");
        List<EnoviaObject> aAssetStructSystems = new ArrayList<>();

        // Unlike the other two navigations, this one starts from the physical ID read by
        // PLMIDAnalyser, and it passes fixed navigation arguments to NavigatePID.
        List<String> aScopingMfgItemsPidList = DELWKIRGNIndexQueryServicesNav.NavigatePID(PLMIDAnalyser.getPhysicalID(iEnoviaObject.getPLMxReference(context).getPLMIdentifier()), "486", "navigate_from_sr","Connection",this.context);
        _log.debug("[DELWKIRGNProductConnector::getAssetStructureLinkingSystems] Retrieved List of Asset Structure linking System PIDs");
        if (null != aScopingMfgItemsPidList && !aScopingMfgItemsPidList.isEmpty()) {
            for (String aSysPID :aScopingMfgItemsPidList) {
                _log.debug("[DELWKIRGNProductConnector::getAssetStructureLinkingSystems] PID: " + aSysPID);
                String aMfgItemPlmId = PLMConnectorServices.getPLMID(context, aSysPID, false);
                String aMfgItemObjName = PLMConnectorServices.getNameFromPLMID(this.context,aMfgItemPlmId);

                EnoviaObject aMfgFunRef = EnoviaObject.newReferenceObject(iCalledMethod.getType(), aMfgItemPlmId, aMfgItemObjName, config, this);
                // Only this navigation skips a null object instead of adding it, so the list can
                // be shorter than the PID list.
                if (null != aMfgFunRef) {
                    aAssetStructSystems.add(aMfgFunRef);
                    _log.debug("[DELWKIRGNProductConnector::getAssetStructureLinkingSystems] EnoviaObject created");
                }
            }
        }
        _log.debug("[DELWKIRGNProductConnector::getAssetStructureLinkingSystems] <--");
        return aAssetStructSystems;
    }

    /**
     * get the Product RGN Entity Path from VPMInstance
     * @param iEnoviaObject instance of EnoviaObject
     * @param iCalledMethod instance of Method
     * @param parameters variable arguments for additional data
     * @return EnoviaObject
     * @throws Exception the exception
     */
    public EnoviaObject getProductRgnEntityPath(EnoviaObject iEnoviaObject, Method iCalledMethod, Object...parameters) throws Exception {
        // Returns null, not an empty value, when the object is null or its entity path is missing
        // or empty.
        EnoviaObject out = null;

         if(null!=iEnoviaObject) {
            // The entity path is the chain of reference and instance entities that leads to this
            // instance; it is read through the connector's context.
            PLMxRefInstanceEntity[] entityPath = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iEnoviaObject, this.context);
            if((null!=entityPath)&&(entityPath.length>0))
                out=PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath(entityPath,
                                                                              iCalledMethod.getType(),
                                                                              false,
                                                                              this.context,
                                                                              this, this.config,this.reqInfo);
        }
        return out;
    }

    /**
     * get the Resource RGN Entity Path from VPMInstance
     * @param iEnoviaObject instance of EnoviaObject
     * @param iCalledMethod instance of Method
     * @param parameters variable arguments for additional data
     * @return EnoviaObject
     * @throws Exception the exception
     */
    public EnoviaObject getResourceRgnEntityPath(EnoviaObject iEnoviaObject, Method iCalledMethod, Object...parameters) throws Exception {
        // Identical to getProductRgnEntityPath; only the return type carried by iCalledMethod
        // makes the result a resource path rather than a product path.
        EnoviaObject out = null;

        if(null!=iEnoviaObject) {
            PLMxRefInstanceEntity[] entityPath = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iEnoviaObject, this.context);
            if((null!=entityPath)&&(entityPath.length>0))
                out=PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath(entityPath,
                                                                              iCalledMethod.getType(),
                                                                              false,
                                                                              this.context,
                                                                              this, this.config,this.reqInfo);
        }
        return out;
    }

    /**
     * get the Relation Type from VPMInstance
     * @param iEnoviaObject instance of EnoviaObject
     * @param iCalledMethod instance of Method
     * @param parameters variable arguments for additional data
     * @return String
     * @throws Exception the exception
     */
    public String getRelationType(EnoviaObject iEnoviaObject, Method iCalledMethod, Object... parameters) throws Exception {
        _log.debug("[DELWKIRGNProductConnector::getRelationType] -->");
        // The value must already be stored in the object's additional data under "Relation_Type".
        // If it is absent, equals throws, and doInvoke reports that as a failed invocation.
        String sRelationType = (String) iEnoviaObject.getAdditionalData("Relation_Type");
        // Only the two substitute codes are reworded for display: "ReferenceSubstitute" becomes
        // "Reference Substitute", and any other value is returned unchanged.
        if (sRelationType.equals("ReferenceSubstitute"))
            sRelationType = "Reference Substitute";
        else if (sRelationType.equals("InstanceSubstitute"))
            sRelationType = "Instance Substitute";

        _log.debug("[DELWKIRGNProductConnector::getRelationType] <-- sRelationType " + sRelationType);
        return sRelationType;
    }

    /**
     * get the Qualification Status from VPMInstance
     * @param iEnoviaObject instance of EnoviaObject
     * @param iCalledMethod instance of Method
     * @param parameters variable arguments for additional data
     * @return String
     * @throws Exception the exception
     */
    public String getQualificationStatus(EnoviaObject iEnoviaObject, Method iCalledMethod, Object... parameters) throws Exception {
        _log.debug("[DELWKIRGNProductConnector::getQualificationStatus] -->");
        // Returned exactly as stored under "Qualification_Status", so a missing entry gives null
        // rather than an error.
        String sQualificationStatus = (String) iEnoviaObject.getAdditionalData("Qualification_Status");

        _log.debug("[DELWKIRGNProductConnector::getQualificationStatus] <-- sQualificationStatus " + sQualificationStatus);
        return sQualificationStatus;
    }


    /**
     * No per-report state is kept, so nothing needs releasing after generation.
     */
    public void afterReportGeneration() throws IRGNConnector.ConnectorException {
        // nothing to do
    }

    /**
     * Fixed label, not read from NLS, so it does not follow the session language.
     */
    public String getLabel() {
        return "WKI - RGN Product Connector";
    }

    /**
     * Exposes no configurable properties, whatever the request.
     */
    public Collection<PublicProperty> getPublicProperties(final RequestNfo reqNfo) {
        return Collections.emptyList();
    }
}
