/*
 * Registers extra report types and navigation methods for production systems, operations, work
 * instructions, and the processes, products and resources linked to them. It answers those calls
 * by querying PLM navigation services. fillTypes adds the compiled-WKI, picture and entity-path
 * types. extractLocalMethods then picks an addMethodsFor routine by simple type name, and that
 * routine attaches methods carrying call names from METHOD_CALL_NAMES. Each call name matches a
 * public handler here, which takes the current EnoviaObject and the Method and builds result
 * objects from PLM identifiers. The static listLoadedObjIDs, filled by getSubProductionOperations
 * and read by getCompiled3DWki, is shared by every instance.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.PPRConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.VPLMModelerServices;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.richText.RichText;
import com.lanvebex.catrgn.richText.TextRAW;
import com.lanvebex.catrgn.richText.html.TextHTML;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.mbom.itf.IMBOMNavigationServices;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.vplm.IResourceDataAccess;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.fctProcessNav.interfaces.IVPLMFctProcessImplementLinkNav;
import com.lanvebex.vplm.fctProcessNav.interfaces.IVPLMFctProcessNav;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxPortEntity;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;
import com.lanvebex.vplm.modeler.service.PLMIDService;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Report connector exposing navigation methods on production systems, operations and work instructions.
 */
public final class ProductionSystemConnector extends AbstractPLMDictionaryConnector {

	//Calls Method Naming
	private static final String SUB_SYSTEMS_CALL			= "getSubProductionSystems";
	private static final String SUB_OPERATIONS_CALL			= "getSubProductionOperations";
	private static final String PROCESS_OUTPUTS_CALL		= "getProcessOutputs";
	private static final String IMPLEMENTED_PROCESS_CALL	= "getImplementedProcess";
	private static final String CAPABLE_RESOURCES_CALL		= "getCapableResources";
	private static final String CAPABLE_RESOURCES_CNX_CALL	= "getCapableResourcesCnx";	
	private static final String WKI_CALL				= "getWorkInstructions";
	private static final String WI_INSTRUCTION_TXT_CALL	= "getWIInstructionText";
	private static final String WI_ALERT_TXT_CALL		= "getWIAlertText";
	private static final String WIDataCollect_TXT_CALL	= "getWIDataCollectText";
	private static final String WISignOff_TXT_CALL		= "getWISignOffText";
	/**
	 * WKI_3D_CALL through WKI_IMGNAME_CALL form a chain. getCompiled3DWki returns a Compiled3DWKI
	 * object carrying "pictures", and getCompiled3DWkiPictures hands out those PictureFile
	 * objects. The image and image-name calls then read the "image" and "name" entries stored on
	 * each picture. These three later calls read only data that getCompiledDataForPublishedOP
	 * stores.
	 */
	private static final String WKI_3D_CALL				= "getCompiled3DWki";
	private static final String WKI_PICTURES_CALL		= "getCompiled3DWkiPictures";		
	private static final String WKI_IMG_CALL			= "getCompiled3DWkiImage";
	private static final String WKI_IMGNAME_CALL		= "getCompiled3DWkiImageName";
	// Method Spec Naming
	private static final String METHOD_GET_OPERATION_RGNENTITYPATH			= "GetOperationRgnEntityPath";
	private static final String METHOD_GET_PRODUCT_RGNENTITYPATH			= "GetProductRgnEntityPath";
	private static final String METHOD_GET_RESOURCE_RGNENTITYPATH			= "GetResourceRgnEntityPath";
	private static final String METHOD_GET_IMPLD_PROCESS_RGNENTITYPATH		= "GetImplementedProcessRgnEntityPath";
	private static final String METHOD_GET_IMPLD_PROCESS_REFERENCE			= "GetImplementedProcessReference";
	private static final String METHOD_GET_IMPLD_PROD_RGNENTITYPATH			= "GetImplementedProductRgnEntityPath";
	private static final String METHOD_GET_NAME_FROM_RGNENTITYPATH			= "GetEntityNameFromRgnEntityPath";
	private static final String METHOD_GET_INSTANCE_FROM_RGNENTITYPATH		= "GetPointedInstanceFromRgnEntityPath";
	private static final String METHOD_GET_PATHNAME_FROM_RGNENTITYPATH		= "GetPathNameConcatFromRgnEntityPath";
	private static final String METHOD_GET_PATH_INSTANCES_FROM_RGNENTITYPATH= "GetPathInstancesFromRgnEntityPath";
	private static final String METHOD_GET_WI_INSEQUENCE					= "GetWorkInstructionsInSequence";
	private static final String METHOD_GET_SUBSYS_INSEQUENCE				= "GetSubSystemsInSequence";
	private static final String METHOD_GET_SUBOPS_INSEQUENCE				= "GetSubOperationsInSequence";
	private static final String METHOD_GET_SCOPED_MFGITEMS_FROM_SYSTEM		= "GetScopedMfgItemsFromSystem";
	private static final String METHOD_GET_SCOPING_RESOURCES_FROM_SYSTEM	= "GetScopingResourcesFromSystem";
	private static final String METHOD_GET_SCOPED_SYSTEMS_OF_RESOURCE		= "GetScopedSystemsOfResource";
	private static final String METHOD_GET_SCOPING_MFGITEMS_OF_PRODUCT		= "GetScopingMfgItemsFromProduct";
	private static final String METHOD_GET_IMPLING_OP_RGNENTITYPATH			= "GetImplementingOperationRgnEntityPath";
	private static final String METHOD_GET_IMPLING_PROC_RGNENTITYPATH		= "GetImplementingProcessRgnEntityPath";
	private static final String METHOD_GET_IMPLD_OP_OF_RESC				= "GetImplementedOperationsOfResource";
	//Capabble Resource CNX Data
	static final String CAPABLE_RESOURCE_CNX								= "CapableResourceCnx";
	
	/**
	 * These names serve two purposes. extractLocalMethods compares type names against them, and
	 * the data-collect and sign-off text handlers use them as the prefix of the attribute they
	 * read, for example "DELWkiSignOffReference" + ".V_WISignOff_Text".
	 */
	public static final String VPLMTYP_WKDATACOLLECT_REFERENCE	= "DELWkiDataCollectReference";
	public static final String VPLMTYP_WKSIGNOFF_REFERENCE		= "DELWkiSignOffReference";

	/**
	 * Every call-name constant declared above appears here once, and each entry equals the name of
	 * a public handler of this class taking (EnoviaObject, Method, Object...). A new call follows
	 * the same pattern: a constant, an entry here, a handler with that exact name, and a
	 * registration through getKindOfMethodCall.
	 */
	private static final String[] METHOD_CALL_NAMES = {
		SUB_SYSTEMS_CALL,
		SUB_OPERATIONS_CALL,
		PROCESS_OUTPUTS_CALL,
		IMPLEMENTED_PROCESS_CALL,
		CAPABLE_RESOURCES_CALL,
		CAPABLE_RESOURCES_CNX_CALL,
		WKI_CALL,
		WI_INSTRUCTION_TXT_CALL,
		WI_ALERT_TXT_CALL,
		WIDataCollect_TXT_CALL,
		WISignOff_TXT_CALL,
		WKI_3D_CALL,
		WKI_PICTURES_CALL,
		WKI_IMG_CALL,
		WKI_IMGNAME_CALL,
		METHOD_GET_OPERATION_RGNENTITYPATH,
		METHOD_GET_IMPLD_PROCESS_RGNENTITYPATH,
		METHOD_GET_IMPLD_PROCESS_REFERENCE,
		METHOD_GET_IMPLD_PROD_RGNENTITYPATH,
		METHOD_GET_IMPLING_OP_RGNENTITYPATH,
		METHOD_GET_IMPLING_PROC_RGNENTITYPATH,
		METHOD_GET_NAME_FROM_RGNENTITYPATH, 
		METHOD_GET_INSTANCE_FROM_RGNENTITYPATH,
		METHOD_GET_PATHNAME_FROM_RGNENTITYPATH, 
		METHOD_GET_PATH_INSTANCES_FROM_RGNENTITYPATH,
		METHOD_GET_WI_INSEQUENCE,
		METHOD_GET_SUBSYS_INSEQUENCE,
		METHOD_GET_SUBOPS_INSEQUENCE,
		METHOD_GET_SCOPED_MFGITEMS_FROM_SYSTEM,
		METHOD_GET_SCOPING_RESOURCES_FROM_SYSTEM,
		METHOD_GET_SCOPED_SYSTEMS_OF_RESOURCE,
		METHOD_GET_SCOPING_MFGITEMS_OF_PRODUCT,
		METHOD_GET_IMPLD_OP_OF_RESC,
		METHOD_GET_RESOURCE_RGNENTITYPATH,
		METHOD_GET_PRODUCT_RGNENTITYPATH
	};
	
	// Physical ids of the systems and operations already expanded, used to find the parent system of an operation
	private static List<String> listLoadedObjIDs = new CopyOnWriteArrayList<>();

	/**
	 * The contains check and the add run under one lock on the list, so two threads recording the
	 * same id cannot both pass the check. The CopyOnWriteArrayList only guards each call on its
	 * own, not the check-then-add pair. As a result the list holds each physical id at most once,
	 * in the order first recorded.
	 */
	private static void recordLoadedObjID(String id) {
		synchronized (listLoadedObjIDs) {
			if (!listLoadedObjIDs.contains(id))
				listLoadedObjIDs.add(id);
		}
	}

	/**
	 * Every label and description registered by this class is looked up here with the connector's
	 * context and session language. Labels therefore follow the language of the session that
	 * builds the types.
	 */
	private I18nString _GetNLSValue(String key)
	{
		return PPRConnectorServices.GetNLSValue(context, this.sessionLanguage, key, "");
	}
	
	@Override
	public void fillTypes(RequestNfo nfo, TypeStructure structure) throws ConnectorException {
		// The inherited types are put into the structure first. Everything below only adds types
		// beside them in the same structure.
		super.fillTypes(nfo, structure);
		//1 Need to create WKI3D Type, ImageType to capture Images used to define 3D WKI
		String key = "Compiled3DWKI";
		// Each added type follows the same three steps. The config maps a short key to the
		// qualified type name, the label is fetched under "Type." plus the key, and
		// DataModelFactory.newType creates the type in the structure. For the key "Compiled3DWKI",
		// the label key is "Type.Compiled3DWKI".
		String plmType = this.config.getQualifiedTypeName(key, this);
		String nlsKey = "Type." + key;
		I18nString name = _GetNLSValue(nlsKey);
		DataModelFactory.newType(plmType, name, null, structure, this, false);
		// PictureFile is the element type of the list returned by 3DWkiPictures. It is also the
		// type getCompiledDataForPublishedOP gives each extracted image.
		key = "PictureFile";
		plmType = this.config.getQualifiedTypeName(key, this);
		nlsKey = "Type." + key;
		name = _GetNLSValue(nlsKey);
		DataModelFactory.newType(plmType, name, null, structure, this, false);


		//2. Entity path types: a generic one and one per operation/process/product/resource
		key = "RGNEntityPathType";
		plmType = this.config.getQualifiedTypeName(key, this);
		nlsKey = "Type." + key;
		name = _GetNLSValue(nlsKey);
		// The returned Type is kept, unlike the two above, because the four specific path types
		// are linked to it as their supertype further down.
		Type typeRgnEntityPath = DataModelFactory.newType(plmType, name, null, structure, this, false);	
		key = "RGNOperationEntityPathType";
		plmType = this.config.getQualifiedTypeName(key, this);
		nlsKey = "Type." + key;
		name = _GetNLSValue(nlsKey);
		// Per their registrations, operation path objects are returned by GetOperationEntityPath,
		// GetImplementingOperationRgnEntityPath and GetImplementedOperationsOfResource.
		Type typeRgnOpEntityPath = DataModelFactory.newType(plmType, name, null, structure, this, false);	

		key = "RGNProcessEntityPathType";
		plmType = this.config.getQualifiedTypeName(key, this);
		nlsKey = "Type." + key;
		name = _GetNLSValue(nlsKey);
		// Process path objects are returned by GetImplementedProcessEntityPath on operation paths
		// and by GetImplementingProcessRgnEntityPath on product paths.
		Type typeRgnProcEntityPath = DataModelFactory.newType(plmType, name, null, structure, this, false);	
		
		key = "RGNProductEntityPathType";
		plmType = this.config.getQualifiedTypeName(key, this);
		nlsKey = "Type." + key;
		name = _GetNLSValue(nlsKey);
		// Product path objects are returned by GetImplementedProductEntityPath on process paths
		// and by GetProductRgnEntityPath on VPM instances.
		Type typeRgnProdEntityPath = DataModelFactory.newType(plmType, name, null, structure, this, false);	

		key = "RGNResourceEntityPathType";
		plmType = this.config.getQualifiedTypeName(key, this);
		nlsKey = "Type." + key;
		name = _GetNLSValue(nlsKey);
		// Resource path objects come from GetResourceRgnEntityPath on VPM instances. From there
		// GetImplementedOperationsOfResource leads back to operation paths.
		Type typeRgnResEntityPath = DataModelFactory.newType(plmType, name, null, structure, this, false);	

		//Need to add hierarchy
		typeRgnOpEntityPath.addSupertype(typeRgnEntityPath);
		typeRgnProcEntityPath.addSupertype(typeRgnEntityPath);
		typeRgnProdEntityPath.addSupertype(typeRgnEntityPath);
		typeRgnResEntityPath.addSupertype(typeRgnEntityPath);

	}

