/*
 * Registers navigation methods on two PLM report types and answers calls to them by querying the
 * PLM index services. fillMethodsOfType picks a registration routine by the type's simple name,
 * and that routine creates each method through DataModelFactory.newMethod with a kind equal to a
 * name's position in METHOD_CALL_NAMES. doInvoke later reads that kind back from the Method and
 * routes to the matching navigation routine. initialize must run before registration, because it
 * sets the session language used for labels and the configuration used to resolve requirement and
 * entity-path return types. Most navigation routines turn physical IDs returned by the query
 * services into EnoviaObject references typed with the invoked Method's return type.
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
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Fields such as context and reqInfo are used here without being declared, so they come from
 * AbstractPLMConnector.
 */
public final class DELWKIRGNProcessConnector extends AbstractPLMConnector{
	private static final XLogger _log = XLoggerFactory.getXLogger(DELWKIRGNProcessConnector.class);

	/**
	 * These strings are only lookup keys into METHOD_CALL_NAMES; the names shown in reports are
	 * the separate "...Method" strings passed to newMethod.
	 */
	static final private String METHOD_GET_SUB_FPROCESS = "GetSubFProcess";
	static final private String METHOD_GET_SCOPED_PRODUCTS_OF_MFG_ITEM = "GetScopedProductsOfMfgItem";
	static final private String METHOD_GET_SCOPING_SYSTEMS_FROM_MFG_ITEM = "GetScopingSystemsFromMfgItem";
	static final private String METHOD_GET_RESULTING_PRODUCT = "GetResultingProduct";
	static final private String METHOD_GET_MFG_ITEM_RGNENTITYPATH = "GetMfgItemRgnEntityPath";
	static final private String METHOD_GET_REQUIREMENT_FROM_MFG_ITEM = "GetRequirementFromMfgItem";
	static final private String METHOD_GET_REQSPEC_FROM_MFG_ITEM = "GetReqSpecFromMfgItem";

	/**
	 * The position in this list is the method kind: GetSubFProcess is 0, GetResultingProduct is 3
	 * and GetReqSpecFromMfgItem is 6. Registration and dispatch both compute kinds from this list,
	 * so inserting an entry in the middle renumbers every entry after it.
	 */
	static final private List<String> METHOD_CALL_NAMES = Arrays.asList( new String[] { 
		METHOD_GET_SUB_FPROCESS,
		METHOD_GET_SCOPED_PRODUCTS_OF_MFG_ITEM,
		METHOD_GET_SCOPING_SYSTEMS_FROM_MFG_ITEM,
		METHOD_GET_RESULTING_PRODUCT,
		METHOD_GET_MFG_ITEM_RGNENTITYPATH,
		METHOD_GET_REQUIREMENT_FROM_MFG_ITEM,
		METHOD_GET_REQSPEC_FROM_MFG_ITEM });	
	
	/**
	 * Set from the request in initialize and used by _GetNLSValue for every label and description.
	 */
	protected String sessionLanguage;
	/**
	 * Read from the request properties in initialize; the registration routines use it to resolve
	 * return types by name, and the navigation routines pass it to the EnoviaObject factories.
	 */
	protected ConnectorConfigurationItf config;
	
	/**
	 * Looks up a translated label in the session language through the connector context, so it
	 * gives correct results only after initialize has set sessionLanguage.
	 */
	private I18nString _GetNLSValue(String label) {return PPRConnectorServices.GetNLSValue(context, sessionLanguage, label, "");}

	/**
	 * Contributes no types; this connector only adds methods to types that already exist.
	 */
	@Override
	public void fillTypes(RequestNfo reqInfo, TypeStructure structure) throws IRGNConnector.ConnectorException {	
	}

