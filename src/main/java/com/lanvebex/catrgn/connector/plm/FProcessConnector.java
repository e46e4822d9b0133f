/*
 * Adds four navigation methods to the functional process reference type of a report data model and
 * implements each one against PLM navigation services. extractLocalMethods calls the registration
 * method only for the matching type. Each registration passes getKindOfMethodCall one of the call
 * names that getMethodCallNames lists, and those names spell the public methods below that build
 * the EnoviaObject results. Sub-processes come from expanding the input object. Alternates, scoped
 * products and scoping systems come from modeler calls whose returned identifiers are turned into
 * PLM ids and display names. All of them share the inherited context, config, sessionLanguage and
 * invokeResultsMap.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.PPRConnectorServices;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.fctProcessNav.interfaces.IVPLMFctProcessImplementLinkNav;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static specialized dictionary creation for Functional Process
 */
public final class FProcessConnector extends AbstractPLMDictionaryConnector {

    /**
     * Each constant spells the exact name of a public method of this class, so renaming either
     * side breaks the match between them.
     */
    private static final String SUB_FPROCESS_CALL = "getSubFProcess";
	private static final String ALTENATES_CALL = "getAlternateTargets";
	private static final String METHOD_GET_SCOPED_PRODUCTS_OF_MFG_ITEM 			= "GetScopedProductsOfMfgItem";
    private static final String METHOD_GET_SCOPING_SYSTEMS_FROM_MFG_ITEM 		= "GetScopingSystemsFromMfgItem";

    /**
     * The order matches the order in which the methods are registered. getMethodCallNames hands
     * out this same array instead of a copy.
     */
    private static final String[] METHOD_CALL_NAMES = new String[] {
			SUB_FPROCESS_CALL,
			ALTENATES_CALL,
			METHOD_GET_SCOPED_PRODUCTS_OF_MFG_ITEM,
			METHOD_GET_SCOPING_SYSTEMS_FROM_MFG_ITEM
			
			};
    
    /**
     * Looks up a localized label in the inherited session language, passing an empty string as the
     * final argument.
     */
    private I18nString _GetNLSValue(String key) {
      return PPRConnectorServices.GetNLSValue(context, sessionLanguage, key, "");
    }

	/**
	 * The check is an exact, case-sensitive match on the simple name, so every other type gets no
	 * local methods from this connector.
	 */
	protected void extractLocalMethods(Type fromType) throws IRGNConnector.ConnectorException {
		if (fromType.getSimpleName().equals("DELFmiFunctionReference")) {
			addMethodsForTypeVPLMtypDELFmiFunctionReference(fromType);
	    }			
	}
		