	/**
	 * locally calculated methods
	 */
	protected void extractLocalMethods(Type type) throws ConnectorException {

		// Each check compares the simple type name ignoring case, and every compared name is
		// different. At most one addMethodsFor routine therefore runs per type. A type whose name
		// is not listed gets no local methods.
		if( type.getSimpleName().equalsIgnoreCase("DELLmiProductionSystemReference") )
			addMethodsForTypeVPLMtypDELLmiProductionSystemReference(type);
		if( type.getSimpleName().equalsIgnoreCase("DELLmiOperationReference") )
			addMethodsForTypeVPLMtypDELLmiProductionOperationReference(type);
		if( type.getSimpleName().equalsIgnoreCase("DELWkiInstructionReference") )
			addMethodsForTypeVPLMtypDELWKInstructionReference(type);
		if( type.getSimpleName().equalsIgnoreCase("DELWkiAlertReference") )
			addMethodsForTypeVPLMtypDELWKAlertReference(type);
		if( type.getSimpleName().equalsIgnoreCase(VPLMTYP_WKDATACOLLECT_REFERENCE) )
			addMethodsForTypeVPLMtypDELWKDataCollectReference(type);
		if( type.getSimpleName().equalsIgnoreCase(VPLMTYP_WKSIGNOFF_REFERENCE) )
			addMethodsForTypeVPLMtypDELWKSignOffReference(type);
		// These two names are the keys fillTypes uses for the non-PLM types it creates.
		if( type.getSimpleName().equalsIgnoreCase("Compiled3DWKI") )
			addMethodsForType3DWKI(type);
		if( type.getSimpleName().equalsIgnoreCase("PictureFile") )
			addMethodsForTypePictureFile(type);
		// rel_DELLmiOperationPPRInstance is the element type returned by SubProductionOperations.
		// Every listed sub-operation therefore gets GetOperationEntityPath, the entry point into
		// the entity-path methods.
		if( type.getSimpleName().equalsIgnoreCase("rel_DELLmiOperationPPRInstance") )
			addMethodsForTypePPROperationInstance(type);
		if( type.getSimpleName().equalsIgnoreCase("RGNEntityPathType") )
			addMethodsForTypeRGNEntityPath(type);
		if( type.getSimpleName().equalsIgnoreCase("RGNOperationEntityPathType") )
			addMethodsForTypeOperationRgnEntityPath(type);
		if( type.getSimpleName().equalsIgnoreCase("RGNProcessEntityPathType") )
			addMethodsForTypeProcessRgnEntityPath(type);
		if( type.getSimpleName().equalsIgnoreCase("RGNProductEntityPathType") )
			addMethodsForTypeProductRgnEntityPath(type);
		if( type.getSimpleName().equalsIgnoreCase("RGNResourceEntityPathType") )
			addMethodsForTypeResourceRgnEntityPath(type);
		// VPMReference and rel_VPMInstance serve both products and resources. CapableResources
		// returns VPMReference, and the product and resource path types point at rel_VPMInstance.
		if( type.getSimpleName().equalsIgnoreCase("VPMReference") )
			addMethodsForTypeVPLMtypVPMReference(type);
		if( type.getSimpleName().equalsIgnoreCase("rel_VPMInstance") )
			addMethodsForTypeVPLMrelVPMInstance(type);
	}
	