	@Override
	public void fillMethodsOfType(RequestNfo reqInfo, Type type) throws IRGNConnector.ConnectorException {		
		// The match on the simple name is exact and case-sensitive, and any other type is left
		// without added methods.
		if(type.getSimpleName().equals("DELFmiFunctionReference")){//Add methods to FunctionReference types
			addMethodsForTypeVPLMtypDELFmiFunctionReference(type);		
		} else if(type.getSimpleName().equals("rel_DELFmiFunctionInstance")){ //Add methods to FunctionInstance types
			addMethodsForTypeVPLMtypDELFmiFunctionInstance(type);
		}
	}
	
    @Override
    public void initialize(RequestNfo reqInfo) {
    	// The overriding signature declares no checked exception, so a failure in the superclass
    	// setup is rethrown unchecked with its cause kept.
    	try {
    		super.initialize(reqInfo);
    	} catch (IRGNConnector.ConnectorException e) {
    		throw new RuntimeException(e.getMessage(), e);
    	}
    	sessionLanguage = reqInfo.getLanguage();
    	
    	config = reqInfo.getProperty(ConnectorConfigurationItf.class);
        // The assert only runs when assertions are enabled; otherwise a missing configuration
        // shows up later as a NullPointerException at config.getTypeNamed during registration.
        assert(config!=null);
        
    }

	/**
	 * Registration is all-or-nothing for the three return types looked up here: if any one is
	 * missing, the routine returns before creating a method. The two requirement return types come
	 * from the configuration and are not checked this way.
	 */
	public void addMethodsForTypeVPLMtypDELFmiFunctionReference( Type fntRefType) throws IRGNConnector.ConnectorException {	
		Type fntInstType = DataModelServices.getPLMTypeNamed(reqInfo, "rel_DELFmiFunctionInstance");
		Type prdType = DataModelServices.getPLMTypeNamed(reqInfo, "VPMReference");
		Type systemType = DataModelServices.getPLMTypeNamed(reqInfo, "DELLmiPPRSystemReference");
		
		if( (null==fntInstType) || (null==prdType) || (null== systemType ) ) 
			return;

		// The kind comes from getMethodIndex, which is 0 for this entry, and the method returns
		// function instances.
		DataModelFactory.newMethod(fntRefType, 
				"GetSubFProcessMethod", 
				_GetNLSValue("GetSubFProcessMethodNLS"), 
				_GetNLSValue("GetSubFProcessMethodNLS_Desc"), 
				I18nUtil.STR_NAVIGATION_CATEGORY, 
				getMethodIndex(DELWKIRGNProcessConnector.METHOD_GET_SUB_FPROCESS), 
				2, 
				fntInstType,
				this);
		
		// Returns product references (VPMReference). At call time, getScopedProductsOfMfgItem
		// builds each result with this type.
		DataModelFactory.newMethod(fntRefType, 
				"GetScopedProductsOfMfgItemMethod", 
				_GetNLSValue("GetScopedProductsOfMfgItemMethodNLS"), 
				_GetNLSValue("GetScopedProductsOfMfgItemMethodNLS_Desc"), 
				I18nUtil.STR_NAVIGATION_CATEGORY, 
				getMethodIndex(DELWKIRGNProcessConnector.METHOD_GET_SCOPED_PRODUCTS_OF_MFG_ITEM), 
				2, 
				prdType,
				this);
		
		// Returns system references, resolved at call time by getScopingSystemsFromMfgItem.
		DataModelFactory.newMethod(fntRefType, 
				"GetScopingSystemsFromMfgItemMethod", 
				_GetNLSValue("GetScopingSystemsFromMfgItemMethodNLS"), 
				_GetNLSValue("GetScopingSystemsFromMfgItemMethodNLS_Desc"), 
				I18nUtil.STR_NAVIGATION_CATEGORY, 
				getMethodIndex(DELWKIRGNProcessConnector.METHOD_GET_SCOPING_SYSTEMS_FROM_MFG_ITEM), 
				2, 
				systemType,
				this);
		
		DataModelFactory.newMethod(fntRefType, 
				"GetResultingProductMethod", 
				_GetNLSValue("GetResultingProductMethodNLS"), 
				_GetNLSValue("GetResultingProductMethodNLS_Desc"), 
				I18nUtil.STR_NAVIGATION_CATEGORY, 
				getMethodIndex(DELWKIRGNProcessConnector.METHOD_GET_RESULTING_PRODUCT), 
				2, 
				prdType,
				this);

		// The return type is looked up by its configured display name rather than through
		// DataModelServices like the three types above.
		DataModelFactory.newMethod(fntRefType, 
				"GetRequirementFromMfgItemMethod", 
				_GetNLSValue("GetRequirementFromMfgItemMethodNLS"), 
				_GetNLSValue("GetRequirementFromMfgItemMethodNLS_Desc"), 
				I18nUtil.STR_NAVIGATION_CATEGORY, 
				getMethodIndex(DELWKIRGNProcessConnector.METHOD_GET_REQUIREMENT_FROM_MFG_ITEM), 
				2, 
				config.getTypeNamed("Requirement", this),
				this);
		
		DataModelFactory.newMethod(fntRefType, 
				"GetReqSpecFromMfgItemMethod", 
				_GetNLSValue("GetReqSpecFromMfgItemMethodNLS"), 
				_GetNLSValue("GetReqSpecFromMfgItemMethodNLS_Desc"), 
				I18nUtil.STR_NAVIGATION_CATEGORY, 
				getMethodIndex(DELWKIRGNProcessConnector.METHOD_GET_REQSPEC_FROM_MFG_ITEM), 
				2, 
				config.getTypeNamed("Requirement Specification", this),
				this);
	}
	