	/**
	 * Registers four methods, all in the navigation category with the same argument 2. Each
	 * method's label key is "Method.<name>" and its description key adds "_Desc". The last type
	 * argument differs per method: the instance relation for sub-processes, the same function
	 * reference type for alternates, VPMReference for scoped products, and the production system
	 * reference for scoping systems.
	 */
	public void addMethodsForTypeVPLMtypDELFmiFunctionReference(Type fromType) throws IRGNConnector.ConnectorException {

        DataModelFactory.newMethod(fromType,
			"SubFProcess",
			_GetNLSValue("Method.SubFProcess"), 
			_GetNLSValue("Method.SubFProcess_Desc"),
			I18nUtil.STR_NAVIGATION_CATEGORY,
			getKindOfMethodCall(SUB_FPROCESS_CALL), 
			2,
			this.config.getTypeNamed("rel_DELFmiFunctionInstance",this),this);

        DataModelFactory.newMethod(fromType,
                "AlternateTargets",
                _GetNLSValue("Method.AlternateTargets"),
                _GetNLSValue("Method.AlternateTargets_Desc"),
                I18nUtil.STR_NAVIGATION_CATEGORY,
                getKindOfMethodCall(ALTENATES_CALL),
                2,
                this.config.getTypeNamed("DELFmiFunctionReference",this),this);
                
    	DataModelFactory.newMethod(fromType,
				"GetScopedProductsOfMfgItem",
				_GetNLSValue("Method.GetScopedProductsOfMfgItem"), 
				_GetNLSValue("Method.GetScopedProductsOfMfgItem_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getKindOfMethodCall(METHOD_GET_SCOPED_PRODUCTS_OF_MFG_ITEM), 
				2,
				this.config.getTypeNamed("VPMReference",this),this);

    	DataModelFactory.newMethod(fromType,
				"GetScopingSystemsFromMfgItem",
				_GetNLSValue("Method.GetScopingSystemsFromMfgItem"), 
				_GetNLSValue("Method.GetScopingSystemsFromMfgItem_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getKindOfMethodCall(METHOD_GET_SCOPING_SYSTEMS_FROM_MFG_ITEM), 
				2,
				this.config.getTypeNamed("DELLmiProductionSystemReference",this),this);
	}
	
	@Override
	public String[] getMethodCallNames() {
		return METHOD_CALL_NAMES;
	}
	
    /**
     * Adds no filtering of its own: the result is whatever expand returns for the method's type,
     * the one-element name array and the shared invokeResultsMap.
     */
    public List<EnoviaObject> getSubFProcess(EnoviaObject inputObject,
			   Method withMethod,
			   Object... extraArgs) throws Exception {
    	return inputObject.expand(context,
    			withMethod.getType(),
			new String[] { "DELFmiFunctionalModel" },
            withMethod,
            invokeResultsMap);
    }

    public List<EnoviaObject> getAlternateTargets(EnoviaObject inputObject, Method method, Object... extraArgs)
            throws Exception {
        List<EnoviaObject> res = new ArrayList<EnoviaObject>();
        // Asks the functional process navigation modeler for the alternates of the input object's
        // PLMx reference.
        PLMxReferenceEntity[] altList = PPRConnectorServices.GetFctProcessNavModeler(context)
                .getAlternatesOfProcess(inputObject.getPLMxReference(context));
        // When there are no alternates, the shared NO_ENOVIAOBJECTS constant is returned instead
        // of the freshly built empty list.
        if (altList == null || altList.length == 0) {
            return EnoviaObject.NO_ENOVIAOBJECTS;
        }
        for (int i = 0; i < altList.length; i++) {
            // The same PLM identifier serves as the new object's id and as the key for one name
            // lookup per alternate, so n alternates cost n name queries.
            EnoviaObject newAlt = EnoviaObject.newReferenceObject(
                    method.getType(),
                    altList[i].getPLMIdentifier(),
                    PLMConnectorServices.getNameFromPLMID(context,altList[i].getPLMIdentifier()),
                    config,
                    this);
            // Of the three methods that build objects, only this one also sets the reference PLM
            // id explicitly.
            newAlt.setRefPlmID(altList[i].getPLMIdentifier());

            res.add(newAlt);
        }
        return res;

    }
    
    /**
     * Computes the scoped products of the input manufacturing item.
     * 
     * @return List of "Product" references scoped by the input object
     * @throws Exception
     */
    public List<EnoviaObject> GetScopedProductsOfMfgItem(EnoviaObject inputObject, Method withMethod, Object... extraArgs) throws Exception
	{
        // Converts the input's PLM identifier to a physical id, queries the scoped product
        // references for it, then maps each returned physical id back to a PLM id and a name.
        List<EnoviaObject> results = new ArrayList<EnoviaObject>();
        // retrieve the navigation API
        IVPLMFctProcessImplementLinkNav processImplementLinkNav = PPRConnectorServices.GetFctProcessImplementLinkModeler(context);
        // get the physical Id
        String strPhysicalIdLk = PLMIDAnalyser.getPhysicalID(inputObject.getPLMxReference(context).getPLMIdentifier());
        // prepare the input parameter
        List<String> physicalIdLkList = new ArrayList<String>();
        // The API works on a list of physical ids, so the single input id is wrapped in a
        // one-element list.
        physicalIdLkList.add(strPhysicalIdLk);
        // prepare the result map
        Map<String, List<Map>> scopedProductMapOfMfgItem = new HashMap<String, List<Map>>();
        // Any exception from the API is swallowed and the map stays empty, so a failed call
        // returns the same empty list as an item with no scoped products.
        try
        {
        	// call the api to retrieve the scoped products map
        	scopedProductMapOfMfgItem = processImplementLinkNav.getScopedProductReferencePIDsFromMBOMReferencePIDsList(context, physicalIdLkList);
        }
        catch(Exception e)
        {
        	// ignored: the map stays empty
        }
        Iterator<String> myKeys = scopedProductMapOfMfgItem.keySet().iterator();
        while (myKeys.hasNext())
        {
            String key = myKeys.next();
            List<Map> mapList = scopedProductMapOfMfgItem.get(key);
            // Each element must have a "physicalid" entry; if it is missing, the toString call
            // throws. Example: a physical id goes to getPLMID with false, that PLM id goes to
            // getNameFromPLMID, and both values build one reference object.
            for (Map mapElement : mapList)
            {
            	// extract the physical Id
            	String physicalIdElt = mapElement.get("physicalid").toString();
            	// create the PLM id
            	String plmIdElt = PLMConnectorServices.getPLMID(context, physicalIdElt, false);
            	// get the name
            	String refernetialElt = PLMConnectorServices.getNameFromPLMID(context,plmIdElt);
            	// create the object
            	EnoviaObject enoviaObject = EnoviaObject.newReferenceObject(withMethod.getType(), plmIdElt, refernetialElt, this.config, this);
            	// add the new object to the result list
            	results.add(enoviaObject);
            }
        }
       // The order follows the returned map's key iteration and then each list's order, and no
       // duplicates are removed.
       return results;
	}
    
    /**
     * Computes the scoping production systems of the input manufacturing item.
     * 
     * @return List of "Production System" references scoping the input object
     * @throws Exception
     */
    public List<EnoviaObject> GetScopingSystemsFromMfgItem(EnoviaObject inputObject, Method withMethod, Object... extraArgs) throws Exception
	{
        // Same flow as GetScopedProductsOfMfgItem, but it asks the production system modeler for
        // scoping systems or work plans and keeps only reference types.
        List<EnoviaObject> results = new ArrayList<EnoviaObject>();
        // retrieve the navigation API
        IVPLMProductionSystemNav productionSystemNav = PPRConnectorServices.GetProdSystemNavModeler(context);
        // get the physical Id
        String strPhysicalIdProsy = PLMIDAnalyser.getPhysicalID(inputObject.getPLMxReference(context).getPLMIdentifier());
        // prepare the input parameter
        List<String> physicalIdProSyList = new ArrayList<String>();
        physicalIdProSyList.add(strPhysicalIdProsy);
        // prepare the result map
        Map<String, List<Map>> scopingSystemOrWorkPlanMap = new HashMap<String, List<Map>>();
        // Failures are swallowed here too, leaving an empty map and so an empty result.
        try
        {
        	// call the api to retrieve the scoping systems or work plan map
        	scopingSystemOrWorkPlanMap = productionSystemNav.getScopingSystemOrWorkplanReferencePIDsFromMBOMorWorkplanReferencePIDsList(context, physicalIdProSyList);
        }
        catch(Exception e)
        {
        	// ignored: the map stays empty
        }
        Iterator<String> myKeys = scopingSystemOrWorkPlanMap.keySet().iterator();
        while (myKeys.hasNext())
        {
            String key = myKeys.next();
            List<Map> mapList = scopingSystemOrWorkPlanMap.get(key);
            // The "type" entry is read before "physicalid", and it must be present or toString
            // throws. The filter is a case-sensitive substring test:
            // "DELLmiProductionSystemReference" is kept, while a type without "Reference" in its
            // name is skipped without any lookups.
            for (Map mapElement : mapList)
            {
            	// extract the type
            	String typeElt = mapElement.get("type").toString();
            	// only object of Prosy Reference should be added to the result list
            	if(!typeElt.contains("Reference"))
            		continue;
            	// extract the physical Id
            	String physicalIdElt = mapElement.get("physicalid").toString();
            	// create the PLM id
            	String plmIdElt = PLMConnectorServices.getPLMID(context, physicalIdElt, false);
            	// get the name
            	String refernetialElt = PLMConnectorServices.getNameFromPLMID(context,plmIdElt);
            	// create the object
            	EnoviaObject enoviaObject = EnoviaObject.newReferenceObject(withMethod.getType(), plmIdElt, refernetialElt, this.config, this);
            	// add the new object to the result list
            	results.add(enoviaObject);
            }
        }
       // Returns an empty list when the call failed, when the map was empty, or when every element
       // was filtered out.
       return results;
	}
    
    
}