	/**
	 * Methods for L+MI Production System Reference (original vplm type)
	 * SubProductionSystems ---> getSubProductionSystems
	 * SubProductionOperations ---> getSubProductionOperations
	 * ProcessOutputs ---> getProcessOutputs
	 * ImplementedProcess ----> getImplementedProcess
	 * CapableResources -----> getCapableResources
	 * @param pSystemType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeVPLMtypDELLmiProductionSystemReference(Type pSystemType) throws ConnectorException{
		// Each registration passes the method name, its label and description, a category, the
		// call kind resolved from the call name, a number, the return type looked up by name in
		// the config, and this connector. Across this class, calls whose handler returns a List
		// pass 2 and those returning a single value pass 0. A new registration keeps that pairing.
		DataModelFactory.newMethod(pSystemType, "SubProductionSystems", this._GetNLSValue("Method.SubProductionSystems"), this._GetNLSValue("Method.SubProductionSystems_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall(SUB_SYSTEMS_CALL), 2, config.getTypeNamed("rel_DELLmiPPRSystemInstance", this), this);
		DataModelFactory.newMethod(pSystemType, "SubProductionOperations", this._GetNLSValue("Method.SubProductionOperations"), this._GetNLSValue("Method.SubProductionOperations_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall(SUB_OPERATIONS_CALL), 2, config.getTypeNamed("rel_DELLmiOperationPPRInstance", this), this);
		// ProcessOutputs and ImplementedProcess both return DELFmiFunctionReference objects but
		// come from different modeler calls: getOutputsAndCnx and getImplementedObjects
		// respectively.
		DataModelFactory.newMethod(pSystemType, "ProcessOutputs", this._GetNLSValue("Method.ProcessOutputs"), this._GetNLSValue("Method.ProcessOutputs_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall(PROCESS_OUTPUTS_CALL), 2, config.getTypeNamed("DELFmiFunctionReference", this), this);
		DataModelFactory.newMethod(pSystemType, "ImplementedProcess", this._GetNLSValue("Method.ImplementedProcess"), this._GetNLSValue("Method.ImplementedProcess_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall(IMPLEMENTED_PROCESS_CALL), 2, config.getTypeNamed("DELFmiFunctionReference", this), this);
		// This registration passes the call kind and the numeric argument in the same order as
		// the other registrations.
		DataModelFactory.newMethod(pSystemType, "CapableResources", this._GetNLSValue("Method.CapableResources"), this._GetNLSValue("Method.CapableResources_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( CAPABLE_RESOURCES_CALL), 2, config.getTypeNamed("VPMReference", this), this);

		//Capable resources CNX
		DataModelFactory.newMethod(pSystemType, "CapableResourcesCnx", this._GetNLSValue("Method.CapableResourcesCnx"), this._GetNLSValue("Method.CapableResourcesCnx_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( CAPABLE_RESOURCES_CNX_CALL), 2, config.getTypeNamed("DELAsmProcessCanUseCnx", this), this);
		
		//Get Sub-Prod System In Seq (reuse getSubProdSys)
		DataModelFactory.newMethod(pSystemType, "GetSubSystemsInSequence", this._GetNLSValue("Method.GetSubSystemsInSequence"), this._GetNLSValue("Method.GetSubSystemsInSequence_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_SUBSYS_INSEQUENCE), 2, config.getTypeNamed("rel_DELLmiPPRSystemInstance", this), this);
		// The same sequencing call is registered on operations too. GetSubOperationsInSequence
		// checks which of the two types the object is and uses that type's registered
		// SubProductionOperations method.
		DataModelFactory.newMethod(pSystemType, "GetSubOperationsInSequence", this._GetNLSValue("Method.GetSubOperationsInSequence"), this._GetNLSValue("Method.GetSubOperationsInSequence_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_SUBOPS_INSEQUENCE), 2, config.getTypeNamed("rel_DELLmiOperationPPRInstance", this), this);
		//Get Scoped MfgItems From System Reference
		DataModelFactory.newMethod(pSystemType, "GetScopedMfgItemsFromSystem", this._GetNLSValue("Method.GetScopedMfgItemsFromSystem"), this._GetNLSValue("Method.GetScopedMfgItemsFromSystem_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_SCOPED_MFGITEMS_FROM_SYSTEM), 2, config.getTypeNamed("DELFmiFunctionReference", this), this);
		// These system-side scope calls have counterparts in the other direction:
		// GetScopingMfgItemsFromProduct and GetScopedSystemsOfResource, registered on
		// VPMReference.
		DataModelFactory.newMethod(pSystemType, "GetScopingResourcesFromSystem", this._GetNLSValue("Method.GetScopingResourcesFromSystem"), this._GetNLSValue("Method.GetScopingResourcesFromSystem_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_SCOPING_RESOURCES_FROM_SYSTEM), 2, config.getTypeNamed("VPMReference", this), this);
	}

	/**
	 * Methods for L+MI Production Operation/Operation Reference (original vplm type)
	 * SubProductionOperations ---> getSubProductionOperations
	 * WorkInstruction ---> getWorkInstruction
	 * ProcessOutputs ---> getProcessOutputs
	 * CapableResources ----> getCapableResources
	 * @param pOperationType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeVPLMtypDELLmiProductionOperationReference(Type pOperationType) throws ConnectorException{
		// Besides expanding, getSubProductionOperations records the physical ids of the operation
		// and of its kept children in listLoadedObjIDs. getCompiled3DWki later passes that list to
		// findFirstParentSystem.
		DataModelFactory.newMethod(pOperationType, "SubProductionOperations", this._GetNLSValue("Method.SubProductionOperations"), this._GetNLSValue("Method.SubProductionOperations_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( SUB_OPERATIONS_CALL), 2, config.getTypeNamed("rel_DELLmiOperationPPRInstance", this), this);
		DataModelFactory.newMethod(pOperationType, "WorkInstructions", this._GetNLSValue("Method.WorkInstructions"), this._GetNLSValue("Method.WorkInstructions_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( WKI_CALL), 2, config.getTypeNamed("rel_DELWkiPPRInstance", this), this);
		DataModelFactory.newMethod(pOperationType, "ProcessOutputs", this._GetNLSValue("Method.ProcessOutputs"), this._GetNLSValue("Method.ProcessOutputs_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( PROCESS_OUTPUTS_CALL), 2, config.getTypeNamed("DELFmiFunctionReference", this), this);
		DataModelFactory.newMethod(pOperationType, "CapableResources", this._GetNLSValue("Method.CapableResources"), this._GetNLSValue("Method.CapableResources_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( CAPABLE_RESOURCES_CALL), 2, config.getTypeNamed("VPMReference", this), this);
		DataModelFactory.newMethod(pOperationType, "CapableResourcesCnx", this._GetNLSValue("Method.CapableResourcesCnx"), this._GetNLSValue("Method.CapableResourcesCnx_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( CAPABLE_RESOURCES_CNX_CALL), 2, config.getTypeNamed("DELAsmProcessCanUseCnx", this), this);
		// Compiled3DWki returns one in-memory object that groups the extracted pictures. The
		// handler returns null when neither the parent system nor the operation yields a compiled
		// WKI with matching images.
		DataModelFactory.newMethod(pOperationType, "Compiled3DWki", this._GetNLSValue("Method.Compiled3DWki"), this._GetNLSValue("Method.Compiled3DWki_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( WKI_3D_CALL), 0, config.getTypeNamed("Compiled3DWKI", this), this);
		//Get Sub-Operations In Seq (reuse getSubOperations)
		DataModelFactory.newMethod(pOperationType, "GetSubOperationsInSequence", this._GetNLSValue("Method.GetSubOperationsInSequence"), this._GetNLSValue("Method.GetSubOperationsInSequence_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_SUBOPS_INSEQUENCE), 2, config.getTypeNamed("rel_DELLmiOperationPPRInstance", this), this);

		//Get WKIs In Seq (reuse getWKIs)
		DataModelFactory.newMethod(pOperationType, "GetWorkInstructionsInSequence", this._GetNLSValue("Method.GetWorkInstructionsInSequence"), this._GetNLSValue("Method.GetWorkInstructionsInSequence_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_WI_INSEQUENCE), 2, config.getTypeNamed("rel_DELWkiPPRInstance", this), this);
	}

	/**
	 * Methods for WKI Instruction/Instruction Reference (original vplm type)
	 * WIInstructionText ---> getWIInstructionText
	 * @param pWKIType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeVPLMtypDELWKInstructionReference(Type pWKIType) throws ConnectorException{
		// The four work-instruction text methods differ only in the type they attach to and the
		// attribute their handler reads. Each wraps a present value as TextHTML.
		DataModelFactory.newMethod(pWKIType, "WIInstructionText", this._GetNLSValue("Method.WIInstructionText"), this._GetNLSValue("Method.WIInstructionText_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( WI_INSTRUCTION_TXT_CALL), 0, Util.STANDARD_RICHTEXT, this);			
	}

	/**
	 * Methods for WKI Alert Reference (original vplm type)
	 * WIAlertText ---> getWIAlertText
	 * @param pWKIType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeVPLMtypDELWKAlertReference(Type pWKIType) throws ConnectorException{
		DataModelFactory.newMethod(pWKIType, "WIAlertText", this._GetNLSValue("Method.WIAlertText"), this._GetNLSValue("Method.WIAlertText_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( WI_ALERT_TXT_CALL), 0, Util.STANDARD_RICHTEXT, this);			
	}
	/**
	 * Methods for WKI DataCollect Reference (original vplm type)
	 * WIDataCollectText ---> getWIDataCollectText
	 * @param pWKIType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeVPLMtypDELWKDataCollectReference(Type pWKIType) throws ConnectorException{
		DataModelFactory.newMethod(pWKIType, "WIDataCollectText", this._GetNLSValue("Method.WIDataCollectText"), this._GetNLSValue("Method.WIDataCollectText_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( WIDataCollect_TXT_CALL), 0, Util.STANDARD_RICHTEXT, this);			
	}

	/**
	 * Methods for WKI SignOff Reference (original vplm type)
	 * WISignOffText ---> getWISignOffText
	 * @param pWKIType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeVPLMtypDELWKSignOffReference(Type pWKIType) throws ConnectorException{
		DataModelFactory.newMethod(pWKIType, "WISignOffText", this._GetNLSValue("Method.WISignOffText"), this._GetNLSValue("Method.WISignOffText_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( WISignOff_TXT_CALL), 0, Util.STANDARD_RICHTEXT, this);			
	}
	
	/**
	 * Methods for NON-VPM Type 3D Compiled WKI
	 * 3DWkiPictures ---> getCompiled3DWkiPictures
	 * @param p3DWkiType
	 * @throws ConnectorException 
	 */
	public void addMethodsForType3DWKI(Type p3DWkiType) throws ConnectorException{
		// The picture list is read from the "pictures" entry that getCompiledDataForPublishedOP
		// stored on the compiled WKI object. No PLM query runs at this step.
		DataModelFactory.newMethod(p3DWkiType, "3DWkiPictures", this._GetNLSValue("Method.3DWkiPictures"), this._GetNLSValue("Method.3DWkiPictures_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( WKI_PICTURES_CALL), 2, config.getTypeNamed("PictureFile", this), this);			
	}


	/**
	 * Methods for NON-VPM Type PictureFile
	 * 3DWkiImage ---> getCompiled3DWkiImage
	 * 3DWkiImageName ---> getCompiled3DWkiImageName
	 * @param pWKIType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypePictureFile(Type pWKIType) throws ConnectorException{
		// Image and name are attribute-category methods. Each reads one additional-data entry set
		// when the picture was extracted.
		DataModelFactory.newMethod(pWKIType, "3DWkiImage", this._GetNLSValue("Method.3DWkiImage"), this._GetNLSValue("Method.3DWkiImage_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY, getKindOfMethodCall( WKI_IMG_CALL), 0, Util.STANDARD_IMAGE, this);			
		DataModelFactory.newMethod(pWKIType, "3DWkiImageName", this._GetNLSValue("Method.3DWkiImageName"), this._GetNLSValue("Method.3DWkiImageName_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY, getKindOfMethodCall( WKI_IMGNAME_CALL), 0, Util.STANDARD_STRING, this);			
	}
	
	/**
	 * Methods for L+MI Production Operation Instance
	 * GetOperationEntityPath ---> GetOperationRgnEntityPath
	 * @param pInstanceType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypePPROperationInstance(Type pInstanceType) throws ConnectorException{
		// Entry point from a listed sub-operation instance into the path model. It returns a
		// single operation path object.
		DataModelFactory.newMethod(pInstanceType, "Method.GetOperationEntityPath", this._GetNLSValue("Method.GetOperationEntityPath"), this._GetNLSValue("Method.GetOperationEntityPath_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_OPERATION_RGNENTITYPATH), 0, config.getTypeNamed("RGNOperationEntityPathType", this), this);			
	}

	/**
	 * Methods for Rgn Entity Path 
	 * GetEntityName ---> GetEntityNameFromRgnEntityPath
	 * GetEntityPathNamesConcatenation ---> GetPathNameConcatFromRgnEntityPath
	 * @param pPathType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeRGNEntityPath(Type pPathType) throws ConnectorException{
		// Registered only on the generic path type, which fillTypes made the supertype of the four
		// specific path types.
		DataModelFactory.newMethod(pPathType, "Method.GetEntityName", this._GetNLSValue("Method.GetEntityName"), this._GetNLSValue("Method.GetEntityName_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY, getKindOfMethodCall( METHOD_GET_NAME_FROM_RGNENTITYPATH), 0, Util.STANDARD_STRING, this);			
		DataModelFactory.newMethod(pPathType, "Method.GetEntityPathNamesConcatenation", this._GetNLSValue("Method.GetEntityPathNamesConcatenation"), this._GetNLSValue("Method.GetEntityPathNamesConcatenation_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY, getKindOfMethodCall( METHOD_GET_PATHNAME_FROM_RGNENTITYPATH), 0, Util.STANDARD_STRING, this);			
	}

	/**
	 * Methods for Operation Rgn Entity Path 
	 * GetPointedInstance ---> GetPointedInstanceFromRgnEntityPath
	 * GetPathInstances ---> GetPathInstancesFromRgnEntityPath
	 * GetImplementedProcessEntityPath ---> GetImplementedProcessRgnEntityPath
	 * GetImplementedProcessReference ---> GetImplementedProcessReference
	 * @param pOpPathType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeOperationRgnEntityPath(Type pOpPathType) throws ConnectorException{
		// Each specific path type gets GetPointedInstance and GetPathInstances with the same
		// handlers; only the declared return type changes, here operation instances. The other two
		// methods follow the operation's implement link to processes, as paths or as references.
		DataModelFactory.newMethod(pOpPathType, "Method.GetPointedInstance", this._GetNLSValue("Method.GetPointedInstance"), this._GetNLSValue("Method.GetPointedInstance_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_INSTANCE_FROM_RGNENTITYPATH), 0, config.getTypeNamed("rel_DELLmiOperationPPRInstance", this), this);			
		DataModelFactory.newMethod(pOpPathType, "Method.GetPathInstances", this._GetNLSValue("Method.GetPathInstances"), this._GetNLSValue("Method.GetPathInstances_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_PATH_INSTANCES_FROM_RGNENTITYPATH), 2, config.getTypeNamed("rel_DELLmiOperationPPRInstance", this), this);			
		DataModelFactory.newMethod(pOpPathType, "Method.GetImplementedProcessEntityPath", this._GetNLSValue("Method.GetImplementedProcessEntityPath"), this._GetNLSValue("Method.GetImplementedProcessEntityPath_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_IMPLD_PROCESS_RGNENTITYPATH), 2, config.getTypeNamed("RGNProcessEntityPathType", this), this);			
		DataModelFactory.newMethod(pOpPathType, "Method.GetImplementedProcessReference", this._GetNLSValue("Method.GetImplementedProcessReference"), this._GetNLSValue("Method.GetImplementedProcessReference_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_IMPLD_PROCESS_REFERENCE), 2, config.getTypeNamed("DELFmiFunctionReference", this), this);			

	}

	/**
	 * Methods for Process Rgn Entity Path 
	 * GetPointedInstance ---> GetPointedInstanceFromRgnEntityPath
	 * GetPathInstances ---> GetPathInstancesFromRgnEntityPath
	 * GetImplementedProductEntityPath ---> GetImplementedProductRgnEntityPath
	 * GetImplementingOperationRgnEntityPath ---> GetImplementingOperationRgnEntityPath
	 * @param pProcPathType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeProcessRgnEntityPath(Type pProcPathType) throws ConnectorException{
		// On process paths the pointed and path instances are typed rel_DELFmiFunctionInstance.
		// GetImplementedProductEntityPath follows the process's implement link to one product
		// path.
		DataModelFactory.newMethod(pProcPathType, "Method.GetPointedInstance", this._GetNLSValue("Method.GetPointedInstance"), this._GetNLSValue("Method.GetPointedInstance_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_INSTANCE_FROM_RGNENTITYPATH), 0, config.getTypeNamed("rel_DELFmiFunctionInstance", this), this);			
		DataModelFactory.newMethod(pProcPathType, "Method.GetPathInstances", this._GetNLSValue("Method.GetPathInstances"), this._GetNLSValue("Method.GetPathInstances_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_PATH_INSTANCES_FROM_RGNENTITYPATH), 2, config.getTypeNamed("rel_DELFmiFunctionInstance", this), this);			
		DataModelFactory.newMethod(pProcPathType, "Method.GetImplementedProductEntityPath", this._GetNLSValue("Method.GetImplementedProductEntityPath"), this._GetNLSValue("Method.GetImplementedProductEntityPath_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_IMPLD_PROD_RGNENTITYPATH), 0, config.getTypeNamed("RGNProductEntityPathType", this), this);			

		//Get Implementing Operation
		DataModelFactory.newMethod(pProcPathType, "GetImplementingOperationRgnEntityPath", this._GetNLSValue("Method.GetImplementingOperationRgnEntityPath"), this._GetNLSValue("Method.GetImplementingOperationRgnEntityPath_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_IMPLING_OP_RGNENTITYPATH), 2, config.getTypeNamed("RGNOperationEntityPathType", this), this);			
	}

	/**
	 * Methods for Product Rgn Entity Path 
	 * GetPointedInstance ---> GetPointedInstanceFromRgnEntityPath
	 * GetPathInstances ---> GetPathInstancesFromRgnEntityPath
	 * GetImplementingProcessRgnEntityPath ---> GetImplementingProcessRgnEntityPath
	 * @param pProdPathType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeProductRgnEntityPath(Type pProdPathType) throws ConnectorException{
		// On product paths the instances are typed rel_VPMInstance.
		// GetImplementingProcessRgnEntityPath goes from the product instance back to the processes
		// implementing it.
		DataModelFactory.newMethod(pProdPathType, "Method.GetPointedInstance", this._GetNLSValue("Method.GetPointedInstance"), this._GetNLSValue("Method.GetPointedInstance_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_INSTANCE_FROM_RGNENTITYPATH), 0, config.getTypeNamed("rel_VPMInstance", this), this);			
		DataModelFactory.newMethod(pProdPathType, "Method.GetPathInstances", this._GetNLSValue("Method.GetPathInstances"), this._GetNLSValue("Method.GetPathInstances_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_PATH_INSTANCES_FROM_RGNENTITYPATH), 2, config.getTypeNamed("rel_VPMInstance", this), this);			

		//Get Implementing Process
		DataModelFactory.newMethod(pProdPathType, "GetImplementingProcessRgnEntityPath", this._GetNLSValue("Method.GetImplementingProcessRgnEntityPath"), this._GetNLSValue("Method.GetImplementingProcessRgnEntityPath_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_IMPLING_PROC_RGNENTITYPATH), 2, config.getTypeNamed("RGNProcessEntityPathType", this), this);			
	}

	/**
	 * Methods for Resource Rgn Entity Path 
	 * GetPointedInstance ---> GetPointedInstanceFromRgnEntityPath
	 * GetPathInstances ---> GetPathInstancesFromRgnEntityPath
	 * GetImplementedOperationsOfResource ---> GetImplementedOperationsOfResource
	 * @param pResPathType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeResourceRgnEntityPath(Type pResPathType) throws ConnectorException{
		// Resource paths share rel_VPMInstance with product paths. They differ in the third
		// method, which lists the operations the resource implements.
		DataModelFactory.newMethod(pResPathType, "Method.GetPointedInstance", this._GetNLSValue("Method.GetPointedInstance"), this._GetNLSValue("Method.GetPointedInstance_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_INSTANCE_FROM_RGNENTITYPATH), 0, config.getTypeNamed("rel_VPMInstance", this), this);			
		DataModelFactory.newMethod(pResPathType, "Method.GetPathInstances", this._GetNLSValue("Method.GetPathInstances"), this._GetNLSValue("Method.GetPathInstances_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_PATH_INSTANCES_FROM_RGNENTITYPATH), 2, config.getTypeNamed("rel_VPMInstance", this), this);			

		//Get Implemented Operations
		DataModelFactory.newMethod(pResPathType, "GetImplementedOperationsOfResource", this._GetNLSValue("Method.GetImplementedOperationsOfResource"), this._GetNLSValue("Method.GetImplementedOperationsOfResource_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_IMPLD_OP_OF_RESC), 2, config.getTypeNamed("RGNOperationEntityPathType", this), this);			
	}
	
	/**
	 * Methods for VPM Reference
	 * GetScopingMfgItemsFromProduct ---> GetScopingMfgItemsFromProduct
	 * GetScopedSystemsOfResource ---> GetScopedSystemsOfResource
	 * @param pProductType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeVPLMtypVPMReference(Type pProductType) throws ConnectorException{
		// Reverse scope lookups on a VPM reference. One finds manufacturing items scoping the
		// product, the other finds systems scoped by the object taken as a resource.
		DataModelFactory.newMethod(pProductType, "GetScopingMfgItemsFromProduct", this._GetNLSValue("Method.GetScopingMfgItemsFromProduct"), this._GetNLSValue("Method.GetScopingMfgItemsFromProduct_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_SCOPING_MFGITEMS_OF_PRODUCT), 2, config.getTypeNamed("DELFmiFunctionReference", this), this);			
		DataModelFactory.newMethod(pProductType, "GetScopedSystemsOfResource", this._GetNLSValue("Method.GetScopedSystemsOfResource"), this._GetNLSValue("Method.GetScopedSystemsOfResource_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_SCOPED_SYSTEMS_OF_RESOURCE), 2, config.getTypeNamed("DELLmiProductionSystemReference", this), this);			
	}

	/**
	 * Methods for VPMInstance 
	 * GetProductRgnEntityPath ---> GetProductRgnEntityPath
	 * GetResourceRgnEntityPath ---> GetResourceRgnEntityPath
	 * @param pRelPathType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeVPLMrelVPMInstance(Type pRelPathType) throws ConnectorException{
		// Both return single path objects built from the instance's own PLM path, typed as product
		// or resource path by the registration.
		DataModelFactory.newMethod(pRelPathType, "GetProductRgnEntityPath", this._GetNLSValue("Method.GetProductRgnEntityPath"), this._GetNLSValue("Method.GetProductRgnEntityPath_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_PRODUCT_RGNENTITYPATH), 0, config.getTypeNamed("RGNProductEntityPathType", this), this);			
		DataModelFactory.newMethod(pRelPathType, "GetResourceRgnEntityPath", this._GetNLSValue("Method.GetResourceRgnEntityPath"), this._GetNLSValue("Method.GetResourceRgnEntityPath_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY, getKindOfMethodCall( METHOD_GET_RESOURCE_RGNENTITYPATH), 0, config.getTypeNamed("RGNResourceEntityPathType", this), this);			
	}
	
	/**
	 * Names of the method calls resolved by this connector
	 */
	public String[] getMethodCallNames() {
		
		// Each entry names one handler below; see the array's definition for how the two stay in
		// step.
		return METHOD_CALL_NAMES;
	}
	
	/**
	 * Returns the listing of sub-systems for a given systems, warning we only return children objects which are not WKI objects.
	 * @param system L+MI Production system reference typed
	 * @param method call
	 * @return
	 * @throws PLMxModelerException 
	 */
	public List<EnoviaObject> getSubProductionSystems(EnoviaObject system, Method method, Object... inArgument0 ) throws PLMxModelerException, Exception {
		// Consult PLM for data
		final List<EnoviaObject> subSystemsAndWKI =  system.expand(context, method.getType(), new String[] {"DELLmiProductionSystem"},
				1, method, invokeResultsMap);
		// expand is asked for children of type DELLmiProductionSystem one level down. The result
		// can still hold compiled WKI instances, which the loop below removes.
		final List<EnoviaObject> subSystems = new ArrayList<>();
	
		// Empty or null expansion gives a new empty list, never null, so callers can iterate
		// without a null check.
		if (subSystemsAndWKI==null || subSystemsAndWKI.isEmpty())
			return subSystems;
		//Need to exclude the WKI objects...
		final Type wkiRelClass = config.getTypeNamed("rel_DELPPRCompiled3DWkiInstance", this);
		for (EnoviaObject oSubSystem : subSystemsAndWKI) {
			// isKindOf also drops subtypes of the compiled WKI instance type. Everything else
			// keeps the expansion's order.
			if (oSubSystem.getType().isKindOf(wkiRelClass))
				continue;
			subSystems.add(oSubSystem);
		}
		return subSystems;
	}
	
	/**
	 * Returns the listing of sub-operations for a given system
	 * @param system L+MI Production system reference typed
	 * @param method call
	 * @return
	 * @throws PLMxModelerException 
	 */
	public List<EnoviaObject> getSubProductionOperations(EnoviaObject system, Method method , Object... inArgument0) throws PLMxModelerException, Exception {
		// Consult PLM for data
		final List<EnoviaObject> operations = new ArrayList<>();

		List<EnoviaObject> subOperationsAndWKI =  system.expand(context, method.getType(), new String[] {"DELLmiProductionOperation"},
				1, method, invokeResultsMap);
		// The parent's id is recorded before the empty check. A system or operation with no
		// sub-operations is therefore still known to findFirstParentSystem.
		final String myID = system.getPhysicalID();
		recordLoadedObjID(myID);
		
		if (subOperationsAndWKI==null || subOperationsAndWKI.isEmpty())
			return operations;
		final Type wkiRelClass = config.getTypeNamed("rel_DELPPRCompiled3DWkiInstance", this);
		for (EnoviaObject obj : subOperationsAndWKI) {
			if (obj.getType().isKindOf(wkiRelClass))
				continue;
			operations.add(obj);
			String objID = obj.getPhysicalID();
			// Only kept children are recorded; compiled WKI instances skipped above never enter
			// listLoadedObjIDs.
			recordLoadedObjID(objID);
		}
		return operations;
	}
	
	/**
	 * Returns list of child Work Instructions for provided Operation
	 * @param operation L+MI Operation reference typed
	 * @param method call
	 * @return
	 * @throws PLMxModelerException 
	 */
	public List<EnoviaObject> getWorkInstructions(EnoviaObject operation, Method method, Object... inArgument0) throws PLMxModelerException, Exception {
		// Consult PLM for data
		String wikTypes[] = {"DELWkiInstruction","DELWkiAlert","DELWkiDataCollect","DELWkiSignOff"};
		// This uses the expand overload without a depth argument, over the four work-instruction
		// types. The result is returned as is, with no WKI filtering and no id recording.
		return operation.expand(context, method.getType(), wikTypes, method, invokeResultsMap);
	}
	
	/**
	 * Returns list of pieces produced from a Process
	 * @param partProcess L+MI Process Reference
	 * @param method call
	 * @return
	 * @throws PLMxModelerException 
	 */
	public List<EnoviaObject> getProcessOutputs(EnoviaObject partProcess, Method method, Object... inArgument0) throws PLMxModelerException, Exception {
		IVPLMProductionSystemNav processNav = PPRConnectorServices.GetProdSystemNavModeler(context);
		// Each row pairs an output entity with its connection. Only column 0 is used here, and
		// each output becomes a reference object named from its PLM id. For rows
		// [[o1,c1],[o2,c2]], two objects for o1 and o2 are returned.
		PLMxEntityDef[][] outPutsAndCnx = processNav.getOutputsAndCnx(partProcess.getPLMxReference(context));
		// The shared EnoviaObject.NO_ENOVIAOBJECTS constant is returned rather than a new list, so
		// callers must not add to what this returns.
		if (outPutsAndCnx==null || outPutsAndCnx.length==0)
			return EnoviaObject.NO_ENOVIAOBJECTS;
		List<EnoviaObject> outputData = new ArrayList<EnoviaObject>();
		for (int i=0; i< outPutsAndCnx.length; i++) {
			EnoviaObject outPut = EnoviaObject.newReferenceObject(method.getType(), outPutsAndCnx[i][0].getPLMIdentifier(), PLMConnectorServices.getNameFromPLMID(context, outPutsAndCnx[i][0].getPLMIdentifier()), this.config, this);
			// The reference PLM id is set to the same identifier the object was created with.
			outPut.setRefPlmID(outPutsAndCnx[i][0].getPLMIdentifier());
			outputData.add(outPut);
		}
		return outputData;
	}	
	
	/**
	 * Returns process implemented by L+MI Resource
	 * @param resource L+MI Resource Reference
	 * @param method call
	 * @return
	 * @throws PLMxModelerException 
	 */
	public List<EnoviaObject> getImplementedProcess(EnoviaObject resource, Method method, Object... inArgument0) throws PLMxModelerException, Exception {
			IVPLMProductionSystemNav processOutputsNav = PPRConnectorServices.GetProdSystemNavModeler(context);
			PLMxReferenceEntity plmID = resource.getPLMxReference(context);
			// The incoming object's PLM reference is passed straight to getImplementedObjects.
			// Each returned reference becomes one DELFmiFunctionReference-typed object, in the
			// returned order.
			PLMxReferenceEntity[] implementedProcesses = processOutputsNav.getImplementedObjects(plmID);
			if (implementedProcesses==null || implementedProcesses.length==0)
				return EnoviaObject.NO_ENOVIAOBJECTS;
			
			List<EnoviaObject> processData = new ArrayList<EnoviaObject>();

			//Create the Enovia Objects for Process Data
			for (int i=0; i< implementedProcesses.length; i++) {
				EnoviaObject process = EnoviaObject.newReferenceObject(method.getType(), implementedProcesses[i].getPLMIdentifier(), PLMConnectorServices.getNameFromPLMID(context, implementedProcesses[i].getPLMIdentifier()), this.config, this);
				process.setRefPlmID(implementedProcesses[i].getPLMIdentifier());
				processData.add(process);
			}
			
			return processData;
	}	

	/**
	 * Returns resources capable to implement process/operation
	 * @param operationReference  L+MI Operation/Process Reference
	 * @param method call
	 * @return list of enovia objects representing L+MI Capable Resources
	 * @throws PLMxModelerException 
	 */
	public List<EnoviaObject> getCapableResources(EnoviaObject operationReference, Method method, Object... inArgument0) throws PLMxModelerException, Exception {
			IVPLMProductionSystemNav processOutputsNav = PPRConnectorServices.GetProdSystemNavModeler(context);
			// Rows pair a capable resource (column 0) with its connection (column 1). This handler
			// builds objects from column 0 only, while getCapableResourcesCnx makes the same query
			// and uses column 1.
			PLMxEntityDef[][] resource_Cnx_Data = processOutputsNav.getCapableResourcesAndCnx(operationReference.getPLMxReference(context));
			if (resource_Cnx_Data==null || resource_Cnx_Data.length==0)
				return EnoviaObject.NO_ENOVIAOBJECTS;
			
			List<EnoviaObject> capableResourcesData = new ArrayList<EnoviaObject>();
			//Create the Enovia Objects for Capable Resources Data
			for (int i=0; i< resource_Cnx_Data.length; i++) {
				EnoviaObject capableResource = EnoviaObject.newReferenceObject(method.getType(), resource_Cnx_Data[i][0].getPLMIdentifier(), PLMConnectorServices.getNameFromPLMID(context, resource_Cnx_Data[i][0].getPLMIdentifier()), this.config, this);
				capableResource.setRefPlmID(resource_Cnx_Data[i][0].getPLMIdentifier());
				capableResourcesData.add(capableResource);
			}
			return capableResourcesData;
	}	
	
	/**
	 * Returns CNX object between resources capable to implement process/operation
	 * @param operationReference  L+MI Operation/Process Reference
	 * @param method call
	 * @return list of enovia objects representing Relationship between Process or capable Resources
	 * @throws PLMxModelerException 
	 */
	public List<EnoviaObject> getCapableResourcesCnx(EnoviaObject operationReference, Method method, Object... inArgument0) throws PLMxModelerException, Exception {
			IVPLMProductionSystemNav processOutputsNav = PPRConnectorServices.GetProdSystemNavModeler(context);
			PLMxEntityDef[][] resource_Cnx_Data = processOutputsNav.getCapableResourcesAndCnx(operationReference.getPLMxReference(context));
			if (resource_Cnx_Data==null || resource_Cnx_Data.length==0)
				return EnoviaObject.NO_ENOVIAOBJECTS;
			
			List<EnoviaObject> capableResources_CnxData = new ArrayList<EnoviaObject>();
			//Create the Enovia Objects for Capable Resources Cnx Data
			for (int i=0; i< resource_Cnx_Data.length; i++) {
				// Each connection becomes its own reference object, typed DELAsmProcessCanUseCnx
				// by the registration.
				EnoviaObject capableResourceCnx = EnoviaObject.newReferenceObject(method.getType(), resource_Cnx_Data[i][1].getPLMIdentifier(), PLMConnectorServices.getNameFromPLMID(context, resource_Cnx_Data[i][1].getPLMIdentifier()), this.config, this);
				// The connection entity is attached to operationReference, not to
				// capableResourceCnx. Every row uses the same key "PLMxEntityDef".
				operationReference.addAdditionalData("PLMxEntityDef", resource_Cnx_Data[i][1]);
				capableResources_CnxData.add(capableResourceCnx);
			}
			
			
			return capableResources_CnxData;
	}	

	/**
	 * Returns the text of a L+MI WKI Instruction
	 * @param wkInstruction L+MI WKI Instruction reference
	 * @param method call
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public RichText getWIInstructionText(EnoviaObject wkInstruction, Method method, Object... inArgument0) throws UnsupportedEncodingException, ConnectorException, Exception {
		// The attribute is addressed as type name, a dot, then attribute name. A present value
		// goes through getHTMLRichText, so the text is taken as HTML markup.
		String textValue = wkInstruction.getAttributeValue(context, "DELWkiInstructionReference.V_WIInstruction_Text");
		if (textValue!=null)
			return getHTMLRichText(textValue);
		else
			return new TextRAW(textValue);
	}
	

	/**
	 * Returns the message of a L+MI WKI Alert
	 * @param wkAlert L+MI WKI Alert reference
	 * @param method call
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public RichText getWIAlertText(EnoviaObject wkAlert, Method method, Object... inArgument0) throws UnsupportedEncodingException, ConnectorException, Exception {
		// Same pattern as the instruction text, reading the alert message attribute instead.
		String textValue = wkAlert.getAttributeValue(context, "DELWkiAlertReference.V_WIAlert_Message");
		if (textValue!=null)
			return getHTMLRichText(textValue);
		else
			return new TextRAW(textValue);
	}

	/**
	 * Returns the text of a L+MI Data Collect
	 * @param wkDataCollect L+MI WKI Data Collect reference
	 * @param method call
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public RichText getWIDataCollectText(EnoviaObject wkDataCollect, Method method, Object... inArgument0) throws UnsupportedEncodingException, ConnectorException, Exception {
		// The attribute name is built from the public constant, giving
		// "DELWkiDataCollectReference.V_WIDC_Text".
		String textValue = wkDataCollect.getAttributeValue(context, (VPLMTYP_WKDATACOLLECT_REFERENCE + ".V_WIDC_Text"));
		if (textValue!=null)
			return getHTMLRichText(textValue);
		else
			return new TextRAW(textValue);
	}

	/**
	 * Returns the text of a L+MI SignOff instruction
	 * @param wkSignOff L+MI SignOff Instruction reference
	 * @param method call
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public RichText getWISignOffText(EnoviaObject wkSignOff, Method method, Object... inArgument0) throws UnsupportedEncodingException, ConnectorException, Exception {
		// Same pattern again, with the sign-off text attribute built from
		// VPLMTYP_WKSIGNOFF_REFERENCE.
		String textValue = wkSignOff.getAttributeValue(context, (VPLMTYP_WKSIGNOFF_REFERENCE + ".V_WISignOff_Text"));
		if (textValue!=null)
			return getHTMLRichText(textValue);
		else
			return new TextRAW(textValue);
	}

	/**
	 * Returns text 
	 * @param textValue - the rich text from PLM
	 * @return TextRichHTML
	 * @throws Exception
	 */
	private RichText getHTMLRichText(String textValue) throws Exception
	{
		// All four work-instruction text handlers route present values through this one wrapper,
		// so a different rich-text format would only need a change here.
		return new TextHTML(textValue);
	}
	
	/**
	 * Returns the compiled 3D work instruction of an operation, looked up first under its parent system, then under the operation itself
	 * @param wkObject L+MI Operation reference
	 * @param method call
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	
	public EnoviaObject getCompiled3DWki(EnoviaObject wkObject, Method method, Object... inArgument0) throws UnsupportedEncodingException, ConnectorException, Exception {
		
		IVPLMProductionSystemNav prodSysNav = PPRConnectorServices.GetProdSystemNavModeler(context);
		String rgnElementPLMID = null;
		wkObject.getPLMxReference(context);
		//Only one compiled WKI reference is expected
		PLMxReferenceEntity[]  compiledWki3DFiles =  null;

		// The operation's physical id is turned into an Oxid so that a navigation object can be
		// built. findFirstParentSystem works on that navigation object, not on the EnoviaObject.
		IOxidService oxidService = IdentificationServicesProvider.getOxidService();
		String wkomPid = wkObject.getPhysicalID();
		Oxid wkomOxid = oxidService.getOxidFromPid(context, wkomPid);
		try {
			INavBusObject wkOmNav = NavigationServicesProvider.getNavBusProvider().createNavBusObject(context, wkomOxid);
			// The parent search receives listLoadedObjIDs, which holds only ids recorded by
			// getSubProductionOperations. What it can find therefore depends on which expansions
			// have already run in this class.
			INavBusObject topPerfSystem = PPRConnectorServices.findFirstParentSystem(wkOmNav, listLoadedObjIDs, context,this,config, reqInfo);
			if (null != topPerfSystem)
			{
				Oxid perfoSysOxid = ((IOxIdentifiable)topPerfSystem).getOxid();
				perfoSysOxid.getKind();
				String pidj = perfoSysOxid.getPhysicalid();
				// The parent system's physical id is converted back to a PLM id, because
				// getChildrenOfType takes PLM ids.
				rgnElementPLMID = PLMConnectorServices.getPLMID(context, pidj, false);
				//then we expand using plm id to the top system and pull the data
				compiledWki3DFiles = prodSysNav.getChildrenOfType(rgnElementPLMID, "DELPPRCompiled3DWki/DELPPRCompiled3DWkiReference", null, null, null, 0, -1);
				// The system-level path is used only when exactly one compiled WKI reference hangs
				// under the parent system. With none or several, control drops to the
				// operation-level lookup below.
				if (compiledWki3DFiles.length == 1)
				{
					String objectName = wkObject.getAttributeValue(context, "PLM_ExternalID");
					// The trailing dot keeps operations whose ids share a prefix apart. With
					// external ID "OP-10", the filter "OP-10." keeps "OP-10.step1.png" but not
					// "OP-100.step1.png".
					objectName = objectName.concat(".");
					// The operation's external ID followed by a dot is used as the prefix filter, so only images
					// whose names start with it are taken from the system-level compiled WKI.
					EnoviaObject wkiEnoviaObj =  getCompiledDataForPublishedOP(wkObject, compiledWki3DFiles[0], objectName);
					// A null here means no image under the system matched this operation. The
					// search then continues with the operation's own compiled WKI.
					if (null != wkiEnoviaObj)
						return wkiEnoviaObj;
				}
			}
		}
		catch (Exception e)		
		{
			// fall back to the operation's own compiled WKI
		}	
		//Try another one 
		compiledWki3DFiles =  prodSysNav.getChildrenOfType(wkObject.getPLMxReference(context).getPLMIdentifier(), "DELPPRCompiled3DWki/DELPPRCompiled3DWkiReference", null, null, null, 0, -1);
		// No compiled WKI under the operation gives null, so the report shows no compiled WKI for
		// it.
		if (compiledWki3DFiles==null ||  compiledWki3DFiles.length ==0)
			return null;
		if (compiledWki3DFiles.length!= 1)
			throw new ConnectorException("There should be only one compiled3DWkiRef");	

		// The empty filter matches every name, since String.startsWith("") is true. All
		// non-thumbnail images of the operation's own compiled WKI are therefore taken.
		return getCompiledDataForPublishedOP(wkObject,compiledWki3DFiles[0], "");
	}	

	/**
	 * Builds a Compiled3DWKI object from the images of one compiled WKI reference, keeping only
	 * names that start with nameFilter. It returns null when the reference is null, when no image
	 * qualifies, or when any kept image has no data or an unsupported extension.
	 */
	public EnoviaObject getCompiledDataForPublishedOP(EnoviaObject wkObject,  PLMxReferenceEntity performingOperation_1, String nameFilter)
	{
		EnoviaObject wkiEnoviaObj = null;
		if (null == performingOperation_1)
			return wkiEnoviaObj;
		IVPLMProductionSystemNav prodSysNav = PPRConnectorServices.GetProdSystemNavModeler(context); 
		try {	    
			// Keys are image names and values are ByteArrayOutputStream buffers, as the casts
			// below assume. Pictures are built in the map's iteration order.
			Map<?, ?> imageContainer = prodSysNav.extractOrderedImgsWithNamesFromCompiledWKIData(performingOperation_1);  
			Type compiledWKi3DType =  config.getTypeNamed("Compiled3DWKI", this);  
			
			Iterator<?> objNamesAndImgsIt = imageContainer.keySet().iterator();
			List<EnoviaObject> listOfPictureFiles = new ArrayList<>();
			while(objNamesAndImgsIt.hasNext())
			{
				String objImgName = (String)objNamesAndImgsIt.next();
				if (!objImgName.startsWith(nameFilter))
					continue;//Ignore files not belonging to the object passed in...
				// The suffix test is case-sensitive, so only names ending exactly in
				// "THUMBNAIL.png" are skipped.
				boolean isThumbNail = objImgName.endsWith("THUMBNAIL.png");
				if (isThumbNail == true)
					continue;//Ignore Thumb Nails
				ByteArrayOutputStream path = (ByteArrayOutputStream)imageContainer.get(objImgName);
				// A missing buffer ends the whole method with null, discarding any pictures
				// already collected.
				if (null == path)
					return null;
				byte[] imgData = path.toByteArray();
				ImageObject imgObj = null;
				// Extension tests are case-sensitive and only ".jpg" and ".png" are accepted. A
				// name ending in ".JPG" or ".gif" leaves imgObj null, and the method returns null.
				if (objImgName.endsWith(".jpg")){
					imgObj = new ImageObject(new MediaData.MediaBuf(imgData), ImageType.JPG);
				}
				else if (objImgName.endsWith(".png")){
					imgObj = new ImageObject(new MediaData.MediaBuf(imgData), ImageType.PNG);
				}
				if (null == imgObj)
					return null;
				// The id suffix is the lower-cased name without its extension. "OP-10.Step1.png"
				// gives base name "op-10.step1" and id wkObject.getId() + "op-10.step1". The
				// original-case name is kept separately under "name".
				String lowerCaseName = objImgName.toLowerCase(Locale.ENGLISH);
				int dotPos = lowerCaseName.lastIndexOf('.');
				String baseName = lowerCaseName.substring(0, dotPos);
				String objPlmId = wkObject.getId() + baseName;
				// The picture takes the operation object's config and connector rather than this
				// connector's fields.
				EnoviaObject pictureObj = EnoviaObject.newObject(config.getTypeNamed("PictureFile", this), objPlmId, baseName, wkObject.config, wkObject.getConnector());
				pictureObj.addAdditionalData("image", imgObj);
				pictureObj.addAdditionalData("name", objImgName);
				listOfPictureFiles.add(pictureObj);
			}
			// The compiled WKI object is created only when at least one picture was kept.
			// Otherwise null is returned, which in getCompiled3DWki triggers the fallback lookup.
			if (!listOfPictureFiles.isEmpty()) {
				wkiEnoviaObj = new EnoviaObject(compiledWKi3DType, wkObject);
				wkiEnoviaObj.addAdditionalData("pictures", listOfPictureFiles);
			}   	                    
		}    
		catch (Exception e) {       
			// return whatever was built so far
		}
		return wkiEnoviaObj;
	}
	
	/**
	 * Returns the pictures of a compiled 3D WKI
	 * @param compiled3DWkiRefObj compiled 3D WKI object
	 * @param method call
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public List<EnoviaObject> getCompiled3DWkiPictures(EnoviaObject compiled3DWkiRefObj, Method method, Object... inArgument0) throws UnsupportedEncodingException, ConnectorException, Exception {
		// This reads only the list that getCompiledDataForPublishedOP stored under "pictures". The
		// list is returned as is, without a copy.
		List<EnoviaObject> pictureImagesObjs = (List<EnoviaObject>)compiled3DWkiRefObj.getAdditionalData("pictures");
		return pictureImagesObjs;
	}
	
	/**
	 * Returns the image of a picture file
	 * @param wkPictureImgObj picture file object
	 * @param method call
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public ImageObject getCompiled3DWkiImage(EnoviaObject wkPictureImgObj, Method method, Object... inArgument0) throws UnsupportedEncodingException, ConnectorException, Exception {
		// The ImageObject was built in getCompiledDataForPublishedOP as JPG or PNG from the stored
		// bytes.
		ImageObject imgObj = (ImageObject)wkPictureImgObj.getAdditionalData("image");
		return imgObj;
	}

	/**
	 * Returns the image name of a picture file, without extension
	 * @param wkPictureImgObj picture file object
	 * @param method call
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public String getCompiled3DWkiImageName(EnoviaObject wkPictureImgObj, Method method, Object... inArgument0) throws UnsupportedEncodingException, ConnectorException, Exception {
		String imgName = (String)wkPictureImgObj.getAdditionalData("name");
		// Stored names always ended in ".jpg" or ".png" when the picture was built, so a dot is
		// present. Case is preserved: "OP-10.Step1.png" gives "OP-10.Step1", while the picture's
		// id uses the lower-cased form.
		int dotPos = imgName.lastIndexOf('.');
		String fileName = imgName.substring(0, dotPos);
		return fileName;
	}

	/**
	 * Returns the Manufacturing Items scoped by a L+MI System
	 * @param iResource L+MI System Reference
	 * @param method call
	 * @return
	 * @throws PLMxModelerException 
	 */
	public List<EnoviaObject> GetScopedMfgItemsFromSystem(EnoviaObject iResource, Method method, Object... inArgument0) throws PLMxModelerException, Exception {
			List<EnoviaObject> resultEnoviaObjectList = new ArrayList<EnoviaObject>();
			IVPLMProductionSystemNav processOutputsNav = PPRConnectorServices.GetProdSystemNavModeler(context);
			PLMxReferenceEntity plmxId = iResource.getPLMxReference(context);
			// The modeler works on physical ids, so the system's PLM identifier is reduced to one
			// and wrapped in a one-element list.
			String uuid = PLMIDAnalyser.getPhysicalID(plmxId.getPLMIdentifier());
			List<String> uuidList = new ArrayList<>();
			uuidList.add(uuid);
			Map<String, List<Map<?,?>>> scopedMBOMPIDs = new HashMap<>();
			try {
				// If the query throws, the map stays empty and the handler returns an empty list
				// instead of failing.
				scopedMBOMPIDs =  processOutputsNav.getScopedMBOMorWorkplanReferencePIDsFromSystemOrWorkplanReferencePIDsList(context, uuidList);
			}
			catch (Exception e) {
				// no scoped items
			}

			//For each set of MBOMS references...
			Iterator<String> scopedSystemsKeysIt = scopedMBOMPIDs.keySet().iterator();
			while (scopedSystemsKeysIt.hasNext()) {
				String mbomReferenceUUID = scopedSystemsKeysIt.next();
				// Every list in the result map is walked, whatever its key. Items from all keys go
				// into one flat result, in map iteration order.
				List<Map<?,?>>  pidList = scopedMBOMPIDs.get(mbomReferenceUUID);
				//Create an Enovia Object for each scoped item
				for (Map<?,?> iMap : pidList)
				{
					// Each item map's "physicalid" is converted back to a PLM id. That PLM id
					// supplies both the new object's identity and its name.
					String pid = iMap.get("physicalid").toString();
					String plmid = PLMConnectorServices.getPLMID(context, pid, false);
					System.out.println("RGN ---- Mfg Assy PLMID: " + plmid);
					String objName = PLMConnectorServices.getNameFromPLMID(context, plmid);
					EnoviaObject mfgItemAssyRef = EnoviaObject.newReferenceObject(method.getType(), plmid, objName, this.config, this);		
					resultEnoviaObjectList.add(mfgItemAssyRef);	  											
				}
			}
			return resultEnoviaObjectList;
	}	

	/**
	 * Returns the Resources scoping a L+MI System
	 * @param iSystem L+MI System Reference
	 * @param method call
	 * @return
	 * @throws PLMxModelerException 
	 */
	public List<EnoviaObject> GetScopingResourcesFromSystem(EnoviaObject iSystem, Method method, Object... inArgument0) throws PLMxModelerException, Exception {
			List<EnoviaObject> resultEnoviaObjectList = new ArrayList<EnoviaObject>();
			IResourceDataAccess resSimDataAccess = PPRConnectorServices.GetResourceDataModeler(context);
			PLMxReferenceEntity plmxId = iSystem.getPLMxReference(context);
			// Same shape as GetScopedMfgItemsFromSystem, but it asks the resource data modeler for
			// scoping resource references of the system's physical id.
			String uuid = PLMIDAnalyser.getPhysicalID(plmxId.getPLMIdentifier());
			List<String> uuidList = new ArrayList<>();
			uuidList.add(uuid);
			Map<String, List<Map<?,?>>> scopedResourcePIDs = new HashMap<>();
			try {
				// An exception from the modeler leaves the map empty, giving an empty result list.
				scopedResourcePIDs = resSimDataAccess.getScopingResourceReferencePIDsFromSystemReferencePIDsList(context, uuidList); 

			}
			catch(Exception e) {
				// no scoping resources
			}
			//For each set of Resource references...
			Iterator<String> scopedResourcesKeysIt = scopedResourcePIDs.keySet().iterator();
			while (scopedResourcesKeysIt.hasNext()) {
				String systemKeyUUID = scopedResourcesKeysIt.next();
				List<Map<?,?>> pidList = scopedResourcePIDs.get(systemKeyUUID);
				//Create a Enovia Object Reference for each Scoping Resource
				for (Iterator<?> iterator = pidList.iterator(); iterator.hasNext();) {
					Map<?,?> iMap = (Map<?,?>) iterator.next();

					String pid = iMap.get("physicalid").toString();
					String plmid = PLMConnectorServices.getPLMID(context, pid, false);
					String objName = PLMConnectorServices.getNameFromPLMID(context, plmid);
					EnoviaObject resourceRef = EnoviaObject.newReferenceObject(method.getType(), plmid, objName, this.config, this);		
					resultEnoviaObjectList.add(resourceRef);	  											
				}

			}


			return resultEnoviaObjectList;
	}	

	/**
	 * Returns the Systems scoped by a L+MI Resource
	 * @param iResource L+MI Resource Reference
	 * @param method call
	 * @return
	 * @throws PLMxModelerException 
	 */
	public List<EnoviaObject> GetScopedSystemsOfResource(EnoviaObject iResource, Method method, Object... inArgument0) throws PLMxModelerException, Exception {
			List<EnoviaObject> resultEnoviaObjectList = new ArrayList<EnoviaObject>();
			IResourceDataAccess resourceSimNav = PPRConnectorServices.GetResourceDataModeler(context);	
			PLMxReferenceEntity plmxId = iResource.getPLMxReference(context);
			List<String> uuidList = new ArrayList<>();
			// Here the physical id is derived through PLMIDService.convertToPLMID(...).getPid()
			// rather than PLMIDAnalyser.getPhysicalID. Both forms end as a one-element input list.
			uuidList.add(PLMIDService.convertToPLMID(plmxId.getPLMIdentifier()).getPid());
			Map<String, List<Map<?,?>>> scopedSystemsPIDs = new HashMap<>();
			try {
				// The resource's physical id is looked up as a resource reference. Each scoped
				// system found becomes a DELLmiProductionSystemReference-typed object, per the
				// registration.
				scopedSystemsPIDs = resourceSimNav.getScopedSystemReferencePIDsFromResourceReferencePIDsList(context, uuidList);
			}
			catch (Exception e) {
				// no scoped systems
			}

			//For each set of System references...
			Iterator<String> scopedSystemsKeysIt = scopedSystemsPIDs.keySet().iterator();
			while (scopedSystemsKeysIt.hasNext()) {
				String mbomReferenceUUID = scopedSystemsKeysIt.next();
				List<Map<?,?>>  pidList = scopedSystemsPIDs.get(mbomReferenceUUID);
				//Create an Enovia Object for Each Scoped System 
				for (Map<?,?> iMap : pidList)
				{
					String pid = iMap.get("physicalid").toString();
					String plmid = PLMConnectorServices.getPLMID(context, pid, false);
					String objName = PLMConnectorServices.getNameFromPLMID(context, plmid);
					EnoviaObject mfgItemAssyRef = EnoviaObject.newReferenceObject(method.getType(), plmid, objName, this.config, this);		
					resultEnoviaObjectList.add(mfgItemAssyRef);	  											
				}
			}
			return resultEnoviaObjectList;
	}	

	/**
	 * Returns the Manufacturing Items scoping a Product
	 * @param iProduct Product Reference
	 * @param method call
	 * @return
	 * @throws PLMxModelerException 
	 */
	public List<EnoviaObject> GetScopingMfgItemsFromProduct(EnoviaObject iProduct, Method method, Object... inArgument0) throws PLMxModelerException, Exception {
			List<EnoviaObject> resultEnoviaObjectList = new ArrayList<EnoviaObject>();
			IVPLMFctProcessImplementLinkNav productImpLinkNav = PPRConnectorServices.GetFctProcessImplementLinkModeler(context);	
			
			// Without the implement-link modeler, the handler returns an empty list rather than
			// failing.
			if(productImpLinkNav != null)
			{
				PLMxReferenceEntity plmxId = iProduct.getPLMxReference(context);
				String productPUID = PLMIDService.convertToPLMID(plmxId.getPLMIdentifier()).getPid();
				List<String> uuidList = new ArrayList<>();
				uuidList.add(productPUID);
				Map<String, List<Map<?,?>>> scopedMfgItemPIDs = new HashMap<>();
				try {
					// Query failures are treated as "no scoping items" and give an empty result.
					scopedMfgItemPIDs = productImpLinkNav.getScopingMBOMReferencePIDsFromProductReferencePIDsList(context, uuidList);
				}
				catch (Exception e) {
					// no scoping items
				}

				//For each set of MBOMS references...
				
				Iterator<String> scopedMfgItemsKeysIt = scopedMfgItemPIDs.keySet().iterator();
				while (scopedMfgItemsKeysIt.hasNext()) {
					String mbomReferenceUUID = scopedMfgItemsKeysIt.next();
					List<Map<?,?>>  pidList = scopedMfgItemPIDs.get(mbomReferenceUUID);
					//Create an Enovia Object for each scoping item
					for (Map<?,?> iMap : pidList)
					{
						// Every scoping manufacturing item from every key becomes one reference
						// object, named via its PLM id.
						final String pid = iMap.get("physicalid").toString();
						final String plmid = PLMConnectorServices.getPLMID(context, pid, false);
						final String objName = PLMConnectorServices.getNameFromPLMID(context, plmid);
						EnoviaObject mbomRef = EnoviaObject.newReferenceObject(method.getType(), plmid, objName, this.config, this);		
						resultEnoviaObjectList.add(mbomRef);	  											
					}
				}

			}
			return resultEnoviaObjectList;
	}	


	/**
	 * Returns the rgn entity path of an operation instance
	 * @param iOperation operation instance
	 * @param method call
	 * @return
	 */
	
	//GetOperationRgnEntityPath
	public EnoviaObject GetOperationRgnEntityPath(EnoviaObject iOperation, Method method, Object... inArgument0) throws Exception {
		EnoviaObject operationEnoviaObj = null;
		//Get PLM Instance Path
		if (null == iOperation)
			return null;
		// The instance path is read from the incoming object. An empty or missing path ends with
		// null.
		PLMxRefInstanceEntity[] pathToOrigin = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iOperation, context);
		if (null == pathToOrigin || pathToOrigin.length <= 0)
			return null;
		// The cast goes through Object so the compiler accepts it. It succeeds at run time only if
		// the array's actual element type is assignable to PLMxEntityDef.
		operationEnoviaObj = PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath((PLMxEntityDef[]) (Object) pathToOrigin, method.getType(), false, context, this, config, reqInfo);
		return operationEnoviaObj;
	}
	
	//GetProductRgnEntityPath
	public EnoviaObject GetProductRgnEntityPath(EnoviaObject iProduct, Method method, Object... inArgument0) throws Exception {
		EnoviaObject productEnoviaObj = null;
		//Get PLM Instance Path
		if (null == iProduct)
			return null;
		// Same as GetOperationRgnEntityPath; only the return type, taken from the calling Method,
		// differs.
		PLMxRefInstanceEntity[] pathToOrigin = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iProduct, context);
		if (null == pathToOrigin || pathToOrigin.length <= 0)
			return null;
		productEnoviaObj = PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath((PLMxEntityDef[]) (Object) pathToOrigin, method.getType(), false, context, this, config, reqInfo);
		return productEnoviaObj;
	}