	/**
	 * Adds a single method whose return type is the configured entity-path type. At call time it
	 * resolves to getMfgItemRgnEntityPath.
	 */
	public void addMethodsForTypeVPLMtypDELFmiFunctionInstance( Type fntInstType) throws IRGNConnector.ConnectorException {	
		
		DataModelFactory.newMethod(fntInstType, 
				"GetMfgItemRgnEntityPathMethod", 
				_GetNLSValue("GetMfgItemRgnEntityPathMethodNLS"), 
				_GetNLSValue("GetMfgItemRgnEntityPathMethodNLS_Desc"), 
				I18nUtil.STR_NAVIGATION_CATEGORY, 
				getMethodIndex(DELWKIRGNProcessConnector.METHOD_GET_MFG_ITEM_RGNENTITYPATH), 
				0, 
				config.getTypeNamed("RGNProcessEntityPathType", this),
				this);
	}

	/**
	 * The kind stored at registration is compared against each name's index in turn. For example,
	 * kind 3 matches METHOD_GET_RESULTING_PRODUCT and routes to getResultingProduct.
	 */
	@Override
	public Object doInvoke(EnoviaObject mco, Method aMethod, Object... args) throws IRGNConnector.ConnectorException {		
		try{
			int methodIndex = aMethod.getKind();
			_log.debug("[DELWKIRGNProcessConnector::doInvoke] methodIndex - " + methodIndex);
			
			if(methodIndex == this.getMethodIndex(DELWKIRGNProcessConnector.METHOD_GET_SUB_FPROCESS)){
				return getSubFProcess(mco, aMethod, args);
			} else if( methodIndex == this.getMethodIndex(DELWKIRGNProcessConnector.METHOD_GET_SCOPED_PRODUCTS_OF_MFG_ITEM)){
				return getScopedProductsOfMfgItem(mco, aMethod, args);
			} else if( methodIndex == this.getMethodIndex(DELWKIRGNProcessConnector.METHOD_GET_SCOPING_SYSTEMS_FROM_MFG_ITEM)){
				return getScopingSystemsFromMfgItem(mco, aMethod, args);
			} else if( methodIndex == this.getMethodIndex(DELWKIRGNProcessConnector.METHOD_GET_RESULTING_PRODUCT)){
				return getResultingProduct(mco, aMethod, args);
			} else if( methodIndex == this.getMethodIndex(DELWKIRGNProcessConnector.METHOD_GET_MFG_ITEM_RGNENTITYPATH)){
				return getMfgItemRgnEntityPath(mco, aMethod, args);
			} else if( methodIndex == this.getMethodIndex(DELWKIRGNProcessConnector.METHOD_GET_REQUIREMENT_FROM_MFG_ITEM)){
				return getRequirementFromMfgItem(mco, aMethod, args);
			} else if( methodIndex == this.getMethodIndex(DELWKIRGNProcessConnector.METHOD_GET_REQSPEC_FROM_MFG_ITEM)){
				return getReqSpecFromMfgItem(mco, aMethod, args);
			}else{
				throw new IRGNConnector.ConnectorException("[DELWKIRGNProcessConnector::doInvoke] Unknown Method Kind: " + aMethod.toString());
			}
		}catch(Exception e){
			_log.debug("[DELWKIRGNProcessConnector::doInvoke] Error invoking method");
			e.printStackTrace();
			throw new IRGNConnector.ConnectorException("[DELWKIRGNProcessConnector::doInvoke] Failed to invoke: " + aMethod.toString());			
		}
	}
	
	/**
	 * Scans the list on every call and fails with a ConnectorException for a name that is not
	 * listed, so a misspelled constant surfaces during registration instead of as a wrong kind.
	 */
	private int getMethodIndex( String iMethodName) throws IRGNConnector.ConnectorException {
		_log.debug("[DELWKIRGNProcessConnector::getMethodIndex] iMethodName - " + iMethodName);
		int index = DELWKIRGNProcessConnector.METHOD_CALL_NAMES.indexOf(iMethodName);
		if (index < 0)
			throw new IRGNConnector.ConnectorException(String.format("No such method %s in connector %s", iMethodName, this.getClass().getName()));
		_log.debug("[DELWKIRGNProcessConnector::getMethodIndex] index - " + index);
		return index;
	}	
	
	/**
	 * Expands from this object's physical ID across the identified-instance relationship, passing
	 * any "ConfigurationID" stored with the object through to the expand query. The value is cast
	 * to String, so any other stored type throws here, and doInvoke reports that throw.
	 */
	public List<EnoviaObject> getSubFProcess(EnoviaObject mco,Method aMethod, Object... args) throws Exception {
	
		String sParentFunctionPID =  mco.getPhysicalID();		
		List<String> objectsToExpand = new ArrayList<String>();
		 objectsToExpand.add(sParentFunctionPID);
		 
		List<String> relsToExpand = Arrays.asList("reltypes/DELFmiFunctionIdentifiedInstance");
		String strConfiguredId = (String) mco.getAdditionalData("ConfigurationID");
		
		return DELWKIRGNIndexQueryServicesExpand.LaunchRelExpand(objectsToExpand,relsToExpand, this.context, this, this.config, strConfiguredId);
	}
	
	/**
	 * The physical ID is taken from the PLM identifier of the object's reference. Each connected
	 * ID is converted to a PLM ID and a name before a reference object is built. A null or empty
	 * query result gives an empty list.
	 */
	public List<EnoviaObject> getScopedProductsOfMfgItem(EnoviaObject mco,Method aMethod, Object... args) throws Exception {
		
		List<EnoviaObject> productObject = new ArrayList<>();
		
		String sObjectPID = PLMIDAnalyser.getPhysicalID(mco.getPLMxReference(context).getPLMIdentifier());

		// connected objects
		List<String> ConnectedObjects = DELWKIRGNIndexQueryServicesNav.ScopedConnectionNav(sObjectPID, this.context);
		if (null != ConnectedObjects && !ConnectedObjects.isEmpty()) {
			for (String sObject : ConnectedObjects) {
				
				// A failure on one connected object is only logged at debug level and skipped, so
				// the result holds just the objects that built successfully.
				try {
					String strPLMID = PLMConnectorServices.getPLMID(context, sObject, false);
					String strName = PLMConnectorServices.getNameFromPLMID(context, strPLMID);
					
					EnoviaObject productRefOBJ = EnoviaObject.newReferenceObject(aMethod.getType(), strPLMID, strName,this.config,this);
					productObject.add(productRefOBJ);
				}catch(Exception e) {
					_log.debug("[DELWKIRGNProcessConnector::getScopedProductsOfMfgItem] Could not create Enovia Object.  Might not be a Product Reference");
				}
			}
		}
		
		return productObject;
	}
	