	//GetResourceRgnEntityPath
	public EnoviaObject GetResourceRgnEntityPath(EnoviaObject iResource, Method method, Object... inArgument0) throws Exception {
		EnoviaObject resourceEnoviaObj = null;
		//Get PLM Instance Path
		if (null == iResource)
			return null;
		// Identical steps again; the resource path type comes from the registration on
		// rel_VPMInstance.
		PLMxRefInstanceEntity[] pathToOrigin = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iResource, context);
		if (null == pathToOrigin || pathToOrigin.length <= 0)
			return null;
		resourceEnoviaObj = PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath((PLMxEntityDef[]) (Object) pathToOrigin, method.getType(), false, context, this, config, reqInfo);
		return resourceEnoviaObj;
	}

	public List<EnoviaObject> GetImplementedProcessRgnEntityPath(EnoviaObject pPLMxIDRefEntity, Method method, Object... inArgument0) throws PLMxModelerException, Exception {
		// A null input gives null, while every other early exit below gives an empty list.
		if (null == pPLMxIDRefEntity)
			return null;
		List<EnoviaObject> resultEnoviaObjectList = new ArrayList<>();
		//Get PLM Instance Path
		PLMxRefInstanceEntity[] pathToOrigin = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(pPLMxIDRefEntity, context);
		if (null == pathToOrigin || pathToOrigin.length <= 0)
			return resultEnoviaObjectList;
		IVPLMProductionSystemNav resSimDataAccess = PPRConnectorServices.GetProdSystemNavModeler(context);	
		if (null == resSimDataAccess)
			return resultEnoviaObjectList;
		PLMxEntityDef[][] pathTroughProcessesToOrigin = null;
		try {
			// getImplementedObjects receives the whole instance path and returns one path per
			// implemented process. If it throws, the result is treated as having no implemented
			// process.
			pathTroughProcessesToOrigin = resSimDataAccess.getImplementedObjects(pathToOrigin);
		}
		catch(Exception e) {
			// no implemented process
		}
		if (null == pathTroughProcessesToOrigin || pathTroughProcessesToOrigin.length <= 0)
			return resultEnoviaObjectList;
		
		for(PLMxEntityDef[] implementedProcessPath:pathTroughProcessesToOrigin){
			int size = implementedProcessPath.length;
			// The last element is checked so that a path ending at a port yields the process
			// instance path itself. [inst1, inst2, port] becomes [inst1, inst2].
			PLMxEntityDef validLastElement = implementedProcessPath[(size-1)];
			// drop a trailing port from the path
			if (null != validLastElement && (Object) validLastElement instanceof PLMxPortEntity)
			{
				implementedProcessPath = Arrays.copyOf(implementedProcessPath, (size-1));
			}
			if (null != implementedProcessPath && implementedProcessPath.length > 0)
			{
				// Paths must start with an instance entity; paths starting with anything else are
				// skipped. GetImplementedProcessReference makes the opposite choice on the same
				// query.
				if (null == implementedProcessPath[0] || (Object) implementedProcessPath[0] instanceof PLMxRefInstanceEntity == false)
					continue;
				EnoviaObject processEnoviaObj = PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath((PLMxEntityDef[]) implementedProcessPath, method.getType(), false, context, this, config, reqInfo);
				if (null != processEnoviaObj)
				{
					resultEnoviaObjectList.add(processEnoviaObj);
				}
			}
		}
		
		

		return resultEnoviaObjectList;
	}

	public List<EnoviaObject> GetImplementedProcessReference(EnoviaObject pPLMxIDRefEntity, Method method, Object... inArgument0) throws PLMxModelerException, Exception {
		if (null == pPLMxIDRefEntity)
			return null;
		List<EnoviaObject> resultEnoviaObjectList = new ArrayList<>();
		//Get PLM Instance Path
		PLMxRefInstanceEntity[] pathToOrigin = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(pPLMxIDRefEntity, context);
		if (null == pathToOrigin || pathToOrigin.length <= 0)
			return resultEnoviaObjectList;
		IVPLMProductionSystemNav resSimDataAccess = PPRConnectorServices.GetProdSystemNavModeler(context);	
		if (null == resSimDataAccess)
			return resultEnoviaObjectList;
		PLMxEntityDef[][] pathTroughProcessesToOrigin = null;
		try {
			// Same query as GetImplementedProcessRgnEntityPath, but no port is stripped. Only
			// paths whose first element is a reference entity are kept, so the results are typed
			// DELFmiFunctionReference.
			pathTroughProcessesToOrigin = resSimDataAccess.getImplementedObjects(pathToOrigin);
		}
		catch(Exception e) {
			// no implemented process
		}
		if (null == pathTroughProcessesToOrigin || pathTroughProcessesToOrigin.length <= 0)
			return resultEnoviaObjectList;
		
		for(PLMxEntityDef[] implementedProcessPath:pathTroughProcessesToOrigin){
			if (null != implementedProcessPath && implementedProcessPath.length > 0)
			{
				if (null == implementedProcessPath[0] || (Object) implementedProcessPath[0] instanceof PLMxReferenceEntity == false)
					continue;
				EnoviaObject processEnoviaObj = PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath((PLMxEntityDef[]) implementedProcessPath, method.getType(), false, context, this, config, reqInfo);
				if (null != processEnoviaObj)
				{
					resultEnoviaObjectList.add(processEnoviaObj);
				}
			}
		}
		
		

		return resultEnoviaObjectList;
	}
	
	//GetImplementedProductRgnEntityPath
	public EnoviaObject GetImplementedProductRgnEntityPath(EnoviaObject pPLMxIDRefEntity, Method method, Object... inArgument0) throws PLMxModelerException, Exception {
		EnoviaObject productEnoviaObj = null;
		if (null == pPLMxIDRefEntity)
			return productEnoviaObj;
		//Get PLM Instance Path
		PLMxRefInstanceEntity[] pathToOrigin = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(pPLMxIDRefEntity, context);
		if (null == pathToOrigin || pathToOrigin.length <= 0)
			return null;
		IVPLMFctProcessNav functionalProcessNav = PPRConnectorServices.GetFctProcessNavModeler(context);	
		if (null == functionalProcessNav)
			return null;
		PLMxEntityDef[] pathTroughProductToOrigin = null;
		try {
			// A single implemented-product path is asked for, so the handler returns at most one
			// object. Failures or an empty path give null.
			pathTroughProductToOrigin = functionalProcessNav.getImplementedObject(pathToOrigin,true);
		}
		catch(Exception e) {
			// no implemented product
		}
		if (null == pathTroughProductToOrigin || pathTroughProductToOrigin.length <= 0)
			return null;
			productEnoviaObj = PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath((PLMxEntityDef[]) pathTroughProductToOrigin, method.getType(), false, context, this, config, reqInfo);
		return productEnoviaObj;
	}


	//GetImplementingOperationRgnEntityPath 
	public List<EnoviaObject> GetImplementingOperationRgnEntityPath(EnoviaObject pPLMxIDRefEntity, Method method, Object... inArgument0) throws PLMxModelerException, Exception {
		List<EnoviaObject> resultEnoviaObjectList = new ArrayList<>();
		//Get PLM Instance Path
		if (null == pPLMxIDRefEntity)
			return resultEnoviaObjectList;
		PLMxRefInstanceEntity[] pathToOrigin = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(pPLMxIDRefEntity, context);
		if (null == pathToOrigin || pathToOrigin.length <= 0)
			return resultEnoviaObjectList;
		IVPLMProductionSystemNav resSimDataAccess = PPRConnectorServices.GetProdSystemNavModeler(context);	
		if (null == resSimDataAccess)
			return resultEnoviaObjectList;
		PLMxEntityDef[][] pathsToImplementingOperations = null;
		try {
			// Only the first instance of the path is used to find implementing objects. The outer
			// path elements do not take part in the lookup.
			String plmironID = pathToOrigin[0].getPLMIdentifier();
			pathsToImplementingOperations = resSimDataAccess.getImplementingObjects(plmironID);
		}
		catch (Exception e) {
			// no implementing operation
		}
		if (null == pathsToImplementingOperations || pathsToImplementingOperations.length <= 0)
			return resultEnoviaObjectList;
		
		for(PLMxEntityDef[] iPath:pathsToImplementingOperations){
			
			int size = iPath.length;
			if (null != iPath && size > 0 && iPath[0] != null && (Object) iPath[0] instanceof PLMxRefInstanceEntity)
			{
				// keep only the first element of the path
				if (size > 1){
					// An implementing path [opInst, sub, port] is reduced to [opInst], so each
					// result is a one-element operation path.
					iPath = Arrays.copyOf(iPath, 1);
				}
				EnoviaObject operationEnoviaObj = PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath(iPath, method.getType(), false, context, this, config, reqInfo);
				if (null != operationEnoviaObj)
				{
					resultEnoviaObjectList.add(operationEnoviaObj);
				}
			}
		
		}

		return resultEnoviaObjectList;
	}


	//GetImplementingProcessRgnEntityPath
	public List<EnoviaObject> GetImplementingProcessRgnEntityPath(EnoviaObject pPLMxIDRefEntity, Method method, Object... inArgument0) throws PLMxModelerException, Exception {
		List<EnoviaObject> resultEnoviaObjectList = new ArrayList<>();
		//Get PLM Instance Path
		if (null == pPLMxIDRefEntity)
			return resultEnoviaObjectList;
		PLMxRefInstanceEntity[] pathToOrigin = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(pPLMxIDRefEntity, context);
		if (null == pathToOrigin || pathToOrigin.length <= 0)
			return resultEnoviaObjectList;
		//Get handle to Mfg Data
		IMBOMNavigationServices mfgDataNavSvs = MBOMServicesProvider.getNavigationServices();
		if (null == mfgDataNavSvs)
			return resultEnoviaObjectList;
		//Get PhysicalID to Product/Instance Under the System
		try
		{
			String instPlmID = pathToOrigin[0].getPLMIdentifier(); 
			// The first instance's PLM id is reduced to its physical id. That id is then wrapped
			// as a VPMInstance connection Oxid for the navigation bus.
			String instPID = PLMIDAnalyser.getPhysicalID(instPlmID);
			Oxid instOxid = new Oxid(instPID, "VPMInstance", BaseKind.connection);
			INavBusConnection instRel = NavigationServicesProvider.getNavBusProvider().createNavBusConnection(context, instOxid);
			List<INavBusConnection> instRelPath2 = new ArrayList<>();
			instRelPath2.add(instRel);
			List<List<INavBusConnection>> listPaths = new ArrayList<>();
			// The MBOM service takes a list of connection paths. A single path holding the one
			// connection is passed.
			listPaths.add(instRelPath2);
			//Get implementing processes...
			List<List> listOfImplementingProcesses = (List<List>) (List) mfgDataNavSvs.getImplementingInstancesFromList(context, listPaths);	
			//Create plm property paths to these processes
			for (List processInstPath : listOfImplementingProcesses)
			{
				// Each returned connection path is turned back into PLM entity definitions, so it
				// can be built into a process path object.
				PLMxEntityDef[] processInstEntDefs = (PLMxEntityDef[]) (Object) PPRConnectorServices.GetPLMxEntityPathFromConnection(processInstPath, context);	
				EnoviaObject productEnoviaObj = PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath(processInstEntDefs, method.getType(), false, context, this, config, reqInfo);
				if (null != productEnoviaObj)
				{
					resultEnoviaObjectList.add(productEnoviaObj);
				}

			}

		}
		catch(Exception e) {
			// Any failure is logged to standard output. Objects already added to the result are
			// still returned.
			e.printStackTrace();
			System.out.println("WKI_RGN: !!!! Failed to get handle to implmenting Processes");
		}

		return resultEnoviaObjectList;
	}

	//GetImplementedOperationsOfResource 
	public List<EnoviaObject> GetImplementedOperationsOfResource(EnoviaObject pPLMxIDRefEntity, Method method, Object... inArgument0) throws PLMxModelerException, Exception {
		List<EnoviaObject> resultEnoviaObjectList = new ArrayList<>();
		//Get PLM Instance Path
		if (null == pPLMxIDRefEntity)
			return resultEnoviaObjectList;
		PLMxRefInstanceEntity[] pathToOrigin = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(pPLMxIDRefEntity, context);
		if (null == pathToOrigin || pathToOrigin.length <= 0)
			return resultEnoviaObjectList;
		IResourceDataAccess resSimDataAccess = PPRConnectorServices.GetResourceDataModeler(context);	
		if (null == resSimDataAccess)
			return resultEnoviaObjectList;
		pathToOrigin[0].getReference();
		PLMxRefInstanceEntity[][] pathsToImplementingOperations = null;
		try {
			// Each returned path leads to an operation the resource implements. If the query
			// throws, the handler returns an empty list.
			pathsToImplementingOperations = resSimDataAccess.getImplementedObjects(null, pathToOrigin);
		}
		catch (Exception e) {
			// no implemented operation
		}
		if (null == pathsToImplementingOperations || pathsToImplementingOperations.length <= 0)
			return resultEnoviaObjectList;

		for(PLMxRefInstanceEntity[] iPath:pathsToImplementingOperations){

			// Only paths whose first element is a non-null instance entity become operation path
			// objects.
			if (null != iPath && iPath.length > 0 && iPath[0] != null &&  iPath[0] instanceof PLMxRefInstanceEntity)
			{
				EnoviaObject operationEnoviaObj = PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath((PLMxEntityDef[]) (Object) iPath, method.getType(), false, context, this, config, reqInfo);
				if (null != operationEnoviaObj)
				{
					resultEnoviaObjectList.add(operationEnoviaObj);
				}
			}

		}

		return resultEnoviaObjectList;
	}


	public EnoviaObject GetPointedInstanceFromRgnEntityPath(EnoviaObject iInstance, Method method, Object... inArgument0) throws PLMxModelerException, Exception
	{
		EnoviaObject dummyObj = null;
		//This functionality only works for Instances
		if (null == iInstance)
			return null;
		// Anything other than an instance yields null before any path lookup.
		boolean isInstance = PPRConnectorServices.IsInstance(iInstance);
		if (isInstance != true)
			return null;
		//Get Entity Path to item path - "full-plm-path"
		List<String> entityPathToOrigin = PPRConnectorServices.GetEntityPath(iInstance, true);
		if (null == entityPathToOrigin || entityPathToOrigin.isEmpty())
			return null;
		// The last id of the path is the pointed instance. It is removed from the list, leaving
		// the path above it. With [a, b, c], the object is built from c alone and then gets [a, b]
		// put in front.
		String mainPlmIDInst = entityPathToOrigin.remove(entityPathToOrigin.size()-1);
		PLMxRefInstanceEntity mainIDRefInst = VPLMModelerServices.getPLMInstanceEntity(context, mainPlmIDInst);
		if (null == mainIDRefInst)
			return null;
		// The one-element array is filled through an Object[] view. Element assignment is then
		// checked against the array's real element type at run time.
		PLMxEntityDef[] ourEntPath = new PLMxEntityDef[1];
		((Object[]) ourEntPath)[0] = mainIDRefInst;
		dummyObj = PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath(ourEntPath, method.getType(), false, context, this, config, reqInfo);
		if (null == dummyObj)
			return null;
		//Add the rest of the path in front of the pointed instance
		dummyObj.addAllEntitiesPathFirst(entityPathToOrigin);

		return dummyObj;
	}


	public List<EnoviaObject> GetPathInstancesFromRgnEntityPath(EnoviaObject iInstance, Method method, Object... inArgument0) throws Exception
	{
		List<EnoviaObject> pathToObj = new ArrayList<>();
		//Get the path required
		EnoviaObject dummyObj = null;
		if (null == iInstance)
			return pathToObj;
		PLMxRefInstanceEntity[] pathToOrigin = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iInstance, context);
		if (null == pathToOrigin || pathToOrigin.length <= 0)
			return pathToObj;
		List<PLMxRefInstanceEntity> partialPathEnoviaObjs =  new ArrayList<>();
		PLMxRefInstanceEntity[] newPath = null;
		//For each entry of the path create a partial path Enovia OBJ
		for(int i = 0; i < pathToOrigin.length; i++){
			PLMxRefInstanceEntity ent = pathToOrigin[i];
			// A single null entry discards all partial paths built so far and returns an empty
			// list.
			if (null == ent) {
				pathToObj.clear();
				return pathToObj;	
			}
			partialPathEnoviaObjs.add(ent);
			//Create path
			newPath = new PLMxRefInstanceEntity[partialPathEnoviaObjs.size()];
			partialPathEnoviaObjs.toArray(newPath);

			dummyObj = PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath((PLMxEntityDef[]) (Object) newPath, method.getType(), false, context, this, config, reqInfo);
			// A partial path that cannot be built is skipped, so the result can be shorter than
			// the path.
			if (null != dummyObj)
			{
				pathToObj.add(dummyObj);
			}
		}

		return pathToObj;
	}

	public String GetPathNameConcatFromRgnEntityPath(EnoviaObject iInstance, Method method, Object... inArgument0) throws Exception
	{
		// The separator " / " is placed between the entity names of the path.
		String pathName = PPRConnectorServices.GetEntityPathNameConcatFromEnoviaObject(iInstance, context, " / ");
		return pathName;
	}
	
	public String GetEntityNameFromRgnEntityPath(EnoviaObject iInstance, Method method, Object... inArgument0) throws PLMxModelerException, Exception
	{
		String entityName = null;
		// A null input gives a null name rather than an error.
		if (null != iInstance)
			entityName=iInstance.getName();
		return entityName;
	}
	
	
	public List<EnoviaObject> GetSubSystemsInSequence(EnoviaObject iProductionSys, Method method, Object... inArgument0) throws Exception
	{
		List<EnoviaObject> orderedListOfOperations = null;
		// Despite its name, the variable holds the production system reference type, which is the
		// only type accepted here.
		Type operationReferenceType = config.getTypeNamed("DELLmiProductionSystemReference", this);
		if (null == iProductionSys || iProductionSys.getType().isKindOf(operationReferenceType) != true ){
			return orderedListOfOperations;
		}
		//Childrens
		List<EnoviaObject> listOfChildren = this.getSubProductionSystems(iProductionSys, (Method)operationReferenceType.getDeclaredMethods().get("SubProductionSystems"), inArgument0);
		if (null == listOfChildren || true == listOfChildren.isEmpty())
			return orderedListOfOperations;
		int sizeOfChildList = listOfChildren.size();
		orderedListOfOperations = new ArrayList<>(sizeOfChildList);
		// Insertion order records the unsorted child order, and the set is handed to the
		// Sequencer. The loop below reads the set's order after sequencing. Two children with the
		// same instance id collapse into one entry, and the map keeps the later object.
		LinkedHashSet<String> childrenUUIDS = new LinkedHashSet<>(sizeOfChildList);
		Map<String, EnoviaObject> uuidToEnovObjMap = new HashMap<>(sizeOfChildList);
		for(EnoviaObject iEnoviaObj:listOfChildren){
			String instID = iEnoviaObj.getInstPlmID(context);
			childrenUUIDS.add(instID);
			uuidToEnovObjMap.put(instID, iEnoviaObj);
		}
		try{
			Sequencer orderer = new Sequencer(context);
			PLMxReferenceEntity parentPLMID = iProductionSys.getPLMxReference(context);
			// Sub-systems are ordered by product flow, whereas sub-operations and work
			// instructions use precedence constraints.
			boolean wasChildrenOrdered = orderer.SequenceChildrenEntitiesByProductFlow(parentPLMID, childrenUUIDS, null);
			if (false == wasChildrenOrdered){
				// When nothing was ordered, the unsorted expansion list itself is returned.
				orderedListOfOperations = listOfChildren;
				return orderedListOfOperations;
			}
			else{
				//Children might have beeen ordered ....
				Iterator<String> orderedIDChildIt = childrenUUIDS.iterator();
				while(orderedIDChildIt.hasNext()){
					String orderedID = orderedIDChildIt.next();
					EnoviaObject childObj = uuidToEnovObjMap.get(orderedID);
					// Ids not found in the map are skipped, so only children from the expansion
					// appear in the result.
					if (null != childObj)
						orderedListOfOperations.add(childObj);
				}
			}		
		}
		catch(Exception e){
			// Any sequencing failure falls back to the unsorted children.
			orderedListOfOperations = listOfChildren;
			return orderedListOfOperations;
		}
		return orderedListOfOperations;
	}
	
	//GetSubOperationsInSequence
	public List<EnoviaObject> GetSubOperationsInSequence(EnoviaObject iProductionOp, Method method, Object... inArgument0) throws Exception
	{
		if (null == iProductionOp){
			// Unlike the empty-list returns of the path handlers, a null or unsupported input
			// gives null here.
			return null;
		}
		List<EnoviaObject> orderedListOfOperations = null;
		Type systemsReferenceType = config.getTypeNamed("DELLmiProductionSystemReference", this);
		Type operationReferenceType = config.getTypeNamed("DELLmiOperationReference", this);
		List<EnoviaObject> listOfChildren = null;
		// The operation type is tested first, so an object that is a kind of both types uses the
		// operation's registered method.
		if (iProductionOp.getType().isKindOf(operationReferenceType))
			listOfChildren = this.getSubProductionOperations(iProductionOp, (Method)operationReferenceType.getDeclaredMethods().get("SubProductionOperations"), inArgument0);
		else if (iProductionOp.getType().isKindOf(systemsReferenceType))
			listOfChildren = this.getSubProductionOperations(iProductionOp, (Method)systemsReferenceType.getDeclaredMethods().get("SubProductionOperations"), inArgument0);
		else
			return orderedListOfOperations;
		if (null == listOfChildren || true == listOfChildren.isEmpty())
			return orderedListOfOperations;
		int sizeOfChildList = listOfChildren.size();
		orderedListOfOperations = new ArrayList<>(sizeOfChildList);
		LinkedHashSet<String> childrenUUIDS = new LinkedHashSet<>(sizeOfChildList);
		Map<String, EnoviaObject> uuidToEnovObjMap = new HashMap<>(sizeOfChildList);
		for(EnoviaObject iEnoviaObj:listOfChildren){
			String instID = iEnoviaObj.getInstPlmID(context);
			childrenUUIDS.add(instID);
			uuidToEnovObjMap.put(instID, iEnoviaObj);
		}
		try{
			Sequencer orderer = new Sequencer(context);
			PLMxReferenceEntity parentPLMID = iProductionOp.getPLMxReference(context);
			// Sub-operations are ordered by precedence constraint under the parent's PLM
			// reference. The fallbacks are the same as in GetSubSystemsInSequence.
			boolean wasChildrenOrdered = orderer.SequenceChildrenEntitiesByPrecedenceConstraint(parentPLMID, childrenUUIDS, null);
			if (false == wasChildrenOrdered){
				orderedListOfOperations = listOfChildren;
				return orderedListOfOperations;
			}
			else{
				//Children might have beeen ordered ....
				Iterator<String> orderedIDChildIt = childrenUUIDS.iterator();
				while(orderedIDChildIt.hasNext()){
					String orderedID = orderedIDChildIt.next();
					EnoviaObject childObj = uuidToEnovObjMap.get(orderedID);
					if (null != childObj)
						orderedListOfOperations.add(childObj);
				}
			}		
		}
		catch(Exception e){
			orderedListOfOperations = listOfChildren;
			return orderedListOfOperations;
		}
		return orderedListOfOperations;
	}
	
	
	//GetWorkInstructionsInSequence
	public List<EnoviaObject> GetWorkInstructionsInSequence(EnoviaObject iProductionOperation, Method method, Object... inArgument0) throws Exception
	{
		List<EnoviaObject> orderedListOfWIRefs = null;
		// Only operations have the WorkInstructions method registered, so any other type gives
		// null.
		Type operationReferenceType = config.getTypeNamed("DELLmiOperationReference", this);
		if (null == iProductionOperation || iProductionOperation.getType().isKindOf(operationReferenceType) != true ){
			return orderedListOfWIRefs;
		}
		//Childrens
		List<EnoviaObject> listOfChildren = this.getWorkInstructions(iProductionOperation, (Method)operationReferenceType.getDeclaredMethods().get("WorkInstructions"), inArgument0);
		if (null == listOfChildren || true == listOfChildren.isEmpty())
			return orderedListOfWIRefs;
		int sizeOfChildList = listOfChildren.size();
		orderedListOfWIRefs = new ArrayList<>(sizeOfChildList);
		LinkedHashSet<String> childrenUUIDS = new LinkedHashSet<>(sizeOfChildList);
		Map<String, EnoviaObject> uuidToEnovObjMap = new HashMap<>(sizeOfChildList);
		for(EnoviaObject iEnoviaObj:listOfChildren){
			String instID = iEnoviaObj.getInstPlmID(context);
			childrenUUIDS.add(instID);
			uuidToEnovObjMap.put(instID, iEnoviaObj);
		}
		try{
			Sequencer orderer = new Sequencer(context);
			PLMxReferenceEntity parentPLMID = iProductionOperation.getPLMxReference(context);
			// Work instructions are ordered by precedence constraint. When no order is found or
			// sequencing throws, the unsorted list is returned.
			boolean wasChildrenOrdered = orderer.SequenceChildrenEntitiesByPrecedenceConstraint(parentPLMID, childrenUUIDS, null);
			if (false == wasChildrenOrdered){
				orderedListOfWIRefs = listOfChildren;
				return orderedListOfWIRefs;
			}
			else{
				//Children might have beeen ordered ....
				Iterator<String> orderedIDChildIt = childrenUUIDS.iterator();
				while(orderedIDChildIt.hasNext()){
					String orderedID = orderedIDChildIt.next();
					EnoviaObject childObj = uuidToEnovObjMap.get(orderedID);
					if (null != childObj)
						orderedListOfWIRefs.add(childObj);
				}
			}		
		}
		catch(Exception e){
			orderedListOfWIRefs = listOfChildren;
			return orderedListOfWIRefs;
		}
		return orderedListOfWIRefs;
	}

}