	/**
	 * Works the same way as getScopedProductsOfMfgItem, but navigates the scoping connection
	 * instead of the scoped one, and returns system references typed by the Method.
	 */
	public List<EnoviaObject> getScopingSystemsFromMfgItem(EnoviaObject mco,Method aMethod, Object... args) throws Exception {
		
		List<EnoviaObject> systemObject = new ArrayList<>();

		String sObjectPID = PLMIDAnalyser.getPhysicalID(mco.getPLMxReference(context).getPLMIdentifier());

		// connected objects
		List<String> lstobjectPID = new ArrayList<>();
		lstobjectPID.add(sObjectPID);		
		_log.debug("[DELWKIRGNProcessConnector::getScopingSystemsFromMfgItem] : Get Scoped Systems");
		List<String> ConnectedObjects  = DELWKIRGNIndexQueryServicesNav.ScopingConnectionNav(sObjectPID, this.context);
		
		if (null != ConnectedObjects && !ConnectedObjects.isEmpty()) {
			for (String sObject : ConnectedObjects) {
				
				// As with products, each connected object that cannot be turned into a reference
				// is logged and left out rather than failing the whole call.
				try {
					String strPLMID = PLMConnectorServices.getPLMID(context, sObject, false);
					String strName = PLMConnectorServices.getNameFromPLMID(context, strPLMID);
					
					EnoviaObject systemRefOBJ = EnoviaObject.newReferenceObject(aMethod.getType(), strPLMID, strName,this.config,this);				
					systemObject.add(systemRefOBJ);
					
				}catch(Exception e) {
					_log.debug("[DELWKIRGNProcessConnector::getScopingSystemsFromMfgItem] Could not create Enovia Object.  Might not be a system reference");
				}
			}
		}
		
		return systemObject;
	}
	
	/**
	 * Returns at most one product. Any failure inside the try block is printed and swallowed, so
	 * callers get an empty list instead of an exception.
	 */
	public List<EnoviaObject> getResultingProduct(EnoviaObject mco,Method aMethod, Object... args) throws Exception {
		List<EnoviaObject> productObject = new ArrayList<>();

		try{
			String sFunctionPID =  mco.getPhysicalID();		
			String sFunctionPLMID = mco.getPLMxReference(context).getPLMIdentifier();
			String sResultingPrdPID = DELWKIRGNIndexQueryServicesExpand.GetResultingPrdPID(sFunctionPID, this.context);
			
			// A null or empty resulting-product ID means no product is linked, and the list stays
			// empty.
			if( (null != sResultingPrdPID) && !sResultingPrdPID.isEmpty() ) {
				_log.debug("[DELWKIRGNProcessConnector::getResultingProduct] sResultingPrdPID: " + sResultingPrdPID);
				
				String strPLMID = PLMConnectorServices.getPLMID(context, sResultingPrdPID, false);
				String strName = PLMConnectorServices.getNameFromPLMID(context, strPLMID);
				EnoviaObject productRefOBJ = EnoviaObject.newReferenceObject(aMethod.getType(), strPLMID, strName,this.config ,this);
				productObject.add(productRefOBJ);
			}		
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return productObject;
	}

	
	/**
	 * Returns a single object, not a list. The result is null when mco is null or when no entity
	 * path is found.
	 */
	public EnoviaObject getMfgItemRgnEntityPath(EnoviaObject mco,Method aMethod, Object... args) throws Exception {
		EnoviaObject entityPath = null;
		
		if( mco != null){
			PLMxRefInstanceEntity[] entityPathOfPRD = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(mco, this.context);
			
			if( entityPathOfPRD!= null && entityPathOfPRD.length > 0){
				entityPath = PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath(entityPathOfPRD, aMethod.getType(), false, this.context, this , this.config, this.reqInfo);
			}
		}
		return entityPath;
	}
	
	/**
	 * Expands the manufacturing item's scope over the one relationship class named below and wraps
	 * each connected ID as a reference of the Method's return type.
	 */
	public List<EnoviaObject> getRequirementFromMfgItem(EnoviaObject mco,Method aMethod, Object... args) throws PLMxModelerException, Exception {
		
		List<EnoviaObject> requirementObject = new ArrayList<>();
		
		String sMfgItemPID = PLMIDAnalyser.getPhysicalID(mco.getPLMxReference(context).getPLMIdentifier());
		String relClass = "PLMReqSpecifyHowToCnx";

		
		List<String> relClasses = Arrays.asList(relClass);
		List<String> ConnectedPIDs  = DELWKIRGNIndexQueryServicesExpand.LaunchScopeExpand(sMfgItemPID, relClasses, this.context);
		if (null != ConnectedPIDs && !ConnectedPIDs.isEmpty()) {
			
			// There is no per-item try here, unlike the product and system routines, so one ID
			// that fails to convert aborts the whole call through doInvoke.
			for (String connectedPID : ConnectedPIDs) {
				
				String strPLMID = PLMConnectorServices.getPLMID(context, connectedPID, false);
				String strName = PLMConnectorServices.getNameFromPLMID(context, strPLMID);
				
				EnoviaObject requirementRefOBJ = EnoviaObject.newReferenceObject(aMethod.getType(), strPLMID, strName,this.config,this);
				requirementObject.add(requirementRefOBJ);
				
			}
		}
		
		return requirementObject;
	}
	
	/**
	 * Follows the same steps as getRequirementFromMfgItem, but expands over the
	 * global-specification relationship class. Conversion failures are likewise not caught per
	 * item.
	 */
	public List<EnoviaObject> getReqSpecFromMfgItem(EnoviaObject mco,Method aMethod, Object... args) throws PLMxModelerException, Exception {
		
		List<EnoviaObject> requirementSpecObject = new ArrayList<>();
		
		// Get object physical id
		
		String sMfgItemPID = PLMIDAnalyser.getPhysicalID(mco.getPLMxReference(context).getPLMIdentifier());
		String relClass = "PLMReqGlobalSpecifyHowToCnx";

		
		List<String> relClasses = Arrays.asList(relClass);
		List<String> ConnectedPIDs  = DELWKIRGNIndexQueryServicesExpand.LaunchScopeExpand(sMfgItemPID, relClasses, this.context);
		if (null != ConnectedPIDs && !ConnectedPIDs.isEmpty()) {
			for (String connectedPID : ConnectedPIDs) {
		
				String strPLMID = PLMConnectorServices.getPLMID(context, connectedPID, false);
				String strName = PLMConnectorServices.getNameFromPLMID(context, strPLMID);
				
				EnoviaObject requirementSpecRefOBJ = EnoviaObject.newReferenceObject(aMethod.getType(), strPLMID, strName,this.config,this);
				requirementSpecObject.add(requirementSpecRefOBJ);
				
			}
		}
		
		return requirementSpecObject;
	}

	/**
	 * No cleanup is needed after a report, because this class keeps no per-report resources.
	 */
	@Override
	public void afterReportGeneration() throws IRGNConnector.ConnectorException {
		
	}

	/**
	 * A fixed label that does not depend on the session language.
	 */
	@Override
	public String getLabel() {
		return "WKI - RGN Process Connector";
	}
	
	   /**
	    * Exposes no configurable public properties.
	    */
	   @Override
		public Collection<PublicProperty> getPublicProperties(RequestNfo reqInfo) {
			return Collections.emptyList();
		}
}
