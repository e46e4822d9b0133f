/*
 * Exposes production systems, operations, work instructions, their resources and published 3D
 * pictures to the report engine as types and callable methods. fillTypes adds three report types,
 * fillMethodsOfType attaches a set of methods to a type chosen by its name or kind, and each
 * method is registered with the position of its key in METHOD_CALL_NAMES as its kind; doInvoke
 * maps that kind back to a handler through the same list. Handlers take the invoked object's
 * physical ID or PLMx reference, query the index, navigation or publish services, and wrap the
 * resulting IDs as EnoviaObjects of the invoked method's return type. initialize must run first
 * because config and sessionLanguage are read by every later call, and several handlers add IDs to
 * the static list PPRConnectorServices.listLoadedObjIDs. The InSequence handlers reorder expand
 * results with a Sequencer or by numeric TreeOrder, and keep the expand order when sorting does
 * not succeed.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.plm.services.DELWKIRGNIndexQueryServicesExpand;
import com.lanvebex.catrgn.connector.plm.services.DELWKIRGNIndexQueryServicesNav;
import com.lanvebex.catrgn.connector.plm.services.DELWKIRGNJSONServices;
import com.lanvebex.catrgn.connector.plm.services.DELWKIRGNPublish3DWIService;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.PPRConnectorServices;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.richText.RichText;
import com.lanvebex.catrgn.richText.TextRAW;
import com.lanvebex.catrgn.richText.html.TextHTML;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * 
 * DELWKIRGNProductionSystemConnector is a Enovia RDG connector that can be used
 *         retrieve production system structure, operations, used resources and
 *         work instructions
 *
 */
public final class DELWKIRGNProductionSystemConnector extends AbstractPLMConnector {

	/**
	 * Logger bound to the runtime class; every call in this class logs at debug level, so these
	 * traces appear only when debug output is enabled for it.
	 */
	private final XLogger _log = XLoggerFactory.getXLogger(this.getClass());

	/**
	 * Language of the request, copied in initialize and passed to every NLS lookup so type and
	 * method labels are localized for the requester; it stays null until initialize has run.
	 */
	protected String sessionLanguage;

	/**
	 * Connector configuration taken from the request in initialize. It resolves qualified type
	 * names for fillTypes and Type objects for registration and for the handlers, so any of those
	 * called before initialize meets a null field.
	 */
	protected ConnectorConfigurationItf config;

	/**
	 * Keys that identify each handler in METHOD_CALL_NAMES. They differ from the names reports
	 * see: for example "GetSubSystemsInSequenceMethod" is registered under
	 * METHOD_GET_SUBSYS_INSEQUENCE. A key that is never put into the list makes getMethodIndex
	 * throw at registration and at dispatch.
	 */
	private static final String METHOD_GET_SUB_SYSTEMS = "GetSubProductionSystems";
	private static final String METHOD_GET_SUB_OPERATIONS = "GetSubProductionOperations";
	private static final String METHOD_GET_OPERATION_OUTPUTS = "GetOperationOutputs";
	private static final String METHOD_GET_CAPABLE_RESOURCES = "GetCapableResources";
	private static final String METHOD_GET_CAPABLE_RESOURCES_CNX = "GetCapableResourcesCnx";
	private static final String METHOD_GET_SECONDARY_CAPABLE_RESOURCES = "GetSecondaryCapableResources";
	private static final String METHOD_GET_WI = "GetWorkInstructions";
	private static final String METHOD_GET_INSTRUCTION_TXT = "GetWIInstructionText";
	private static final String METHOD_GET_ALERT_TXT = "GetWIAlertText";
	private static final String METHOD_GET_DATA_COLLECT_TXT = "GetWIDataCollectText";
	private static final String METHOD_GET_SIGNOFF_TXT = "GetWISignOffText";
	private static final String METHOD_GET_PUBLISHED_OP = "GetPublishedOperation";
	private static final String METHOD_GET_PUBLISHED_PICTURES = "GetPublishedPictures";
	private static final String METHOD_GET_UNLINKED_PUBLISHED_PICTURES = "GetUnlinkedPublishedPictures";
	private static final String METHOD_GET_PUBLISHED_IMG = "GetPublishedImages";
	private static final String METHOD_GET_PUBLISHED_IMGNAME = "GetPublishedImageNames";
	private static final String METHOD_GET_PUBLISHED_ORIENTATION_IMG = "GetPublishedOrientationImage";
	private static final String METHOD_GET_OPERATION_RGNENTITYPATH = "GetOperationRgnEntityPath";
	private static final String METHOD_GET_WI_INSEQUENCE = "GetWorkInstructionsInSequence";
	private static final String METHOD_GET_SUBSYS_INSEQUENCE = "GetSubSystemsInSequence";
	private static final String METHOD_GET_SUBOPS_INSEQUENCE = "GetSubOperationsInSequence";
	private static final String METHOD_GET_WI_WITHRPP_INSEQUENCE = "GetWorkInstructionsWithRPPInSequence";
	private static final String METHOD_GET_DELRGNWI_AS_WI = "GetDELRGNWorkInstructionAsWI";
	private static final String METHOD_GET_DELRGNWI_AS_RPP = "GetDELRGNWorkInstructionAsRPP";
	private static final String METHOD_GET_SCOPED_MFGITEMS_FROM_SYSTEM = "GetScopedMfgItemsFromSystem";
	private static final String METHOD_GET_SCOPING_RESOURCES_FROM_SYSTEM = "GetScopingResourcesFromSystem";
	/**
	 * Public type names that fillMethodsOfType compares, ignoring case, with a type's simple name
	 * to pick the data collect and sign-off registrations.
	 */
	public static final String VPLMTYP_WKDATACOLLECT_REFERENCE = "DELWkiDataCollectReference";
	public static final String VPLMTYP_WKSIGNOFF_REFERENCE = "DELWkiSignOffReference";
	private static final String METHOD_GET_WI_LINKEDMFGITEM = "GetWILinkedMfgItem";
	private static final String METHOD_GET_WI_LINKEDRESC = "GetWILinkedResources";
	private static final String METHOD_GET_WI_LINKEDVIEWS = "GetWILinkedViews";
	private static final String METHOD_GET_REQUIREMENT_FROM_SYSTEM = "GetRequirementFromSystem";
	private static final String METHOD_GET_REQSPEC_FROM_SYSTEM = "GetReqSpecFromSystem";
	private static final String METHOD_GET_STRUCTURE_SEQUENCE_NUMBER = "GetStructureSequenceNumber";
	private static final String METHOD_GET_ASSET_STRUCTURE_LINKEDRESC = "GetAssetStructureLinkedResources";

	/**
	 * The index of a key in this list is the method kind stored at registration and compared in
	 * doInvoke, so both sides agree as long as both read this same list. The order is not the
	 * declaration order: GetSubProductionSystems is 0, GetCapableResourcesCnx is 4, and
	 * GetWILinkedViews sits at 24 before GetWILinkedResources at 25. The list comes from
	 * Arrays.asList, so it has a fixed size and cannot grow at run time.
	 */
	private static final List<String> METHOD_CALL_NAMES = Arrays.asList(METHOD_GET_SUB_SYSTEMS, METHOD_GET_SUB_OPERATIONS,
																METHOD_GET_OPERATION_OUTPUTS, METHOD_GET_CAPABLE_RESOURCES, METHOD_GET_CAPABLE_RESOURCES_CNX,
																METHOD_GET_SECONDARY_CAPABLE_RESOURCES, METHOD_GET_WI, METHOD_GET_INSTRUCTION_TXT, METHOD_GET_ALERT_TXT,
																METHOD_GET_DATA_COLLECT_TXT,METHOD_GET_SIGNOFF_TXT,METHOD_GET_PUBLISHED_OP,METHOD_GET_PUBLISHED_PICTURES,
																METHOD_GET_UNLINKED_PUBLISHED_PICTURES, METHOD_GET_PUBLISHED_IMG, METHOD_GET_PUBLISHED_IMGNAME, 
																METHOD_GET_PUBLISHED_ORIENTATION_IMG, METHOD_GET_OPERATION_RGNENTITYPATH, 
																METHOD_GET_WI_INSEQUENCE, METHOD_GET_SUBSYS_INSEQUENCE, METHOD_GET_SUBOPS_INSEQUENCE,
																METHOD_GET_SCOPED_MFGITEMS_FROM_SYSTEM, METHOD_GET_SCOPING_RESOURCES_FROM_SYSTEM,
																METHOD_GET_WI_LINKEDMFGITEM, METHOD_GET_WI_LINKEDVIEWS, METHOD_GET_WI_LINKEDRESC,
																METHOD_GET_REQUIREMENT_FROM_SYSTEM, METHOD_GET_REQSPEC_FROM_SYSTEM, METHOD_GET_WI_WITHRPP_INSEQUENCE,
																METHOD_GET_DELRGNWI_AS_WI, METHOD_GET_DELRGNWI_AS_RPP, METHOD_GET_STRUCTURE_SEQUENCE_NUMBER,
																METHOD_GET_ASSET_STRUCTURE_LINKEDRESC);

	/**
	 * Get NLS value for given key from resource bundle
	 * 
	 * @param iKey Resource bundle key
	 * @return The localized value of the key
	 */
	private I18nString _GetNLSValue(String iKey) {
		// Looks up a localized label with the connector's context and the session language.
		// Callers build keys as "Type.<name>" for types and "<MethodName>NLS" and
		// "<MethodName>NLS_Desc" for method labels and descriptions, so a renamed method needs
		// matching resource keys.
		return PPRConnectorServices.GetNLSValue(context, sessionLanguage, iKey, "");
	}

	/**
	 * Adds the three report types this connector builds itself: Compiled3DWKI for a published
	 * operation, PictureFile for its pictures, and DELRGNWorkInstructionInstanceType for the
	 * wrappers built by getWorkInstructionsWithRPPInSequence. Method registrations below name
	 * these types as return types through config.getTypeNamed.
	 */
	@Override
	public void fillTypes(RequestNfo reqInfo, TypeStructure iRootType) throws ConnectorException {

		String sTypeName = "Compiled3DWKI";
		// The qualified name comes from the configuration, while the label key uses the short
		// name, for example "Type.Compiled3DWKI".
		String sQualifiedType = config.getQualifiedTypeName(sTypeName, this);
		DataModelFactory.newType(sQualifiedType, _GetNLSValue("Type." + sTypeName), null, iRootType,
										   this, false);

		sTypeName = "PictureFile";
		sQualifiedType = config.getQualifiedTypeName(sTypeName, this);
		DataModelFactory.newType(sQualifiedType, _GetNLSValue("Type." + sTypeName), null, iRootType,
										   this, false);
		
		sTypeName = "DELRGNWorkInstructionInstanceType";
		sQualifiedType = config.getQualifiedTypeName(sTypeName, this);
		DataModelFactory.newType(sQualifiedType, _GetNLSValue("Type." + sTypeName), null, iRootType,
										   this, false);
	}

	/**
	 * Chooses the method set for one type. The branches are tried in order and only the first
	 * match runs; a type that matches none gets nothing from this connector.
	 */
	@Override
	public void fillMethodsOfType(RequestNfo reqInfo, Type iType) throws ConnectorException {
		
		// Looked up on every call. The operation branch tests kind-of against these types rather
		// than an exact name, so it also serves every subtype of DELLmiOperationReference.
		Type sysOpreftype = config.getTypeNamed("DELLmiOperationReference", this);
		Type ppreftype = config.getTypeNamed("DELWkiPPRReference", this);
		// Production systems are matched by exact simple name, ignoring case, and this test comes
		// before the operation test, so a system type gets the system set even if it is also a
		// kind of operation reference. Kinds of DELWkiPPRReference skip the operation set and fall
		// through to the name tests below.
		if (iType.getSimpleName().equalsIgnoreCase("DELLmiProductionSystemReference"))
			 addMethodsForTypeVPLMtypDELLmiProductionSystemReference(iType);	
		else if (iType.isKindOf(sysOpreftype) && !iType.isKindOf(ppreftype)) 
			addMethodsForTypeVPLMtypDELLmiProductionOperationReference(iType);
		else if (iType.getSimpleName().equalsIgnoreCase("DELWkiInstructionReference")) {
			// The remaining branches compare simple names only, so a subtype of one of these types
			// is not matched here.
			addMethodsForTypeVPLMtypDELWKIInstructionReference(iType);
		} else if (iType.getSimpleName().equalsIgnoreCase("DELWkiAlertReference")) {
			addMethodsForTypeVPLMtypDELWKIAlertReference(iType);	
		} else if (iType.getSimpleName().equalsIgnoreCase(VPLMTYP_WKDATACOLLECT_REFERENCE)) {
			addMethodsForTypeVPLMtypDELWKIDataCollectReference(iType);
		} else if (iType.getSimpleName().equalsIgnoreCase(VPLMTYP_WKSIGNOFF_REFERENCE)) {
			addMethodsForTypeVPLMtypDELWKISignOffReference(iType);
		} else if (iType.getSimpleName().equalsIgnoreCase("Compiled3DWKI")) {
			addMethodsForType3DWKI(iType);			 
		} else if (iType.getSimpleName().equalsIgnoreCase("PictureFile")) {
			addMethodsForTypePictureFile(iType);
		} else if (iType.getSimpleName().equalsIgnoreCase("rel_DELLmiOperationPPRInstance")) {
			addMethodsForTypePPROperationInstance(iType);		
		} else if (iType.getSimpleName().equalsIgnoreCase("DELWkiPPRReference")) {
			addMethodsForTypeVPLMtypDELWkiPPRReference(iType);
		} else if (iType.getSimpleName().equalsIgnoreCase("DELRGNWorkInstructionInstanceType")) {
			addMethodsForTypeDELRGNWorkInstructionInstance(iType);		
		} else if (iType.getSimpleName().equalsIgnoreCase("DELLmiPPRHeaderProcessReferenceAbstract")) {
			addMethodsForTypeVPLMtypDELLmiPPRHeaderProcessReferenceAbstract(iType);
		}
	}
	
	
	/**
	 * Must run before any other entry point, since it fills the fields that type registration,
	 * method registration and every handler read.
	 */
	@Override
	public void initialize(RequestNfo iReqInfo) {
		try {
			// A ConnectorException from the base initialization is rethrown unchecked with the
			// same message and the original as cause, because this override declares no checked
			// exception.
			super.initialize(iReqInfo);
		} catch (ConnectorException e) {
			// just throw a runtime exception so we can log some details.
			throw new RuntimeException(e.getMessage(), e);
		}
		sessionLanguage = iReqInfo.getLanguage();
		// The configuration is fetched from the request's properties by its interface class.
		config = iReqInfo.getProperty(ConnectorConfigurationItf.class);
		// The assert runs only when the JVM has assertions enabled; without them a missing
		// configuration passes this point and first shows up at the next config call.
		assert config != null; // fatal
	}	
	
	/**
	 * 
		<b>Methods</b>
		<br>
		<li>					GetSubProductionSystemsMethod : Returns Sub Production Systems
		<li>					GetSubProductionOperationsMethod : Returns Sub Production Operations
		<li>					GetWorkInstructionsMethod : Returns Work Instructions
		<li>					GetSystemOutputsMethod 	: Returns Outputs of System
		<br>
		<br>
		<b>Enovia Type:</b>     DELLmiProductionSystemReference
	 * @param iType
	 * @throws ConnectorException
	 */
	public void addMethodsForTypeVPLMtypDELLmiProductionSystemReference(Type iType) throws ConnectorException {

		// Registers the system-level navigation methods. Each call resolves its kind through
		// getMethodIndex, which throws if a key is missing from METHOD_CALL_NAMES and so stops the
		// remaining registrations for this type; each return type is resolved from the
		// configuration by name.
		DataModelFactory.newMethod(iType, "GetSubProductionSystemsMethod",
				_GetNLSValue("GetSubProductionSystemsMethodNLS"),
				_GetNLSValue("GetSubProductionSystemsMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_SUB_SYSTEMS),2, 
				config.getTypeNamed("rel_DELLmiPPRSystemInstance", this), this);
	
		// Same key and return type as the operation's GetSubProductionOperationsMethod, so both
		// route to getSubProductionOperations; unlike the operation set, the methods here are not
		// marked with canBeInherited(false).
		DataModelFactory.newMethod(iType, "GetSubProductionOperationsMethod",
				_GetNLSValue("GetSubProductionOperationsMethodNLS"),
				_GetNLSValue("GetSubProductionOperationsMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_SUB_OPERATIONS),2, 
				config.getTypeNamed("rel_DELLmiOperationPPRInstance", this), this);
		
		// Dispatches to getWorkInstructions, which expands the instruction, alert, data collect,
		// sign-off and data collect plan instances under this object.
		DataModelFactory.newMethod(iType, "GetWorkInstructionsMethod",
				_GetNLSValue("GetWorkInstructionsMethodNLS"), 
				_GetNLSValue("GetWorkInstructionsMethodNLS_Desc"), 
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_WI),2,
			config.getTypeNamed("rel_DELWkiPPRInstance", this), this);

		// Registered under the operation-outputs key, so systems share getOperationOutputs with
		// operations and get back at most one object of the configured VPMReference type, or null
		// when no output is found.
		DataModelFactory.newMethod(iType, "GetSystemOutputsMethod", 
				_GetNLSValue("GetSystemOutputsMethodNLS"),
				_GetNLSValue("GetSystemOutputsMethodNLS_Desc"), 
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_OPERATION_OUTPUTS),0,
				config.getTypeNamed("VPMReference", this), this);

		// Routes to getCapableResources, which queries with the invoked object's own physical ID.
		DataModelFactory.newMethod(iType, "GetCapableResourcesMethod",
				_GetNLSValue("GetCapableResourcesMethodNLS"),
				_GetNLSValue("GetCapableResourcesMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_CAPABLE_RESOURCES),
				2, config.getTypeNamed("VPMReference", this), this);
		
		// Routes to getSecondaryCapableResources, which queries with the physical ID taken from
		// the PLMx reference instead.
		DataModelFactory.newMethod(iType, "GetSecondaryCapableResourcesMethod",
				_GetNLSValue("GetSecondaryCapableResourcesMethodNLS"),
				_GetNLSValue("GetSecondaryCapableResourcesMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_SECONDARY_CAPABLE_RESOURCES),
				2, config.getTypeNamed("VPMReference", this), this);		
		
		// Returns connection objects of type DELAsmProcessCanUseCnx rather than the resources at
		// their ends.
		DataModelFactory.newMethod(iType, "GetCapableResourcesCnxMethod",
				_GetNLSValue("GetCapableResourcesCnxMethodNLS"),
				_GetNLSValue("GetCapableResourcesCnxMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_CAPABLE_RESOURCES_CNX),
				2, config.getTypeNamed("DELAsmProcessCanUseCnx", this), this);				
		
		// The sequenced variants reuse the plain expand and then reorder it; this one orders
		// sub-systems by product flow.
		DataModelFactory.newMethod(iType, "GetSubSystemsInSequenceMethod",
				_GetNLSValue("GetSubSystemsInSequenceMethodNLS"),
				_GetNLSValue("GetSubSystemsInSequenceMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_SUBSYS_INSEQUENCE),2,
				config.getTypeNamed("rel_DELLmiPPRSystemInstance", this), this);
		
		// Orders sub-operations by precedence constraints; the same method is also registered on
		// operations.
		DataModelFactory.newMethod(iType, "GetSubOperationsInSequenceMethod",
				_GetNLSValue("GetSubOperationsInSequenceMethodNLS"),
				_GetNLSValue("GetSubOperationsInSequenceMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_SUBOPS_INSEQUENCE),2, 
				config.getTypeNamed("rel_DELLmiOperationPPRInstance", this), this);	
				
		// Orders work instructions by precedence constraints, starting from the same expand as
		// GetWorkInstructionsMethod.
		DataModelFactory.newMethod(iType, "GetWorkInstructionsInSequenceMethod",
				_GetNLSValue("GetWorkInstructionsInSequenceMethodNLS"),
				_GetNLSValue("GetWorkInstructionsInSequenceMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_WI_INSEQUENCE),2,
				config.getTypeNamed("rel_DELWkiPPRInstance", this), this);	
				
		// Returns wrappers of the DELRGNWorkInstructionInstanceType type created in fillTypes;
		// reports reach the underlying WI or RPP instance through the wrapper's
		// GetDELRGNWorkInstructionAsWIMethod or GetDELRGNWorkInstructionAsRPPMethod.
		DataModelFactory.newMethod(iType, "GetWorkInstructionsWithRPPInSequenceMethod",
				_GetNLSValue("GetWorkInstructionsWithRPPInSequenceMethodNLS"),
				_GetNLSValue("GetWorkInstructionsWithRPPInSequenceMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_WI_WITHRPP_INSEQUENCE),2,
				config.getTypeNamed("DELRGNWorkInstructionInstanceType", this), this);					
				
		// Scope expand over MfgProductionPlanning from the system's PLMx reference; also
		// registered on DELLmiPPRHeaderProcessReferenceAbstract.
		DataModelFactory.newMethod(iType, "GetScopedMfgItemsFromSystemMethod",
				_GetNLSValue("GetScopedMfgItemsFromSystemMethodNLS"),
				_GetNLSValue("GetScopedMfgItemsFromSystemMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_SCOPED_MFGITEMS_FROM_SYSTEM),2, 
				config.getTypeNamed("DELFmiFunctionReference", this), this);	
				
		// Uses the scoping-connection navigation service rather than a scope expand.
		DataModelFactory.newMethod(iType, "GetScopingResourcesFromSystemMethod",
				_GetNLSValue("GetScopingResourcesFromSystemMethodNLS"),
				_GetNLSValue("GetScopingResourcesFromSystemMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_SCOPING_RESOURCES_FROM_SYSTEM),2,
				config.getTypeNamed("VPMReference", this), this);						
				
		// Follows PLMReqSpecifyHowToCnx scope links; the return type is looked up under the name
		// "Requirement".
		DataModelFactory.newMethod(iType, "GetRequirementFromSystemMethod",
				_GetNLSValue("GetRequirementFromSystemMethodNLS"),
				_GetNLSValue("GetRequirementFromSystemMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_REQUIREMENT_FROM_SYSTEM),2,
				config.getTypeNamed("Requirement", this), this);						
				
		// Follows PLMReqGlobalSpecifyHowToCnx; the return type is looked up under a name that
		// contains a space.
		DataModelFactory.newMethod(iType, "GetReqSpecFromSystemMethod",
				_GetNLSValue("GetReqSpecFromSystemMethodNLS"),
				_GetNLSValue("GetReqSpecFromSystemMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_REQSPEC_FROM_SYSTEM),2,
				config.getTypeNamed("Requirement Specification", this), this);	
				
		// Navigates connections from this object to linked resources; also registered on the
		// header process type.
		DataModelFactory.newMethod(iType, "GetAssetStructureLinkedResourcesMethod",
				_GetNLSValue("GetAssetStructureLinkedResourcesMethodNLS"),
				_GetNLSValue("GetAssetStructureLinkedResourcesMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_ASSET_STRUCTURE_LINKEDRESC),2,
				config.getTypeNamed("VPMReference", this), this);	
		
	}

	/**
	 * 
	 * <b>Attributes</b>
		<li>		<b>RGN Method -	</b> 			 GetSubProductionOperationsMethod
		<li> 		<b>RGN Method -	</b>  			 GetWorkInstructionsMethod
		<li> 		<b>RGN Method -	</b>  			 GetOperationOutputMethod
		<li> 		<b>RGN Method -	</b>  			 GetPublishedOperationMethod
		<li>		<b>RGN Method -	</b>  			 GetCapableResourcesMethod
	 * @param iType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeVPLMtypDELLmiProductionOperationReference(Type iType) throws ConnectorException {

		// Operations get each method marked with canBeInherited(false). Because fillMethodsOfType
		// reaches this method for every kind of DELLmiOperationReference, each subtype is also
		// registered directly by its own call here.
		DataModelFactory.newMethod(iType, "GetSubProductionOperationsMethod", _GetNLSValue("GetSubProductionOperationsMethodNLS"),
								   _GetNLSValue("GetSubProductionOperationsMethodNLS_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY,
								   getMethodIndex(METHOD_GET_SUB_OPERATIONS),
								   2,
								   config.getTypeNamed("rel_DELLmiOperationPPRInstance", this),
								   this).canBeInherited(false);
		// Same handler as on systems: getWorkInstructions expands five instance relationship types
		// under the operation.
		DataModelFactory.newMethod(iType, "GetWorkInstructionsMethod", _GetNLSValue("GetWorkInstructionsMethodNLS"),
								   _GetNLSValue("GetWorkInstructionsMethodNLS_Desc"),
								   I18nUtil.STR_NAVIGATION_CATEGORY,
								   getMethodIndex(METHOD_GET_WI),
								   2,
								   config.getTypeNamed("rel_DELWkiPPRInstance", this), this).canBeInherited(false);


		// Named differently from the system's GetSystemOutputsMethod but bound to the same key and
		// handler.
		DataModelFactory.newMethod(iType, "GetOperationOutputMethod",
								   _GetNLSValue("GetOperationOutputMethodNLS"),
								   _GetNLSValue("GetOperationOutputMethodNLS_Desc"),
								   I18nUtil.STR_NAVIGATION_CATEGORY,
								   getMethodIndex(METHOD_GET_OPERATION_OUTPUTS),
								   0,
								   config.getTypeNamed("VPMReference", this),
								   this).canBeInherited(false);

		// Unlike the handlers that start from the PLMx reference, getCapableResources uses
		// getPhysicalID of the invoked object.
		DataModelFactory.newMethod(iType, "GetCapableResourcesMethod",
								   _GetNLSValue("GetCapableResourcesMethodNLS"),
								   _GetNLSValue("GetCapableResourcesMethodNLS_Desc"),
								   I18nUtil.STR_NAVIGATION_CATEGORY,
								   getMethodIndex(METHOD_GET_CAPABLE_RESOURCES),
								   2,
								   config.getTypeNamed("VPMReference", this),
								   this).canBeInherited(false);

		// Secondary resources are resolved through the PLMx reference's physical ID, and each
		// result also carries its PLMID as ref PLMID.
		DataModelFactory.newMethod(iType, "GetSecondaryCapableResourcesMethod",
								   _GetNLSValue("GetSecondaryCapableResourcesMethodNLS"),
								   _GetNLSValue("GetSecondaryCapableResourcesMethodNLS_Desc"),
								   I18nUtil.STR_NAVIGATION_CATEGORY,
								   getMethodIndex(METHOD_GET_SECONDARY_CAPABLE_RESOURCES),
								   2,
								   config.getTypeNamed("VPMReference", this),
								   this).canBeInherited(false);
		
		// Returns the capable-resource connections of this operation as DELAsmProcessCanUseCnx
		// objects.
		DataModelFactory.newMethod(iType, "GetCapableResourcesCnxMethod",
							   _GetNLSValue("GetCapableResourcesCnxMethodNLS"),
							   _GetNLSValue("GetCapableResourcesCnxMethodNLS_Desc"),
							   I18nUtil.STR_NAVIGATION_CATEGORY,
							   getMethodIndex(METHOD_GET_CAPABLE_RESOURCES_CNX),
							   2,
							   config.getTypeNamed("DELAsmProcessCanUseCnx", this),
							   this).canBeInherited(false);

		// Only operations get this method; its Compiled3DWKI result is the object whose picture
		// methods read values from its additional data.
		DataModelFactory.newMethod(iType, "GetPublishedOperationMethod",
				_GetNLSValue("GetPublishedOperationMethodNLS"),
				_GetNLSValue("GetPublishedOperationMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_PUBLISHED_OP),
				0, config.getTypeNamed("Compiled3DWKI", this), this).canBeInherited(false);
		
		// Handled by getSubOperationsInSequence, which tests the operation type before the system
		// type.
		DataModelFactory.newMethod(iType, "GetSubOperationsInSequenceMethod",
				_GetNLSValue("GetSubOperationsInSequenceMethodNLS"),
				_GetNLSValue("GetSubOperationsInSequenceMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_SUBOPS_INSEQUENCE),
				2, config.getTypeNamed("rel_DELLmiOperationPPRInstance", this), this).canBeInherited(false);		
		
		// getWorkInstructionsInSequence accepts both operations and systems.
		DataModelFactory.newMethod(iType, "GetWorkInstructionsInSequenceMethod",
				_GetNLSValue("GetWorkInstructionsInSequenceMethodNLS"),
				_GetNLSValue("GetWorkInstructionsInSequenceMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_WI_INSEQUENCE),2,
				config.getTypeNamed("rel_DELWkiPPRInstance", this), this).canBeInherited(false);

		// Appends RPP instances to the work instructions and orders the combined list by
		// TreeOrder.
		DataModelFactory.newMethod(iType, "GetWorkInstructionsWithRPPInSequenceMethod",
				_GetNLSValue("GetWorkInstructionsWithRPPInSequenceMethodNLS"),
				_GetNLSValue("GetWorkInstructionsWithRPPInSequenceMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_WI_WITHRPP_INSEQUENCE),2,
				config.getTypeNamed("DELRGNWorkInstructionInstanceType", this), this).canBeInherited(false);
		
		// Registered under the system-named keys, so the handlers start from this operation's PLMx
		// reference.
		DataModelFactory.newMethod(iType, "GetRequirementFromSystemMethod",
				_GetNLSValue("GetRequirementFromSystemMethodNLS"),
				_GetNLSValue("GetRequirementFromSystemMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_REQUIREMENT_FROM_SYSTEM),2,
				config.getTypeNamed("Requirement", this), this).canBeInherited(false);						
			
		// A failure while building any one result ends getReqSpecFromSystem, since its loop has no
		// per-item catch.
		DataModelFactory.newMethod(iType, "GetReqSpecFromSystemMethod",
				_GetNLSValue("GetReqSpecFromSystemMethodNLS"),
				_GetNLSValue("GetReqSpecFromSystemMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_REQSPEC_FROM_SYSTEM),2,
				config.getTypeNamed("Requirement Specification", this), this).canBeInherited(false);	
	}

	/**
	 * <b>Attributes</b>
	<li>            <b>RGN Method -	</b>  		GetWIInstructionTextMethod
	<li>			<b>RGN Method -	</b>  		GetWILinkedMfgItemMethod
	<li>			<b>RGN Method -	</b>  		GetWILinkedResourcesMethod
	<li>			<b>RGN Method -	</b>  		GetCapableResourcesMethod
	<li>			<b>RGN Method -	</b>  		GetCapableResourcesCnxMethod
	 * 
	 * @param iType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeVPLMtypDELWKIInstructionReference(Type iType) throws ConnectorException {
		
		// retrieve RTC (Rich Text Content)
		DataModelFactory.newMethod(iType, "GetWIInstructionTextMethod",
								   _GetNLSValue("GetWIInstructionTextMethodNLS"),
								   _GetNLSValue("GetWIInstructionTextMethodNLS_Desc"),
								   I18nUtil.STR_ATTRIBUTE_CATEGORY,
								   getMethodIndex(METHOD_GET_INSTRUCTION_TXT),
								   0,
								   Util.STANDARD_RICHTEXT,
								   this);
		
		// Work Instruction Linked Manufacturing Items
		DataModelFactory.newMethod(iType, "GetWILinkedMfgItemMethod",
				_GetNLSValue("GetWILinkedMfgItemMethodNLS"),
				_GetNLSValue("GetWILinkedMfgItemMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_WI_LINKEDMFGITEM),
				2,
				config.getTypeNamed("rel_DELFmiFunctionInstance", this),
				this);	
		
		// Work Instruction Linked Resources
		DataModelFactory.newMethod(iType, "GetWILinkedResourcesMethod",
				_GetNLSValue("GetWILinkedResourcesMethodNLS"),
				_GetNLSValue("GetWILinkedResourcesMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_WI_LINKEDRESC),
				2,
				config.getTypeNamed("rel_VPMInstance", this),
				this);
		
		// The capable resources are looked up with this instruction's own physical ID, since
		// getCapableResources passes getPhysicalID of the invoked object to the query service.
		DataModelFactory.newMethod(iType, "GetCapableResourcesMethod",
				_GetNLSValue("GetCapableResourcesMethodNLS"),
				_GetNLSValue("GetCapableResourcesMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_CAPABLE_RESOURCES),
				2,
				config.getTypeNamed("VPMReference", this),
				this);
		
		// getCapableResourcesCnx resolves the physical ID from this instruction's PLMx reference
		// before querying connections.
		DataModelFactory.newMethod(iType, "GetCapableResourcesCnxMethod",
							   _GetNLSValue("GetCapableResourcesCnxMethodNLS"),
							   _GetNLSValue("GetCapableResourcesCnxMethodNLS_Desc"),
							   I18nUtil.STR_NAVIGATION_CATEGORY,
							   getMethodIndex(METHOD_GET_CAPABLE_RESOURCES_CNX),
							   2,
							   config.getTypeNamed("DELAsmProcessCanUseCnx", this),
							   this);		
	}

	/**
	 * <b>Attributes</b>
	<li>            <b>RGN Method -	</b>  		GetWIAlertTextMethod
	<li>			<b>RGN Method -	</b>  		GetWILinkedMfgItemMethod
	<li>			<b>RGN Method -	</b>  		GetWILinkedResourcesMethod
	<li>			<b>RGN Method -	</b>  		GetCapableResourcesMethod
	<li>			<b>RGN Method -	</b>  		GetCapableResourcesCnxMethod
	 * 
	 * @param iType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeVPLMtypDELWKIAlertReference(Type iType) throws ConnectorException {
		
		// retrieve RTC (Rich Text Content)
		DataModelFactory.newMethod(iType, "GetWIAlertTextMethod",
								   _GetNLSValue("GetWIAlertTextMethodNLS"),
								   _GetNLSValue("GetWIAlertTextMethodNLS_Desc"),
								   I18nUtil.STR_ATTRIBUTE_CATEGORY,
								   getMethodIndex(METHOD_GET_ALERT_TXT),
								   0,
								   Util.STANDARD_RICHTEXT,
								   this);
		
		// Work Instruction Linked Manufacturing Items
		DataModelFactory.newMethod(iType, "GetWILinkedMfgItemMethod",
				_GetNLSValue("GetWILinkedMfgItemMethodNLS"),
				_GetNLSValue("GetWILinkedMfgItemMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_WI_LINKEDMFGITEM),
				2,
				config.getTypeNamed("rel_DELFmiFunctionInstance", this),
				this);	
		
		// Work Instruction Linked Resources
		DataModelFactory.newMethod(iType, "GetWILinkedResourcesMethod",
				_GetNLSValue("GetWILinkedResourcesMethodNLS"),
				_GetNLSValue("GetWILinkedResourcesMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_WI_LINKEDRESC),
				2,
				config.getTypeNamed("rel_VPMInstance", this),
				this);
		
		// Same resource methods as the instruction type; only the text method and the attribute it
		// reads differ.
		DataModelFactory.newMethod(iType, "GetCapableResourcesMethod",
				_GetNLSValue("GetCapableResourcesMethodNLS"),
				_GetNLSValue("GetCapableResourcesMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_CAPABLE_RESOURCES),
				2,
				config.getTypeNamed("VPMReference", this),
				this);	
		
		// Connections are looked up from the alert's PLMx reference physical ID.
		DataModelFactory.newMethod(iType, "GetCapableResourcesCnxMethod",
							   _GetNLSValue("GetCapableResourcesCnxMethodNLS"),
							   _GetNLSValue("GetCapableResourcesCnxMethodNLS_Desc"),
							   I18nUtil.STR_NAVIGATION_CATEGORY,
							   getMethodIndex(METHOD_GET_CAPABLE_RESOURCES_CNX),
							   2,
							   config.getTypeNamed("DELAsmProcessCanUseCnx", this),
							   this);			
	}

	/**
	 * <b>Attributes</b>
	<li>            <b>RGN Method -	</b>  		GetWIDataCollectTextMethod
	 * 
	 * @param iType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeVPLMtypDELWKIDataCollectReference(Type iType) throws ConnectorException 
	{
		// retrieve RTC (Rich Text Content)
		DataModelFactory.newMethod(iType, "GetWIDataCollectTextMethod",
								   _GetNLSValue("GetWIDataCollectTextMethodNLS"),
								   _GetNLSValue("GetWIDataCollectTextMethodNLS_Desc"),
								   I18nUtil.STR_ATTRIBUTE_CATEGORY,
								   getMethodIndex(METHOD_GET_DATA_COLLECT_TXT),
								   0,
								   Util.STANDARD_RICHTEXT,
								   this);			
	}

	/**
	 * <b>Attributes</b>
	<li>            <b>RGN Method -	</b>  		GetWISignOffTextMethod
	<li>			<b>RGN Method -	</b>  		GetWILinkedMfgItemMethod
	<li>			<b>RGN Method -	</b>  		GetWILinkedResourcesMethod
	<li>			<b>RGN Method -	</b>  		GetCapableResourcesMethod
	<li>			<b>RGN Method -	</b>  		GetCapableResourcesCnxMethod
	 * 
	 * @param iType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeVPLMtypDELWKISignOffReference(Type iType) throws ConnectorException 
	{
		// retrieve RTC (Rich Text Content)
		DataModelFactory.newMethod(iType, "GetWISignOffTextMethod",
									_GetNLSValue("GetWISignOffTextMethodNLS"),
								   _GetNLSValue("GetWISignOffTextMethodNLS_Desc"),
								   I18nUtil.STR_ATTRIBUTE_CATEGORY,
								   getMethodIndex(METHOD_GET_SIGNOFF_TXT),
								   0,
								   Util.STANDARD_RICHTEXT,
								   this);		

		// Work Instruction Linked Manufacturing Items
		DataModelFactory.newMethod(iType, "GetWILinkedMfgItemMethod",
				_GetNLSValue("GetWILinkedMfgItemMethodNLS"),
				_GetNLSValue("GetWILinkedMfgItemMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_WI_LINKEDMFGITEM),
				2,
				config.getTypeNamed("rel_DELFmiFunctionInstance", this),
				this);	
		
		// Work Instruction Linked Resources
		DataModelFactory.newMethod(iType, "GetWILinkedResourcesMethod",
				_GetNLSValue("GetWILinkedResourcesMethodNLS"),
				_GetNLSValue("GetWILinkedResourcesMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_WI_LINKEDRESC),
				2,
				config.getTypeNamed("rel_VPMInstance", this),
				this);
		
		// Sign-off references get the same linked-item and resource methods as instructions and
		// alerts, while data collect references get only their text method.
		DataModelFactory.newMethod(iType, "GetCapableResourcesMethod",
				_GetNLSValue("GetCapableResourcesMethodNLS"),
				_GetNLSValue("GetCapableResourcesMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_CAPABLE_RESOURCES),
				2,
				config.getTypeNamed("VPMReference", this),
				this);	
		
		// Registered the same way for the instruction, alert and sign-off types.
		DataModelFactory.newMethod(iType, "GetCapableResourcesCnxMethod",
							   _GetNLSValue("GetCapableResourcesCnxMethodNLS"),
							   _GetNLSValue("GetCapableResourcesCnxMethodNLS_Desc"),
							   I18nUtil.STR_NAVIGATION_CATEGORY,
							   getMethodIndex(METHOD_GET_CAPABLE_RESOURCES_CNX),
							   2,
							   config.getTypeNamed("DELAsmProcessCanUseCnx", this),
							   this);			
	}

	/**
	 * 
	 * <b>Attributes</b>
	<li>            <b>RGN Method -	</b>  		GetWILinkedViewsMethod
	 * 
	 * @param iType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeVPLMtypDELWkiPPRReference(Type iType) throws ConnectorException 
	{
		// Views come from the publish service for the WI object; the result type is PictureFile so
		// its image methods apply to each view.
		DataModelFactory.newMethod(iType, "GetWILinkedViewsMethod",
								   _GetNLSValue("GetWILinkedViewsMethodNLS"),
								   _GetNLSValue("GetWILinkedViewsMethodNLS_Desc"),
								   I18nUtil.STR_NAVIGATION_CATEGORY,
								   getMethodIndex(METHOD_GET_WI_LINKEDVIEWS),
								   2,
								   config.getTypeNamed("PictureFile", this),
								   this);								   
	}	 
	
	/**
	 * <b>Attributes</b>
	<li>            <b>RGN Method -	</b>  		GetPublishedOpPicturesMethod
	<li>            <b>RGN Method -	</b>  		GetPublishedOpUnlinkedViewsMethod
	 * 
	 * @param iType
	 * @throws ConnectorException 
	 */
	public void addMethodsForType3DWKI(Type iType) throws ConnectorException 
	{
		// Reads the list stored under "pictures" on the published object.
		DataModelFactory.newMethod(iType, "GetPublishedOpPicturesMethod",
				   			_GetNLSValue("GetPublishedOpPicturesMethodNLS"),
				   			_GetNLSValue("GetPublishedOpPicturesMethodNLS_Desc"),
				   			I18nUtil.STR_NAVIGATION_CATEGORY,
				   			getMethodIndex(METHOD_GET_PUBLISHED_PICTURES),
				   			2,
				   			config.getTypeNamed("PictureFile", this),
				   			this);

		// Reads the list stored under "Unlinked_pictures"; same PictureFile result type as the
		// linked pictures.
		DataModelFactory.newMethod(iType, "GetPublishedOpUnlinkedViewsMethod",
									_GetNLSValue("GetPublishedOpUnlinkedViewsMethodNLS"),
									_GetNLSValue("GetPublishedOpUnlinkedViewsMethodNLS_Desc"),
									I18nUtil.STR_NAVIGATION_CATEGORY,
									getMethodIndex(METHOD_GET_UNLINKED_PUBLISHED_PICTURES),
									2,
									config.getTypeNamed("PictureFile", this),
									this);							
	}

	/**
	 * <b>Attributes</b>
	<li>            <b>RGN Method -	</b>  		GetPublishedOpImageMethod
	<li>            <b>RGN Method -	</b>  		GetPublishedOpImageNameMethod
	<li>            <b>RGN Method -	</b>  		GetPublishedOpOrientationImageMethod
	 * 
	 * @param iType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypePictureFile(Type iType) throws ConnectorException 
	{
		// Attribute-category methods: each returns a value read from the picture's additional data
		// rather than navigating.
		DataModelFactory.newMethod(iType, "GetPublishedOpImageMethod",
								   _GetNLSValue("GetPublishedOpImageMethodNLS"),
								   _GetNLSValue("GetPublishedOpImageMethodNLS_Desc"),
								   I18nUtil.STR_ATTRIBUTE_CATEGORY,
								   getMethodIndex(METHOD_GET_PUBLISHED_IMG),
								   0,
								   Util.STANDARD_IMAGE,
								   this);
		
		// Returns the string stored under "name".
		DataModelFactory.newMethod(iType, "GetPublishedOpImageNameMethod",
				   _GetNLSValue("GetPublishedOpImageNameMethodNLS"),
				   _GetNLSValue("GetPublishedOpImageNameMethodNLS_Desc"),
				   I18nUtil.STR_ATTRIBUTE_CATEGORY,
				   getMethodIndex(METHOD_GET_PUBLISHED_IMGNAME),
				   0,
				   Util.STANDARD_STRING,
				   this);
		
		// Returns the image stored under "OrientationImage".
		DataModelFactory.newMethod(iType, "GetPublishedOpOrientationImageMethod",
				   _GetNLSValue("GetPublishedOpOrientationImageMethodNLS"),
				   _GetNLSValue("GetPublishedOpOrientationImageMethodNLS_Desc"),
				   I18nUtil.STR_ATTRIBUTE_CATEGORY,
				   getMethodIndex(METHOD_GET_PUBLISHED_ORIENTATION_IMG),
				   0,
				   Util.STANDARD_IMAGE,
				   this);			
	}

	/**
	 * <b>Attributes</b>
	<li>            <b>RGN Method -	</b>  		GetOperationEntityPathMethod
	 * 
	 * @param iType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypePPROperationInstance(Type iType) throws ConnectorException 
	{
		// retrieve operation PLMx Entity Path
		DataModelFactory.newMethod(iType, "GetOperationEntityPathMethod",
								   _GetNLSValue("GetOperationEntityPathMethodNLS"),
								   _GetNLSValue("GetOperationEntityPathMethodNLS_Desc"),
								   I18nUtil.STR_NAVIGATION_CATEGORY,
								   getMethodIndex(METHOD_GET_OPERATION_RGNENTITYPATH),
								   0,
								   config.getTypeNamed("RGNOperationEntityPathType", this),
								   this);													   
	}		
	
	/**
	 * <b>Attributes</b>
	<li>            <b>RGN Method -	</b>  		GetDELRGNWorkInstructionAsWIMethod
	<li>			<b>RGN Method -	</b>  		GetDELRGNWorkInstructionAsRPPMethod
	 * 
	 * @param iType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeDELRGNWorkInstructionInstance(Type iType) throws ConnectorException 
	{
		// Unwraps a wrapper made by getWorkInstructionsWithRPPInSequence, yielding the stored
		// instance only when it is a kind of rel_DELWkiPPRInstance and null otherwise.
		DataModelFactory.newMethod(iType, "GetDELRGNWorkInstructionAsWIMethod",
								   _GetNLSValue("GetDELRGNWorkInstructionAsWIMethodNLS"),
								   _GetNLSValue("GetDELRGNWorkInstructionAsWIMethodNLS_Desc"),
								   I18nUtil.STR_NAVIGATION_CATEGORY,
								   getMethodIndex(METHOD_GET_DELRGNWI_AS_WI),
								   0,
								   config.getTypeNamed("rel_DELWkiPPRInstance", this),
								   this);	
		
		// Counterpart for RPP instances; for a given wrapper, the stored instance comes back from
		// whichever of the two type tests it passes.
		DataModelFactory.newMethod(iType, "GetDELRGNWorkInstructionAsRPPMethod",
								   _GetNLSValue("GetDELRGNWorkInstructionAsRPPMethodNLS"),
								   _GetNLSValue("GetDELRGNWorkInstructionAsRPPMethodNLS_Desc"),
								   I18nUtil.STR_NAVIGATION_CATEGORY,
								   getMethodIndex(METHOD_GET_DELRGNWI_AS_RPP),
								   0,
								   config.getTypeNamed("rel_DELResourceParameterPlanInstance", this),
								   this);	
	}

	/**
	 * <b>Attributes</b>
	<li>            <b>RGN Method -	</b>  		GetScopedMfgItemsFromSystemMethod
	<li>			<b>RGN Method -	</b>  		GetAssetStructureLinkedResourcesMethod
	 * 
	 * @param iType
	 * @throws ConnectorException 
	 */
	public void addMethodsForTypeVPLMtypDELLmiPPRHeaderProcessReferenceAbstract(Type iType) throws ConnectorException 
	{

		// Header process types get only the scoped items and asset structure methods, both
		// resolved from the PLMx reference's physical ID.
		DataModelFactory.newMethod(iType, "GetScopedMfgItemsFromSystemMethod",
				_GetNLSValue("GetScopedMfgItemsFromSystemMethodNLS"),
				_GetNLSValue("GetScopedMfgItemsFromSystemMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_SCOPED_MFGITEMS_FROM_SYSTEM),2, 
				config.getTypeNamed("DELFmiFunctionReference", this), this);	
				
		DataModelFactory.newMethod(iType, "GetAssetStructureLinkedResourcesMethod",
				_GetNLSValue("GetAssetStructureLinkedResourcesMethodNLS"),
				_GetNLSValue("GetAssetStructureLinkedResourcesMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY, getMethodIndex(METHOD_GET_ASSET_STRUCTURE_LINKEDRESC),2,
				config.getTypeNamed("VPMReference", this), this);	
	}

	/**
	 * Turns a key into its method kind by a linear search of METHOD_CALL_NAMES; for example
	 * METHOD_GET_CAPABLE_RESOURCES_CNX gives 4. A key absent from the list throws a
	 * ConnectorException instead of returning -1, so registration never stores a negative kind.
	 */
	private int getMethodIndex(final String iMethodName) throws IRGNConnector.ConnectorException {
		_log.debug("[DELWKIRGNProductionSystemConnector::getMethodIndex]: iMethodName - " + iMethodName);
		// indexOf compares with equals and yields the first position, or -1 when the key is
		// absent.
		final int index = METHOD_CALL_NAMES.indexOf(iMethodName);
		if (index < 0) {
			throw new IRGNConnector.ConnectorException(String.format("No such method %s in connector %s", iMethodName, this.getClass().getName()));
		}
		_log.debug("[DELWKIRGNProductionSystemConnector::getMethodIndex]: index - " + index);
		return index;
	}

	/**
	 * Routes a report call to its handler by comparing the method's kind with each key's index in
	 * turn, so a call for GetAssetStructureLinkedResources (index 32) passes through every earlier
	 * comparison first. Any exception, including the unknown-kind one raised below, is caught, its
	 * stack printed, and replaced by a new ConnectorException that carries only the method's
	 * description and not the original as cause. Handler results, null included, are returned
	 * unchanged.
	 */
	@Override
	public Object doInvoke(final EnoviaObject iObject, final Method iMethod, final Object... iArgs) throws ConnectorException {
		
		try 
		{
			// The kind is the index that getMethodIndex produced when the method was registered.
			final int methodIndex = iMethod.getKind();
			_log.debug("[DELWKIRGNProductionSystemConnector::doInvoke]: methodIndex - " + methodIndex);
	
			// Each test recomputes the index from its key, so the branch order here does not have
			// to follow the list order.
			if (methodIndex == getMethodIndex(METHOD_GET_SUB_SYSTEMS)) {
				return getSubProductionSystems(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_SUB_OPERATIONS)) {
				return getSubProductionOperations(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_OPERATION_OUTPUTS)) {
				return getOperationOutputs(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_CAPABLE_RESOURCES)) {
				return getCapableResources(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_CAPABLE_RESOURCES_CNX)) {
				return getCapableResourcesCnx(iObject, iMethod, iArgs);			
			} else if (methodIndex == getMethodIndex(METHOD_GET_SECONDARY_CAPABLE_RESOURCES)) {
				return getSecondaryCapableResources(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_WI)) {
				return getWorkInstructions(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_INSTRUCTION_TXT)) {
				return getWIInstructionText(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_ALERT_TXT)) {
				return getWIAlertText(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_DATA_COLLECT_TXT)) {
				return getWIDataCollectText(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_SIGNOFF_TXT)) {
				return getWISignOffText(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_PUBLISHED_OP)) {
				return getPublishedOperation(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_PUBLISHED_PICTURES)) {
				return getCompiled3DWkiPictures(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_UNLINKED_PUBLISHED_PICTURES)) {
				return getCompiled3DWkiPicturesUnlinkedToWI(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_PUBLISHED_IMG)) {
				return getCompiled3DWkiImage(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_PUBLISHED_IMGNAME)) {
				return getCompiled3DWkiImageName(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_PUBLISHED_ORIENTATION_IMG)) {
				return getCompiled3DWkiOrientationImage(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_OPERATION_RGNENTITYPATH)) {
				return getOperationRgnEntityPath(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_WI_INSEQUENCE)) {
				return getWorkInstructionsInSequence(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_SUBSYS_INSEQUENCE)) {
				return getSubSystemsInSequence(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_SUBOPS_INSEQUENCE)) {
				return getSubOperationsInSequence(iObject, iMethod, iArgs);		
			} else if (methodIndex == getMethodIndex(METHOD_GET_SCOPED_MFGITEMS_FROM_SYSTEM)) {
				return getScopedMfgItemsFromSystem(iObject, iMethod, iArgs);		
			} else if (methodIndex == getMethodIndex(METHOD_GET_SCOPING_RESOURCES_FROM_SYSTEM)) {
				return getScopingResourcesFromSystem(iObject, iMethod, iArgs);		
			} else if (methodIndex == getMethodIndex(METHOD_GET_WI_LINKEDMFGITEM)) {
				return getWILinkedMfgItems(iObject, iMethod,iArgs);				
			} else if (methodIndex == getMethodIndex(METHOD_GET_WI_LINKEDVIEWS)) {
				List<EnoviaObject> viewfiles =  getWILinkedViews(iObject,iMethod,iArgs);
				return viewfiles;
			} else if (methodIndex == getMethodIndex(METHOD_GET_WI_LINKEDRESC)) {
				return getWILinkedResources(iObject, iMethod,iArgs);			
			} else if (methodIndex == getMethodIndex(METHOD_GET_REQUIREMENT_FROM_SYSTEM)) {
				return getRequirementFromSystem(iObject, iMethod,iArgs);				
			} else if (methodIndex == getMethodIndex(METHOD_GET_REQSPEC_FROM_SYSTEM)) {
				return getReqSpecFromSystem(iObject, iMethod,iArgs);		
			} else if (methodIndex == getMethodIndex(METHOD_GET_WI_WITHRPP_INSEQUENCE)) {
				return getWorkInstructionsWithRPPInSequence(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_DELRGNWI_AS_WI)) {
				return getDELRGNWorkInstructionAsWI(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_DELRGNWI_AS_RPP)) {
				return getDELRGNWorkInstructionAsRPP(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_STRUCTURE_SEQUENCE_NUMBER)) {
				return getStructureSequenceNumber(iObject, iMethod, iArgs);
			} else if (methodIndex == getMethodIndex(METHOD_GET_ASSET_STRUCTURE_LINKEDRESC)) {
				return getAssetStructureLinkedResources(iObject, iMethod, iArgs);
			}else {
				// Reached for a kind that matches no key; this exception is itself caught below
				// and reported as a generic failure.
				throw new ConnectorException(
						"[DELWKIRGNProductionSystemConnector::doInvoke] Unknown Method Kind: " + iMethod.toString());
			}

		} catch (Exception e){
			// The caught exception's message is not logged; only printStackTrace shows it.
			_log.debug("[DELWKIRGNProductionSystemConnector::doInvoke] Error invoking method");
			e.printStackTrace();
			throw new ConnectorException("[DELWKIRGNProductionSystemConnector::doInvoke] Failed to invoke: " + iMethod.toString());
		}
	}

	/**
	 * Navigates to retrieve production sub systems
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 * @return
	 * @throws PLMxModelerException
	 * @throws Exception
	 */
	public List<EnoviaObject> getSubProductionSystems(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws PLMxModelerException, Exception {

		// Expands DELLmiPPRSystemInstance children under the invoked object and drops the
		// published 3D WI instances among them. The result is an empty list, never null, when the
		// expand gives nothing.
		_log.debug("[DELWKIRGNProductionSystemConnector::getSubProductionSystems] --> ");

		List<EnoviaObject> lstChildrenSystems = new ArrayList<EnoviaObject>();

		// The object's physical ID is the single root passed to the expand.
		String sParentObjectPID = iObject.getPhysicalID();
		List<String> lstObjPIDs = new ArrayList<>();
		lstObjPIDs.add(sParentObjectPID);

		List<String> lstRelationships = Arrays.asList("reltypes/DELLmiPPRSystemInstance");
		// The configuration ID stored on the object is handed to the expand; every relationship
		// expand in this class passes it the same way.
		String sConfigId = (String) (iObject.getAdditionalData("ConfigurationID"));
		List<EnoviaObject> lstReturnedChildPIDs = null;

		// LaunchRelExpand takes a list of root IDs, relationship patterns, the connector's context
		// and configuration, and returns child objects.
		lstReturnedChildPIDs = DELWKIRGNIndexQueryServicesExpand.LaunchRelExpand(lstObjPIDs, lstRelationships, context,
				this, config, sConfigId);

		List<EnoviaObject> lstSubSystems = new ArrayList<EnoviaObject>();

		if (lstReturnedChildPIDs != null && !lstReturnedChildPIDs.isEmpty()) {

			// Looked up only when there are children to filter.
			Type typeCompiled3DWkiInst = config.getTypeNamed("rel_DELPPRCompiled3DWkiInstance", this);

			for (EnoviaObject child : lstReturnedChildPIDs) {
				// skip published 3D work instructions
				if (child.getType().isKindOf(typeCompiled3DWkiInst))
					continue;
				// Kept children stay in expand order, which is the order getSubSystemsInSequence
				// starts from.
				lstSubSystems.add(child);
			}
		}

		_log.debug("[DELWKIRGNProductionSystemConnector::getSubProductionSystems] <-- ");

		return lstSubSystems;

	}

	/**
	 * Navigates to retrieve production sub operations
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 * @return
	 * @throws PLMxModelerException
	 * @throws Exception
	 */
	public List<EnoviaObject> getSubProductionOperations(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws PLMxModelerException, Exception {

		// Same expand as for sub-systems but over DELLmiPPROperationInstance, and every kept
		// child's ID is also added to the shared loaded-ID list.
		_log.debug("[DELWKIRGNProductionSystemConnector::getSubProductionOperations] --> ");

		List<EnoviaObject> lstChildrenOperations = new ArrayList<EnoviaObject>();

		String sParentObjectPID = iObject.getPhysicalID();
		// Records the parent in the static PPRConnectorServices.listLoadedObjIDs; addIfAbsent
		// keeps each ID once, and nothing in this class removes entries, so the list grows across
		// calls.
		PPRConnectorServices.listLoadedObjIDs.addIfAbsent(sParentObjectPID);

		List<EnoviaObject> lstUniqueChildOperations = new ArrayList<EnoviaObject>();
		List<String> lstParentPIDs = new ArrayList<>();
		lstParentPIDs.add(sParentObjectPID);
		_log.debug("[DELWKIRGNProductionSystemConnector::getSubProductionOperations] --> LaunchRelExpand");
		List<String> lstRelationships = Arrays.asList("reltypes/DELLmiPPROperationInstance");
		String sConfigId = (String) (iObject.getAdditionalData("ConfigurationID"));
		List<EnoviaObject> lstReturnedChildPIDs = null;
		lstReturnedChildPIDs = DELWKIRGNIndexQueryServicesExpand.LaunchRelExpand(lstParentPIDs, lstRelationships,
				context, this, config, sConfigId);

		// A null or empty expand result gives an empty list.
		if (lstReturnedChildPIDs != null && !lstReturnedChildPIDs.isEmpty()) {

			Type typeCompiled3DWkiInst = config.getTypeNamed("rel_DELPPRCompiled3DWkiInstance", this);

			for (EnoviaObject child : lstReturnedChildPIDs) {
				Type typeChild = child.getType();

				// skip published 3D work instructions
				if (!typeChild.isKindOf(typeCompiled3DWkiInst)) {
					// Kept children stay in expand order; this is the order the sequencing
					// handlers start from.
					lstUniqueChildOperations.add(child);

					String sPID = child.getPhysicalID();
					// Each kept child's physical ID joins the shared loaded-ID list as well.
					PPRConnectorServices.listLoadedObjIDs.addIfAbsent(sPID);
				}
			}
		}

		_log.debug("[DELWKIRGNProductionSystemConnector::getSubProductionOperations] <-- ");

		return lstUniqueChildOperations;
	}

	/**
	 * Navigates to retrieve associated work instructions
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 * @return
	 * @throws PLMxModelerException
	 * @throws Exception
	 */
	public List<EnoviaObject> getWorkInstructions(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws PLMxModelerException, Exception {

		// Expands the five WI instance relationships under the object and returns the service's
		// list as it is, with no filtering.
		_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructions] --> ");

		List<EnoviaObject> lstWKInstructions = new ArrayList<EnoviaObject>();

		String sOperationPID = iObject.getPhysicalID();
		// The operation's ID is recorded in the shared loaded-ID list before expanding.
		PPRConnectorServices.listLoadedObjIDs.addIfAbsent(sOperationPID);

		// input 
		List<String> inputAlreadyloadedlistIds = new ArrayList<>();
		// The expand takes a list of roots; here it holds only this object's ID.
		inputAlreadyloadedlistIds.add(sOperationPID);
		// relationship type to navigate
		List<String> lstRelationships = Arrays.asList("reltypes/DELWkiInstructionInstance", "reltypes/DELWkiAlertInstance", 
													  "reltypes/DELWkiDataCollectInstance", "reltypes/DELWkiSignOffInstance",
													  "reltypes/DELWkiDataCollectPlanInstance");

		String sConfigId = (String) (iObject.getAdditionalData("ConfigurationID"));
		// getWorkInstructionsWithRPPInSequence appends RPP instances to the list returned here, so
		// that caller relies on it being a mutable list.
		lstWKInstructions = DELWKIRGNIndexQueryServicesExpand.LaunchRelExpand(inputAlreadyloadedlistIds, lstRelationships, context, this,
				config, sConfigId);

		_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructions] <-- ");

		return lstWKInstructions;
	}
	
	/**
	 * Finds the single output of an operation or system. The physical ID is taken from the PLMx
	 * reference identifier, the query service returns one output PID, and that PID is turned into
	 * a PLMID and a name to build a reference object of the method's return type. A null or empty
	 * output PID gives null, which doInvoke passes back.
	 */
	public EnoviaObject getOperationOutputs(final EnoviaObject iObject, final Method iMethod, final Object... iArgs) throws PLMxModelerException, Exception {

		_log.debug("[DELWKIRGNProductionSystemConnector::getOperationOutputs] --->");

		EnoviaObject returnEnoviaObject = null;

		final String sPPROpPLMxReference = iObject.getPLMxReference(context).getPLMIdentifier();
		// PLMIDAnalyser extracts the physical ID from the PLMx identifier, where other handlers
		// call getPhysicalID directly.
		final String sOPPID = PLMIDAnalyser.getPhysicalID(sPPROpPLMxReference);

		final String sOPOutputPID = DELWKIRGNIndexQueryServicesExpand.GetOperationOutputPID(sOPPID, context);

		if (sOPOutputPID != null && !sOPOutputPID.isEmpty()) {

			_log.debug("[DELWKIRGNProductionSystemConnector::getOperationOutputs] sOPOutputPID: " + sOPOutputPID);

			// getPLMID is called with false here, as in every PID conversion in this class; the
			// name is then read back from the resulting PLMID.
			final String sOPOuputPLMID = PLMConnectorServices.getPLMID(context, sOPOutputPID, false);
			final String sOPOutputName = PLMConnectorServices.getNameFromPLMID(context, sOPOuputPLMID);

			returnEnoviaObject = EnoviaObject.newReferenceObject(iMethod.getType(), sOPOuputPLMID, sOPOutputName, config, this);
		}

		_log.debug("[DELWKIRGNProductionSystemConnector::getOperationOutputs] <---");

		return returnEnoviaObject;

	}

	/**
	 * Builds resource objects from the primary capable resource PIDs of the invoked object. Unlike
	 * the other handlers it reads the name with a select on the raw PID and calls the EnoviaObject
	 * constructor with the request info and the object's configuration context, keeping the PID as
	 * the ID. A failure for one resource is printed and skipped, so the result can be shorter than
	 * the PID list.
	 */
	public List<EnoviaObject> getCapableResources(final EnoviaObject iObject, final Method iMethod, final Object... iArgs) throws PLMxModelerException, Exception {

		_log.debug("[DELWKIRGNProductionSystemConnector::getCapableResources] --->");

		final List<EnoviaObject> lstReturnedPrimaryCapableResources = new ArrayList<>();

		String sOperationPID = iObject.getPhysicalID();

		List<String> lstPrimaryCapableResourcePIDs = DELWKIRGNIndexQueryServicesExpand.GetPrimaryCapableResourcePIDs(sOperationPID, context);

		// Assumes the service returns a non-null list; an empty one gives an empty result.
		if (!lstPrimaryCapableResourcePIDs.isEmpty()) {
			for (final String sRescPID : lstPrimaryCapableResourcePIDs) {
				EnoviaObject rescEObj = null;
				try {
					// The configuration context is fetched inside the loop and inside the try, so
					// a failure there skips only the current resource.
					final ConfigurationContext configContext = iObject.getConfigurationContext(reqInfo);
					// The name comes from selecting "name" on the business object with this PID.
					final String sRescName = PLMConnectorServices.MqlPrintBusSelect(context, sRescPID, "name");
					_log.debug("[DELWKIRGNProductionSystemConnector::getCapableResources] Current sRescPID : " + sRescPID + ", sRescName : " + sRescName);
					rescEObj = new EnoviaObject(reqInfo, iMethod.getType(), sRescPID, sRescName, config, this, configContext);
					lstReturnedPrimaryCapableResources.add(rescEObj);

				} catch(Exception iEx) {
					iEx.printStackTrace();	
					_log.debug("[getCapableResources] Exception " + iEx.getMessage());
				}
				
			}
		}


		_log.debug("[DELWKIRGNProductionSystemConnector::getCapableResources] <---");

		return lstReturnedPrimaryCapableResources;
	}
	
	/**
	 * Navigates to retrieve associated capable resources from Connections
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 * @return
	 * @throws PLMxModelerException
	 * @throws Exception
	 */
	public List<EnoviaObject> getCapableResourcesCnx(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws PLMxModelerException, Exception {
		
		// Converts each capable-resource connection PID of the object into a reference object
		// named from its PLMID. There is no per-item catch, so one failing conversion ends the
		// call and doInvoke reports a failure.
		_log.debug("[DELWKIRGNProductionSystemConnector::getCapableResourcesCnx] --->");

		final List<EnoviaObject> lstReturnedPrimaryCapableResourcesCnx = new ArrayList<>();

		final String sSysOpInstPLMxReference = iObject.getPLMxReference(context).getPLMIdentifier();
		// The physical ID is taken from the PLMx reference identifier, not from getPhysicalID.
		final String sSysOpPID = PLMIDAnalyser.getPhysicalID(sSysOpInstPLMxReference);
		
		_log.debug("[DELWKIRGNProductionSystemConnector::getCapableResourcesCnx] iSysOpName : " + sSysOpInstPLMxReference + ", sSysOpPID : " + sSysOpPID);
		
		List<String> lstCapRescCnxPIDs = DELWKIRGNIndexQueryServicesExpand.GetCapableRescCnxPIDs(sSysOpPID, context);
				
		if (!lstCapRescCnxPIDs.isEmpty()) {
			for (final String sCnxPID : lstCapRescCnxPIDs) {
				
				EnoviaObject rescCnxEObj = null;
				
				final String sCnxPLMID = PLMConnectorServices.getPLMID(context, sCnxPID, false);
				final String sCnxName = PLMConnectorServices.getNameFromPLMID(context, sCnxPLMID); 
	
				_log.debug("[DELWKIRGNProductionSystemConnector::getCapableResourcesCnx] sCnxPLMID : " + sCnxPLMID + ", sCnxName : " + sCnxName);	
				
				rescCnxEObj = EnoviaObject.newReferenceObject(iMethod.getType(),sCnxPLMID,sCnxName,config, this);
			
				lstReturnedPrimaryCapableResourcesCnx.add(rescCnxEObj);
			}
		}

		_log.debug("[DELWKIRGNProductionSystemConnector::getCapableResourcesCnx] <---");

		return lstReturnedPrimaryCapableResourcesCnx;
	}	
	
	/**
	 * Like getCapableResourcesCnx but over secondary capable resource PIDs; each result also gets
	 * its PLMID set as ref PLMID, which the other reference-building handlers do not do.
	 */
	public List<EnoviaObject> getSecondaryCapableResources(final EnoviaObject iObject, final Method iMethod, final Object... iArgs) throws PLMxModelerException, Exception {

		_log.debug("[DELWKIRGNProductionSystemConnector::getSecondaryCapableResources] ---->");

		final List<EnoviaObject> lstReturnedSecondaryCapableResources = new ArrayList<>();

		final String sSysOpInstPLMxReference = iObject.getPLMxReference(context).getPLMIdentifier();
		final String sSysOpPID = PLMIDAnalyser.getPhysicalID(sSysOpInstPLMxReference);

		_log.debug("[DELWKIRGNProductionSystemConnector::getSecondaryCapableResources] iSysOpName : " + sSysOpInstPLMxReference + ", sSysOpPID : " + sSysOpPID);

		List<String> lstRefPIDs = DELWKIRGNIndexQueryServicesExpand.GetSecondaryCapableResourcePIDs(sSysOpPID, context);
		// Declared outside the loop and reassigned for each PID; the list keeps every created
		// object.
		EnoviaObject rescEObj = null;

		for (final String sRescPID : lstRefPIDs) {

			final String sRescPLMID = PLMConnectorServices.getPLMID(context, sRescPID, false);
			final String sRescName = PLMConnectorServices.getNameFromPLMID(context, sRescPLMID);

			_log.debug("[DELWKIRGNProductionSystemConnector::getSecondaryCapableResources] sRescPLMID : " + sRescPLMID + ", sRescName : " + sRescName);

			rescEObj = EnoviaObject.newReferenceObject(iMethod.getType(), sRescPLMID, sRescName, config, this);
			rescEObj.setRefPlmID(sRescPLMID);

			lstReturnedSecondaryCapableResources.add(rescEObj);
		}

		_log.debug("[DELWKIRGNProductionSystemConnector::getSecondaryCapableResources] <----");

		return lstReturnedSecondaryCapableResources;
	}

	/**
	 * Navigates to retrieve RGN Work Instruction (WKI message richtext content)
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 * @return
	 * @throws Exception
	 */
	public RichText getWIInstructionText(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws UnsupportedEncodingException,
			ConnectorException, Exception {

		// Reads the instruction text attribute and wraps it as HTML rich text; a null value gives
		// a TextRAW built from null. An empty string is not null, so it is wrapped as HTML like
		// any other text.
		RichText richText = null;

		// The attribute name is qualified by the reference type; the alert, data collect and
		// sign-off getters follow the same pattern with their own attribute.
		String content = iObject.getAttributeValue(context, "DELWkiInstructionReference.V_WIInstruction_Text");

		// The full text content goes into the debug log.
		_log.debug("[DELWKIRGNProductionSystemConnector::getWIInstructionText] richText: " + content);

		if (content != null)
		 richText = getHTMLRichText(content);
		else
			richText = new TextRAW(content);

		return richText;
	}

	/**
	 * Navigates to retrieve RGN Work Instruction (WKI ALert message) rich text
	 * content
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 * @return
	 * @throws Exception
	 */
	public RichText getWIAlertText(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws UnsupportedEncodingException,
			ConnectorException, Exception {
		// Same flow as getWIInstructionText with the V_WIAlert_Message attribute.
		RichText richText = null;

		String content = iObject.getAttributeValue(context, "DELWkiAlertReference.V_WIAlert_Message");

		_log.debug("[DELWKIRGNProductionSystemConnector::getWIAlertText] richText: " + content);
		if (content != null)
		 richText = getHTMLRichText(content);
		else
			richText = new TextRAW(content);
		
		return richText;
	}
	
	/**
	 * Navigates to retrieve RGN Work Instruction (WKI data collect text) rich text
	 * content
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 * @return
	 * @throws Exception
	 */
	public RichText getWIDataCollectText(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws UnsupportedEncodingException,
			ConnectorException, Exception {
		// Same flow with the data collect attribute V_WIDC_Text.
		RichText richText = null;

		String content = iObject.getAttributeValue(context, "DELWkiDataCollectReference.V_WIDC_Text");

		_log.debug("[DELWKIRGNProductionSystemConnector::getWIDataCollectText] richText: " + content);
		if (content != null)
		 richText = getHTMLRichText(content);
		else
			richText = new TextRAW(content);
		
		return richText;
	}
	
	/**
	 * Navigates to retrieve RGN Work Instruction (WKI sign off text) rich text
	 * content
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 * @return
	 * @throws Exception
	 */
	public RichText getWISignOffText(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws UnsupportedEncodingException,
			ConnectorException, Exception {
		// Same flow with the sign-off attribute V_WISignOff_Text.
		RichText richText = null;

		String content = iObject.getAttributeValue(context, "DELWkiSignOffReference.V_WISignOff_Text");

		_log.debug("[DELWKIRGNProductionSystemConnector::getWISignOffText] richText: " + content);
		if (content != null)
		 richText = getHTMLRichText(content);
		else
			richText = new TextRAW(content);
		
		return richText;
	}	
	
	/**
	 * Navigate to retrieve Work Instruction Linked Manufacturing Items (Linked to Function Instance in Production context)
	 * 
	 * @param iObject  must be Work Inst Reference
	 * @param iMethod
	 * @param iArgs
	 * @return EnoviaObject <EnoviaObject> 
	 * @throws Exception
	 */
	public List< EnoviaObject> getWILinkedMfgItems (EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws UnsupportedEncodingException,
			ConnectorException, Exception {
		
		// Collects the manufacturing item instances a WI is linked on. The WI's link attribute
		// lists connection IDs; the method climbs from the WI to its operation and then to the
		// operation header, walks the connections reachable from the header's instances, keeps
		// those listed in the attribute, and reads the linked instance ID from each kept
		// connection's pathsr. It returns an empty list when the WI has no links or nothing is
		// found.
		List<EnoviaObject> lstReturnedManufacturingAssemblies = new ArrayList<EnoviaObject>(); 
		
		// The WI's physical ID is both the attribute source and the start of the parent climb.
		final String sWIPhyID = iObject.getPhysicalID();
		_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedMfgItems] --> sWIPhysicalID: " + sWIPhyID);

		// get Linked on manufacturing bill of material connections
		// these connections will connect to Mfg Assy - Function Instance (context)	
		List<String> lstWILinkonMBOMConnection = new ArrayList<String>();
		// Values of the link attribute on the WI, compared below against connection physical IDs.
		lstWILinkonMBOMConnection = DELWKIRGNIndexQueryServicesExpand.GetAttributeValues(
				sWIPhyID,"bo.dellmilinkonmbom.v_linkonmbom", 
				context);
		
		// With no link values the navigation is skipped entirely.
		if (!lstWILinkonMBOMConnection.isEmpty()) {
		
			// Any exception inside the navigation is printed and swallowed, and whatever was
			// collected before it is returned.
			try {
				// (1) get parent operation
				// (2) get operation header
				// (3) get connections from operation header instances to linked stuff
				// (4) navigate to linked Mfg Assy - Function Instance (context) through the connection pathsr

				// (1) get parent operation
				
				String sWIParentID = PPRConnectorServices.GetParentRefPID(sWIPhyID, "DELWkiPPRInstance", context,
						  this,
						  config,
						  reqInfo); 
				// First hop done: parent reference through DELWkiPPRInstance; an empty result ends
				// the search.
				_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedMfgItems] sWIParentID: " + sWIParentID);
				
				// (2) get operation header			
				if (!sWIParentID.isEmpty()) {
					// Second hop: the operation's parent through DELLmiOperationPPRInstance, used
					// as the header.
					String sHeaderID = PPRConnectorServices.GetParentRefPID(sWIParentID, "DELLmiOperationPPRInstance", context,
							  this,
							  config,
							  reqInfo);
					_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedMfgItems]] sHeaderID: " + sHeaderID);
				
					// (3) get connection from operation header instance to linked stuff					
					List<String> lstHeaderInstPIDs = PPRConnectorServices.getInstanceIDsForRefID(sHeaderID, "DELLmiHeaderOperationInstance", context);
					// Connections are searched from each DELLmiHeaderOperationInstance instance of
					// the header, one instance at a time.
					for (String sHeaderInstPID :  lstHeaderInstPIDs) {
						_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedMfgItems] sHeaderInstID: " + sHeaderInstPID);
						
						// Navigation with these fixed arguments returns connection PIDs reachable
						// from this header instance.
						List<String> lstConnectionPIDs = DELWKIRGNIndexQueryServicesNav.NavigatePID(sHeaderInstPID,
									"52",
									"navigate_from_sr",
									"MfgProductionPlanning",
									context);
						
						if (lstConnectionPIDs != null && !lstConnectionPIDs.isEmpty()) {
							
							for (String sConnectionPID : lstConnectionPIDs) {
								_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedMfgItems] sConnectionPID: " + sConnectionPID);					
								
								// Only connections whose PID appears in the WI's link attribute
								// are followed.
								if (lstWILinkonMBOMConnection.contains(sConnectionPID)) {

									// got match, get pathsr to trace to linked object itself
									// will get back pair of summary and parents pids
									List<String> lstTypePatternForPathSR = new ArrayList<>();
									lstTypePatternForPathSR.add("MfgProductionPlanning");
									
									// Expands the matching connection, returning one map per
									// result with a list of values for each requested selectable.
									List<Map<String, List<String>>> lstConnectionDetailsMap = DELWKIRGNIndexQueryServicesExpand.LaunchAttributesExpand(sConnectionPID,
																														Arrays.asList("physicalid", "type", "pathsr", "bo.symbolicid.v_symbolicid"),
																														lstTypePatternForPathSR, context);

									for (Map<String, List<String>> mapResource: lstConnectionDetailsMap) {
										
										String sLinkedItemInstanceID = "";
										List<String> lstPathSR = mapResource.get("pathsr");
										List<String> lstRelType = mapResource.get("type");
										
										// Only the first pathsr and type value of each map are
										// used.
										String sPathSR = lstPathSR.get(0);
										String sType = lstRelType.get(0);

										_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedMfgItems] sPathSR: " + sPathSR);
										_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedMfgItems] sType: " + sType);										
										// Parses pathsr into a map from role number to PID.
										Map<Integer, String> rolePIDmap = DELWKIRGNJSONServices.GetRoleAndPIDPairsFromPathSR(sPathSR);

										if (rolePIDmap!= null && !rolePIDmap.isEmpty()) {												
											// The linked item PID is read from role 51 only when
											// the connection type is MfgProductionPlanning; any
											// other type leaves the ID empty and no object is
											// created.
											if (sType.equals("MfgProductionPlanning")) {
												sLinkedItemInstanceID = rolePIDmap.get(51);
											}
										
											_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedMfgItems] sLinkedItemInstPID: " + sLinkedItemInstanceID);										
											if (!sLinkedItemInstanceID.isEmpty()) {
												// A null result from object creation is skipped
												// instead of added.
												EnoviaObject linkedItemInstanceEnoviaObject = PPRConnectorServices.CreateEnoviaObjectFromInstPID(sLinkedItemInstanceID,
													iMethod.getType(),
													context,
													this,
													config);
												
												if (null != linkedItemInstanceEnoviaObject)
													lstReturnedManufacturingAssemblies.add(linkedItemInstanceEnoviaObject);
											}
										}
									}
									// Stops scanning this header instance's connections once as
									// many items were found as the WI has link values; for example
									// two link values and two created items end the loop.
									if (lstReturnedManufacturingAssemblies.size()==lstWILinkonMBOMConnection.size()) break;
								}
							}
						}		

						// The first header instance that yields any item ends the search over the
						// remaining instances.
						if (!lstReturnedManufacturingAssemblies.isEmpty()) break;
					}
				}				
			} catch(Exception iEx) {
				iEx.printStackTrace();	
				_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedMfgItems] Exception " + iEx.getMessage());
			}			
		}
		
		// Only the log line depends on whether anything was found; the list is returned either
		// way.
		if (!lstReturnedManufacturingAssemblies.isEmpty()) 
			_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedMfgItems] <-- Enovia object for Linked Item Instance has been created ");			
		else _log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedMfgItems] <-- failed to create enovia object for Linked Item ");	

		return lstReturnedManufacturingAssemblies;		
	}	
	
	/**
	 * Navigate to retrieve Work Instruction Linked Resources (linked to Resource Usage in Production context)
	 * 
	 * @param iObject must be Work Inst Reference
	 * @param iMethod
	 * @param iArgs
	 * @return EnoviaObject <EnoviaObject> 
	 * @throws Exception
	 */
	public List<EnoviaObject> getWILinkedResources(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws UnsupportedEncodingException,
			ConnectorException, Exception {
		// Collects the resource usage instances a WI is linked on. It climbs to the operation
		// header like getWILinkedMfgItems, expands the header's capable-resource connections,
		// keeps those whose symbolic ID is in the WI's link attribute, reads the resource
		// reference from each kept connection's pathsr, and picks the resource instance whose
		// symbolic ID matches the connection's positioning value.
		List<EnoviaObject> lstReturnedResources = new ArrayList<EnoviaObject>();
		
		final String sWIPhyID = iObject.getPhysicalID();
		_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedResources] --> sWIPhysicalID: " + sWIPhyID);
	
		// get Linked on resouce connections
		// these connections will connect to resource usage (context)
		List<String> lstWILinkonRescConnection = new ArrayList<String>();
		// These link values are compared with connection symbolic IDs, not with physical IDs as in
		// getWILinkedMfgItems.
		lstWILinkonRescConnection = DELWKIRGNIndexQueryServicesExpand.GetAttributeValues(
				sWIPhyID,"bo.delwkilinkonrsc.v_linkonrsc", 
				context);
				
		// With no link values the navigation is skipped and the list stays empty.
		if (!lstWILinkonRescConnection.isEmpty()) {
			// (1) get parent operation
			// (2) get operation header
			// (3) get capable resource connections of the operation header
			// (4) keep connections the work instruction is linked on
			// (5) get capable resource from the connection pathsr
			// (6) find the resource usage matching the positioning instance

			// (1) get parent operation
			try {
				// Same two-hop climb as getWILinkedMfgItems; the whole navigation sits in one try
				// that prints and swallows failures and keeps what was found.
				String sWIParentID = PPRConnectorServices.GetParentRefPID(sWIPhyID, "DELWkiPPRInstance", context,
						  this,
						  config,
						  reqInfo); 
				_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedResources] sWIParentID: " + sWIParentID);

				// Without a parent operation nothing is searched.
				if (!sWIParentID.isEmpty()) {
					// (2) get operation header				
					String sHeaderID = PPRConnectorServices.GetParentRefPID(sWIParentID, "DELLmiOperationPPRInstance", context,
							  this,
							  config,
							  reqInfo);
					_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedResources] sHeaderID: " + sHeaderID);
				
					// (3) get capable resource connections of the operation header
					List<String> lstCnxRelTypePattern = new ArrayList<>();
					// Both primary and secondary candidate connections are expanded from the
					// header.
					lstCnxRelTypePattern.add("DELAsmProcessCanUseCnx");
					lstCnxRelTypePattern.add("SecondaryCandidateResourceLink");	

					// Expands from the header's ID, asking also for the positioning attribute of
					// each connection.
					List<Map<String, List<String>>> lstConnectionDetailsMap = DELWKIRGNIndexQueryServicesExpand.LaunchAttributesExpand(sHeaderID,
																										Arrays.asList("physicalid", "type", "pathsr", "bo.symbolicid.v_symbolicid",
																												"bo.dellmiispositioning.v_ispositioning"),
																										lstCnxRelTypePattern, context);

					// A connection is kept only if it has a symbolic ID whose first value appears
					// among the WI's link values.
					for (Map<String, List<String>> mapResource: lstConnectionDetailsMap) {
						// (4) keep connections the work instruction is linked on
						if (mapResource.containsKey("bo.symbolicid.v_symbolicid")
								&& lstWILinkonRescConnection.contains(mapResource.get("bo.symbolicid.v_symbolicid").get(0))) {
							_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedResources] found match between WI and Resc Connection ");

							// Positioning stays empty when the attribute is absent, and an empty
							// value accepts any instance below.
							String sPositioning = "";
							if (mapResource.containsKey("bo.dellmiispositioning.v_ispositioning")) {
								sPositioning = mapResource.get("bo.dellmiispositioning.v_ispositioning").get(0);
							}

							String sCapableRescPID = "";
							String sPathSR = mapResource.get("pathsr").get(0);
							String sType = mapResource.get("type").get(0);

							_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedResources] sPathSR: " + sPathSR);
							_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedResources] sType: " + sType);

							// (5) get capable resource from the connection pathsr
							Map<Integer, String> rolePIDmap = DELWKIRGNJSONServices.GetRoleAndPIDPairsFromPathSR(sPathSR);
							// The role read from pathsr depends on the connection type: 204 for
							// DELAsmProcessCanUseCnx and 247 for SecondaryCandidateResourceLink;
							// any other type leaves the PID empty.
							if (rolePIDmap != null && !rolePIDmap.isEmpty()) {
								if (sType.equals("DELAsmProcessCanUseCnx")) {
									sCapableRescPID = rolePIDmap.get(204);
								} else if (sType.equals("SecondaryCandidateResourceLink")) {
									sCapableRescPID = rolePIDmap.get(247);
								}
							}
							_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedResources]] sCapableRescPID: " + sCapableRescPID);	

							// (6) find the resource usage matching the positioning instance
							List<String> lstRescInstanceIDs = PPRConnectorServices.getInstanceIDsForRefID(sCapableRescPID, "VPMInstance", context);
							// VPMInstance instances of the capable resource reference are tried in
							// the order returned.
							for (String sRescInstID : lstRescInstanceIDs) {									
								_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedResources] Resc Instance PID: " + sRescInstID);

								// Symbolic ID of the instance, compared with the connection's
								// positioning value.
								String sInstSymbID = DELWKIRGNIndexQueryServicesExpand.GetAttributeValue(sRescInstID,
										"ro.symbolicid.v_symbolicid", context);
								_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedResources] sInstSymbID: " + sInstSymbID);

								// Skips an instance whose symbolic ID differs from a non-empty
								// positioning value; for example positioning X with instances A
								// then X skips A and takes X, while empty positioning takes A.
								if (!sInstSymbID.equals(sPositioning) && !sPositioning.isEmpty())
									continue;

								_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedResources] We found the corresponding Resc Usage!");
								
								EnoviaObject rescInstanceEnoviaObject = PPRConnectorServices.CreateEnoviaObjectFromInstPID(sRescInstID,
									iMethod.getType(),
									context,
									this,
									config);
								
								if (null != rescInstanceEnoviaObject)
									lstReturnedResources.add(rescInstanceEnoviaObject);

								// Only the first accepted instance is used per connection, even
								// when object creation returned null for it.
								break;
							}
						}
					}
				}				
			} catch(Exception iEx) {
				iEx.printStackTrace();	
				_log.debug("[DELWKIRGNProductionSystemConnector::getWILinkedResources] Exception " + iEx.getMessage());
			}			
		}
		return lstReturnedResources;
	}

	
	/**
	 * Retrieve the published views linked to the Work Instruction
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 * @return EnoviaObject <EnoviaObject> 
	 * @throws Exception
	 */
	public List<EnoviaObject> getWILinkedViews(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws UnsupportedEncodingException,
			ConnectorException, Exception {

		// Delegates to the publish service with the WI object and the connector's context,
		// configuration and request info.
		return DELWKIRGNPublish3DWIService.GetPublishedViewsLinkedToWI(iObject,"",context, this, config, reqInfo);
	}
	
	/**
	 * Retrieve the resources linked to the asset structure
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 * @return EnoviaObject <EnoviaObject> 
	 * @throws Exception
	 */
	public List<EnoviaObject> getAssetStructureLinkedResources(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws UnsupportedEncodingException,
			ConnectorException, Exception {

		// Navigates from the object's PLMx reference physical ID over Connection-typed links to
		// resource PIDs and turns each into a reference object named from its PLMID. A null or
		// empty navigation result gives an empty list.
		_log.debug("[DELWKIRGNProductionSystemConnector::getAssetStructureLinkedResources] -->");
		
		List<EnoviaObject> lstLinkedResources = new ArrayList<EnoviaObject>();	
		
		final String sPPRRefPLMxEntityIdentifier = iObject.getPLMxReference(context).getPLMIdentifier(); // context
		String sPPRRefPLMxEntityPID = PLMIDAnalyser.getPhysicalID(sPPRRefPLMxEntityIdentifier);
		
		List<String> lstLinkedRescPIDs = new ArrayList<String>();
		// The navigation arguments are passed as given; the direction argument differs from the
		// one getWILinkedMfgItems uses.
		lstLinkedRescPIDs = DELWKIRGNIndexQueryServicesNav.NavigatePID(sPPRRefPLMxEntityPID,
				"486",
				"navigate_to_sr",
				"Connection",
				context);
		_log.debug("[DELWKIRGNProductionSystemConnector::getAssetStructureLinkedResources] Retrieved List of Asset Structure linked Resources PIDs");
		
		if (lstLinkedRescPIDs != null && !lstLinkedRescPIDs.isEmpty()) 
		{
			// convert PIDs into EnoviaObject
			for (String sRescPID: lstLinkedRescPIDs)
			{
				_log.debug("[DELWKIRGNProductionSystemConnector::getAssetStructureLinkedResources] PID: " + sRescPID);
				final String sRefPLMID = PLMConnectorServices.getPLMID(context, sRescPID, false);
				final String sRefName  = PLMConnectorServices.getNameFromPLMID(context, sRefPLMID);
				
				// Objects are added only when creation returns non-null.
				EnoviaObject assetStructureEObj = EnoviaObject.newReferenceObject(iMethod.getType(), sRefPLMID, sRefName, config, this);
				if (null != assetStructureEObj) {
					lstLinkedResources.add(assetStructureEObj);
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getAssetStructureLinkedResources] EnoviaObject created");							
				}

			}
			
		}					
		_log.debug("[DELWKIRGNProductionSystemConnector::getAssetStructureLinkedResources] <--");
		return lstLinkedResources;
	}
	
	/**
	 * Report starting point: production view
	 * 
	 * Retrieve requirements specifying the system 
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 * @return EnoviaObject <EnoviaObject> 
	 * @throws PLMxModelerException
	 * @throws Exception
	 */
	public List<EnoviaObject> getRequirementFromSystem(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws PLMxModelerException, Exception {

		// Scope-expands PLMReqSpecifyHowToCnx from the object's PLMx reference and builds a
		// reference object for each requirement PID. A failure for one PID is logged without its
		// stack trace and that PID is skipped.
		_log.debug("[DELWKIRGNProductionSystemConnector::getRequirementFromSystem] --> ");
		
		List<EnoviaObject> lstEObj = new ArrayList<EnoviaObject>();	
		
		final String sPPRRefPLMxEntityIdentifier = iObject.getPLMxReference(context).getPLMIdentifier(); // context
		String sPPRRefPLMxEntityPID = PLMIDAnalyser.getPhysicalID(sPPRRefPLMxEntityIdentifier);
		
		List<String> lstRelationships = Arrays.asList("PLMReqSpecifyHowToCnx");
	
		// The scope expand starts from the PLMx reference physical ID and follows only this
		// relationship.
		List<String>lstReqPIDs = DELWKIRGNIndexQueryServicesExpand.LaunchScopeExpand(sPPRRefPLMxEntityPID, lstRelationships, context);
		
		if (null != lstReqPIDs && !lstReqPIDs.isEmpty()) {
			for (String sRequirementPID : lstReqPIDs) {
				
				try {
					String sMfgItemPLMID = PLMConnectorServices.getPLMID(context, sRequirementPID, false);
					String sMfgAssyName = PLMConnectorServices.getNameFromPLMID(context, sMfgItemPLMID);
					EnoviaObject enoviaReqObj = EnoviaObject.newReferenceObject(iMethod.getType(),
							sMfgItemPLMID,
							sMfgAssyName,
							config,
							this);
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getRequirementFromSystem] EnoviaObject created for PID: " + sRequirementPID);							
					lstEObj.add(enoviaReqObj);
				}catch(Exception iEx) {
					_log.debug("[DELWKIRGNProductionSystemConnector::getRequirementFromSystem] Error in getting the PLMID info of PID: " + sRequirementPID);						
				}	
			}
		}
		_log.debug("[DELWKIRGNProductionSystemConnector::getRequirementFromSystem] <-- ");
		return lstEObj;
	}	
	
	/**
	 * Report starting point: production view
	 * 
	 * Retrieve requirement specifications of the system 
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 * @return EnoviaObject <EnoviaObject> 
	 * @throws PLMxModelerException
	 * @throws Exception
	 */
	public List<EnoviaObject> getReqSpecFromSystem(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws PLMxModelerException, Exception {

		// Same flow as getRequirementFromSystem over PLMReqGlobalSpecifyHowToCnx, but with no
		// per-item catch, so one failing PID ends the call and doInvoke reports a failure.
		List<EnoviaObject> lstEObj = new ArrayList<EnoviaObject>();	
		
		final String sPPRRefPLMxEntityIdentifier = iObject.getPLMxReference(context).getPLMIdentifier(); // context
		String sPPRRefPLMxEntityPID = PLMIDAnalyser.getPhysicalID(sPPRRefPLMxEntityIdentifier);
		
		List<String> lstRelationships = Arrays.asList("PLMReqGlobalSpecifyHowToCnx");

		List<String>lstReqPIDs = DELWKIRGNIndexQueryServicesExpand.LaunchScopeExpand(sPPRRefPLMxEntityPID, lstRelationships, context);
		
		if (null != lstReqPIDs && !lstReqPIDs.isEmpty()) {
			for (String sReqPID : lstReqPIDs) {
				String sMfgItemPLMID = PLMConnectorServices.getPLMID(context, sReqPID, false);
				String sMfgAssyName = PLMConnectorServices.getNameFromPLMID(context, sMfgItemPLMID);
				EnoviaObject enoviaReqObj = EnoviaObject.newReferenceObject(iMethod.getType(),
						sMfgItemPLMID,
						sMfgAssyName,
						config,
						this);
				lstEObj.add(enoviaReqObj);
			}
		}
		return lstEObj;
	}	
	
	/**
	 * Report starting point: production view
	 * 
	 * Retrieve manufacturing scoping for manufacturing line system 
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 * @return EnoviaObject <EnoviaObject> 
	 * @throws PLMxModelerException
	 * @throws Exception
	 */
	public List<EnoviaObject> getScopedMfgItemsFromSystem(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws PLMxModelerException, Exception {

		// Scope-expands MfgProductionPlanning from the object's PLMx reference and returns one
		// reference object per function PID, named from its PLMID; a conversion failure ends the
		// whole call.
		_log.debug("[DELWKIRGNProductionSystemConnector::getScopedMfgItemsFromSystem] --> ");
		
		List<EnoviaObject> lstEObj = new ArrayList<EnoviaObject>();	
		
		final String sPPRRefPLMxEntityIdentifier = iObject.getPLMxReference(context).getPLMIdentifier(); // context
		String sPPRRefPLMxEntityPID = PLMIDAnalyser.getPhysicalID(sPPRRefPLMxEntityIdentifier);
		
		List<String> lstRelationships = Arrays.asList("MfgProductionPlanning");

		List<String>lstFunctionPIDs = DELWKIRGNIndexQueryServicesExpand.LaunchScopeExpand(sPPRRefPLMxEntityPID, lstRelationships, context);
		
		if (null != lstFunctionPIDs && !lstFunctionPIDs.isEmpty()) {
			for (String sFunctionPID : lstFunctionPIDs) {
				_log.debug("[DELWKIRGNProductionSystemConnector::getScopedMfgItemsFromSystem] sRefPID: " + sFunctionPID);
				String sMfgItemPLMID = PLMConnectorServices.getPLMID(context, sFunctionPID, false);
				_log.debug("[DELWKIRGNProductionSystemConnector::getScopedMfgItemsFromSystem] Mfg Assy PLMID: " + sMfgItemPLMID);	
				String sMfgAssyName = PLMConnectorServices.getNameFromPLMID(context, sMfgItemPLMID);
				_log.debug("[DELWKIRGNProductionSystemConnector::getScopedMfgItemsFromSystem] Mfg Assy sMfgAssyName: " + sMfgAssyName);				
				EnoviaObject enoviaObj = EnoviaObject.newReferenceObject(iMethod.getType(),
						sMfgItemPLMID,
						sMfgAssyName,
						config,
						this);
				lstEObj.add(enoviaObj);
			}
		}
		_log.debug("[DELWKIRGNProductionSystemConnector::getScopedMfgItemsFromSystem] <-- ");
		return lstEObj;
	}	


	
	/**
	 * Report starting point: production view
	 * 
	 * Retrieve resource scoping for manufacturing line system 
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 * @return EnoviaObject <EnoviaObject> 
	 * @throws PLMxModelerException
	 * @throws Exception
	 */
	public List<EnoviaObject> getScopingResourcesFromSystem(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws PLMxModelerException, Exception {

		// Gets PIDs from the scoping-connection navigation service and converts each into a
		// reference object of the method's return type, in the order returned.
		List<EnoviaObject> lstEObj = new ArrayList<EnoviaObject>();	
		
		final String sPPRRefPLMxEntityIdentifier = iObject.getPLMxReference(context).getPLMIdentifier(); // context
		String sPPRRefPLMxEntityPID = PLMIDAnalyser.getPhysicalID(sPPRRefPLMxEntityIdentifier);
		
		List<String>lstOperationPIDs = DELWKIRGNIndexQueryServicesNav.ScopingConnectionNav(sPPRRefPLMxEntityPID, context);
		
		if (null != lstOperationPIDs && !lstOperationPIDs.isEmpty()) {
			for (String sOperationPID : lstOperationPIDs) {
				String sRescPLMID = PLMConnectorServices.getPLMID(context, sOperationPID, false);
				String sMfgAssyName = PLMConnectorServices.getNameFromPLMID(context, sRescPLMID);
				EnoviaObject enoviaObj = EnoviaObject.newReferenceObject(iMethod.getType(),
						sRescPLMID,
						sMfgAssyName,
						config,
						this);
				lstEObj.add(enoviaObj);
			}
		}
		
		return lstEObj;
	}

	/**
	 * Wraps the string unchanged in a TextHTML; every caller in this class has already ruled out
	 * null.
	 */
	private RichText getHTMLRichText(final String iRichText) throws Exception {
		TextHTML richText = new TextHTML(iRichText);
		return richText;
	}

	/**
	 * Nothing is released after a report; the static loaded-ID list filled by the handlers is not
	 * cleared here.
	 */
	@Override
	public void afterReportGeneration() throws ConnectorException {
		
	}

	/**
	 * Get 3D published WI with its ordered published views
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 * @return EnoviaObject
	 * @throws Exception
	 */
	public EnoviaObject getPublishedOperation (EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws UnsupportedEncodingException,
			ConnectorException, Exception {

		// Delegates to the publish service with this connector's context, configuration and
		// request info, and returns its object unchanged.
		_log.debug("[DELWKIRGNProductionSystemConnector::getPublishedOperation] -->");
		return DELWKIRGNPublish3DWIService.GetOrderedPublishedViews(iObject, context, this, config, reqInfo);
	}

	/**
	 * Returns the value stored under "pictures"; the cast checks only that it is a List, not the
	 * type of its elements.
	 */
	public List<EnoviaObject> getCompiled3DWkiPictures (EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws UnsupportedEncodingException,
			ConnectorException, Exception {

		List<EnoviaObject> lstPictures = (List<EnoviaObject>)iObject.getAdditionalData("pictures");
		return lstPictures;
	}
	
	/**
	 * Same as getCompiled3DWkiPictures for the "Unlinked_pictures" key.
	 */
	public List<EnoviaObject> getCompiled3DWkiPicturesUnlinkedToWI (EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws UnsupportedEncodingException,
			ConnectorException, Exception {

		List<EnoviaObject> lstUnlinkedViews = (List<EnoviaObject>)iObject.getAdditionalData("Unlinked_pictures");
		return lstUnlinkedViews;
	}	
	
	/**
	 * Returns the image stored under "image"; a value of another type throws ClassCastException,
	 * which doInvoke reports as a failure.
	 */
	public ImageObject getCompiled3DWkiImage (EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws UnsupportedEncodingException,
			ConnectorException, Exception {

		ImageObject img = (ImageObject)iObject.getAdditionalData("image");
		return img;
	}
	

	/**
	 * Returns the string stored under "name".
	 */
	public String getCompiled3DWkiImageName (EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws UnsupportedEncodingException,
			ConnectorException, Exception {

		String sImgName = (String)iObject.getAdditionalData("name");
		return sImgName;
	}
	

	/**
	 * Returns the orientation image stored under "OrientationImage".
	 */
	public ImageObject getCompiled3DWkiOrientationImage (EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws UnsupportedEncodingException,
			ConnectorException, Exception {

		ImageObject imgObjs = (ImageObject)iObject.getAdditionalData("OrientationImage");
		return imgObjs;
	}	


	/**
	 * Exposes no public properties; Collections.emptyList returns an immutable shared list.
	 */
	@Override
	public Collection<PublicProperty> getPublicProperties(RequestNfo iContext) {
		return Collections.emptyList();
	}	
	
	/**
	 * Builds the entity path object for an operation instance: a null input, or an entity path
	 * that is null or empty, gives null; otherwise the path is converted into an object of the
	 * method's return type.
	 */
	public EnoviaObject getOperationRgnEntityPath(EnoviaObject iObject, Method iMethod, Object... iArgs) throws Exception {
		
		EnoviaObject rgnEntityPathEObj = null;
		if (iObject == null) {
			return rgnEntityPathEObj;
		}
		
		PLMxRefInstanceEntity[] lstObjEntity = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iObject,
				context);
		if (lstObjEntity != null && lstObjEntity.length > 0) {
			rgnEntityPathEObj = PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath(lstObjEntity, iMethod.getType(), false, context, this, config, reqInfo);
		}
		
		return rgnEntityPathEObj;
	}

	
	/**
	 * Retrieve all sub Prod Systems in sequence
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 */
	public List<EnoviaObject> getSubSystemsInSequence(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws Exception {
		// Orders a system's sub-systems by product flow. The children come from
		// getSubProductionSystems, their instance PLMIDs go into an insertion-ordered set that the
		// Sequencer reorders, and the objects are then listed again in the set's order. Objects
		// that are not systems or have no children give an empty list, and a failed or throwing
		// sequencer leaves the expand order.
		_log.debug("[DELWKIRGNProductionSystemConnector::getSubSystemsInSequence] --> ");

		List<EnoviaObject> outLst = new ArrayList<EnoviaObject>();

		Type typeSysRef = config.getTypeNamed("DELLmiProductionSystemReference", this);
		_log.debug("[DELWKIRGNProductionSystemConnector::getSubSystemsInSequence] -->  typeSysRef :: " + typeSysRef);

		if (null == iObject || !iObject.getType().isKindOf(typeSysRef)) {
			_log.debug("[DELWKIRGNProductionSystemConnector::getSubSystemsInSequence] <-- ");
			return outLst;
		}

		// Passes the method declared on the system type; getSubProductionSystems does not read its
		// Method argument.
		List<EnoviaObject> subProductionSystems = getSubProductionSystems(iObject, typeSysRef.getDeclaredMethods().get("GetSubProductionSystemsMethod"), iArgs);

		if (subProductionSystems == null || subProductionSystems.isEmpty()) {
			_log.debug("[DELWKIRGNProductionSystemConnector::getSubSystemsInSequence] <-- ");
			return outLst;
		}

		int numEntities = subProductionSystems.size();

		_log.debug("[DELWKIRGNProductionSystemConnector::getSubSystemsInSequence]  numEntities :: " + numEntities);

		// LinkedHashSet keeps expand order and drops repeated instance PLMIDs, while the map keeps
		// the last object seen for a repeated ID.
		Set<String> iPLMIdInstSet = new LinkedHashSet<String>(numEntities);

		Map<String, EnoviaObject> mapPLMidsInst = new HashMap<String, EnoviaObject>(numEntities);

		for (final EnoviaObject subProdSysEObj : subProductionSystems) {
			String sPlmIdInst = subProdSysEObj.getInstPlmID(context);
			_log.debug("[DELWKIRGNProductionSystemConnector::getSubSystemsInSequence]  Current sPlmIdInst :: " + sPlmIdInst);
			iPLMIdInstSet.add(sPlmIdInst);
			mapPLMidsInst.put(sPlmIdInst, subProdSysEObj);
		}

		try {
			Sequencer seq = new Sequencer(context);
			// The sequencer gets the parent's PLMx reference and the ID set; the code reads the
			// set's order afterwards, so on success the set itself holds the new order. For
			// example children A, B, C reordered to C, A, B produce that list.
			boolean bSuccess = seq.SequenceChildrenEntitiesByProductFlow(iObject.getPLMxReference(context), iPLMIdInstSet, null);
			_log.debug("[DELWKIRGNProductionSystemConnector::getSubSystemsInSequence]  bSuccess :: " + bSuccess);
			if (bSuccess) {
				// repopulate in sequence order
				for (String iPLMIdInst : iPLMIdInstSet) {
					_log.debug(
							"[DELWKIRGNProductionSystemConnector::getSubSystemsInSequence]  2 Current sPlmIdInst :: "
									+ iPLMIdInst);

					EnoviaObject actualEobj = mapPLMidsInst.get(iPLMIdInst);
					// IDs left in the set without a matching object are skipped.
					if (actualEobj != null) {
						outLst.add(actualEobj);
					}
				}
			} else {
				// On failure the unsequenced list is returned, repeated IDs included.
				outLst = subProductionSystems;
			}
		} catch (Exception ed) {
			// keep the unsequenced list
			outLst = subProductionSystems;
		}
		_log.debug("[DELWKIRGNProductionSystemConnector::getSubSystemsInSequence] <-- ");
		return outLst;
	}
	
	/**
	 * Retrieve all sub Operations in sequence
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 */
	public List<EnoviaObject> getSubOperationsInSequence(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws Exception {

		// Same pattern as getSubSystemsInSequence, but by precedence constraint and starting from
		// getSubProductionOperations. The operation type is tested before the system type, and an
		// object of neither type gives an empty list.
		_log.debug("[DELWKIRGNProductionSystemConnector::getSubOperationsInSequence] --> ");

		List<EnoviaObject> outLst = new ArrayList<EnoviaObject>();

		if (null == iObject) {
			return outLst;
		}
		// first check current EnoviaObject type
		Type typeSysRef = config.getTypeNamed("DELLmiProductionSystemReference", this);
		Type typeOpRef = config.getTypeNamed("DELLmiOperationReference", this);

		_log.debug("[DELWKIRGNProductionSystemConnector::getSubOperationsInSequence] typeSysRef :: " + typeSysRef + ", typeOpRef " + typeOpRef);

		List<EnoviaObject> expandedEnovias = null;

		if (iObject.getType().isKindOf(typeOpRef)) {
			// The declared method only fills the handler's Method argument, which
			// getSubProductionOperations does not read.
			expandedEnovias = getSubProductionOperations(iObject, typeOpRef.getDeclaredMethods().get("GetSubProductionOperationsMethod"), iArgs);
		} else if (iObject.getType().isKindOf(typeSysRef)) {
			expandedEnovias = getSubProductionOperations(iObject, typeSysRef.getDeclaredMethods().get("GetSubProductionOperationsMethod"), iArgs);
		}

		if (expandedEnovias == null || expandedEnovias.isEmpty()) {
			_log.debug("[DELWKIRGNProductionSystemConnector::getSubOperationsInSequence] <-- ");
			return outLst;
		}

		int numEntities = expandedEnovias.size();

		_log.debug("[DELWKIRGNProductionSystemConnector::getSubOperationsInSequence] numEntities :: " + numEntities);

		Set<String> iPLMIdInstSet = new LinkedHashSet<String>(numEntities);

		Map<String, EnoviaObject> mapPLMidsInst = new HashMap<String, EnoviaObject>(numEntities);

		for (final EnoviaObject pprRef : expandedEnovias) {
			String sPlmIdInst = pprRef.getInstPlmID(context);
			_log.debug("[DELWKIRGNProductionSystemConnector::getSubOperationsInSequence] Current sPlmIdInst :: " + sPlmIdInst);

			iPLMIdInstSet.add(sPlmIdInst);
			mapPLMidsInst.put(sPlmIdInst, pprRef);
		}

		try {
			_log.debug("[DELWKIRGNProductionSystemConnector::getSubOperationsInSequence] call sequencer : ");
			Sequencer seq = new Sequencer(context);
			// Precedence constraints order operations, where sub-systems use product flow.
			boolean bSuccess = seq.SequenceChildrenEntitiesByPrecedenceConstraint(iObject.getPLMxReference(context), iPLMIdInstSet, null);
			_log.debug("[DELWKIRGNProductionSystemConnector::getSubOperationsInSequence] bSuccess :: " + bSuccess);
			if (bSuccess) {
				// repopulate in sequence order
				for (String iPLMIdInst : iPLMIdInstSet) {
					_log.debug("[DELWKIRGNProductionSystemConnector::getSubOperationsInSequence] 2 Current sPlmIdInst :: " + iPLMIdInst);

					EnoviaObject actualEobj = mapPLMidsInst.get(iPLMIdInst);
					if (actualEobj != null) {
						outLst.add(actualEobj);
					}
				}
			} else {
				outLst = expandedEnovias;
			}
		} catch (Exception ed) {
			// Any sequencer exception falls back to the expand order, as a false result does.
			_log.debug("[DELWKIRGNProductionSystemConnector::getSubOperationsInSequence] ERROR Exception caught inside SequenceChildrenEntitiesByPrecedenceConstraint :: ");
			outLst = expandedEnovias;
		}
		_log.debug("[DELWKIRGNProductionSystemConnector::getSubOperationsInSequence] <-- ");
		return outLst;
	}

	/**
	 * Retrieve all Work Instructions in sequence
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 */
	public List<EnoviaObject> getWorkInstructionsInSequence(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws Exception {
		// Orders the work instructions of an operation or system by precedence constraint, using
		// the method declared on the operation type for the expand whatever the object's type, and
		// falls back to expand order when sequencing fails.
		_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsInSequence] --> ");

		List<EnoviaObject> outLst = new ArrayList<EnoviaObject>();

		// first check current EnoviaObject type
		Type typeOpRef = config.getTypeNamed("DELLmiOperationReference", this);

		Type typeProdSysRef = config.getTypeNamed("DELLmiProductionSystemReference", this);

		_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsInSequence] typeOpRef :: " + typeOpRef + "typeProdSysRef :: " + typeProdSysRef + ", iRefEObj.getType() :: "
				+ iObject.getType());

		if ((null == iObject) || (!iObject.getType().isKindOf(typeOpRef) && !iObject.getType().isKindOf(typeProdSysRef))) {
			_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsInSequence] <-- ");
			return outLst;
		}

		_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsInSequence] Inside if ");

		List<EnoviaObject> expandedEnovias = getWorkInstructions(iObject, typeOpRef.getDeclaredMethods().get("GetWorkInstructionsMethod"), iArgs);

		_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsInSequence] after expand ");

		if (expandedEnovias == null || expandedEnovias.isEmpty()) {
			_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsInSequence] <-- ");
			return outLst;
		}

		int numEntities = expandedEnovias.size();

		_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsInSequence] numEntities :: " + numEntities);

		// Reallocated with room for every expanded WI before it is refilled in sequence order.
		outLst = new ArrayList<EnoviaObject>(numEntities);

		Set<String> iPLMIdInstSet = new LinkedHashSet<String>(numEntities);

		Map<String, EnoviaObject> mapPLMidsInst = new HashMap<String, EnoviaObject>(numEntities);

		for (final EnoviaObject expandedEObj : expandedEnovias) {
			String sPlmIdInst = expandedEObj.getInstPlmID(context);
			_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsInSequence] Current sPlmIdInst :: " + sPlmIdInst);
			iPLMIdInstSet.add(sPlmIdInst);
			mapPLMidsInst.put(sPlmIdInst, expandedEObj);
		}

		try {
			Sequencer seq = new Sequencer(context);
			boolean bSuccess = seq.SequenceChildrenEntitiesByPrecedenceConstraint(iObject.getPLMxReference(context), iPLMIdInstSet, null);
			_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsInSequence] bSuccess :: " + bSuccess);
			if (bSuccess) {
				// repopulate in sequence order
				for (String sPLMIdInst : iPLMIdInstSet) {
					_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsInSequence] 2 Current sPlmIdInst :: " + sPLMIdInst);

					EnoviaObject actualEobj = mapPLMidsInst.get(sPLMIdInst);
					if (actualEobj != null)
						outLst.add(actualEobj);
				}
			} else {
				// A false result from the sequencer returns the expand order unchanged.
				outLst = expandedEnovias;
			}
		} catch (Exception ed) {
			// keep the unsequenced list
			outLst = expandedEnovias;
		}
		_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsInSequence] <-- ");
		return outLst;
	}
	
	/**
	 * Retrieve all Work Instructions and Resource Parameter Plans sorted by tree order
	 * 
	 * @param iObject
	 * @param iMethod
	 * @param iArgs
	 */
	public List<EnoviaObject> getWorkInstructionsWithRPPInSequence(EnoviaObject iObject, Method iMethod, Object... iArgs)
			throws Exception {
		// Merges an object's work instructions and RPP instances, wraps each as
		// DELRGNWorkInstructionInstanceType with the original kept in additional data, and sorts
		// the wrappers by their numeric TreeOrder. Sorting applies only when every item has a
		// distinct TreeOrder; otherwise the wrappers come back in expand order, work instructions
		// first and RPPs after.
		_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsWithRPPInSequence] --> ");

		List<EnoviaObject> outLst = new ArrayList<EnoviaObject>();

		// first check current EnoviaObject type
		Type typeOpRef = config.getTypeNamed("DELLmiOperationReference", this);

		Type typeProdSysRef = config.getTypeNamed("DELLmiProductionSystemReference", this);

		_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsInSequence] typeOpRef :: " + typeOpRef + "typeProdSysRef :: " + typeProdSysRef + ", iRefEObj.getType() :: "
				+ iObject.getType());

		if ((null == iObject) || (!iObject.getType().isKindOf(typeOpRef) && !iObject.getType().isKindOf(typeProdSysRef))) {
			_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsWithRPPInSequence] <-- ");
			return outLst;
		}

		_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsWithRPPInSequence] Get Work Instructions ");

		// The list returned here is appended to below, so it is the combined list that gets
		// wrapped.
		List<EnoviaObject> expandedEnovias = getWorkInstructions(iObject, typeOpRef.getDeclaredMethods().get("GetWorkInstructionsMethod"), iArgs);	
		
		final String sOperationPID = iObject.getPhysicalID();
		// The object's ID is added to the shared loaded-ID list again; addIfAbsent keeps a single
		// entry.
		PPRConnectorServices.listLoadedObjIDs.addIfAbsent(sOperationPID);
		
		List<String> newloadedlistIds = new ArrayList<>();
		newloadedlistIds.add(sOperationPID);

		// relationship type to navigate
		List<String> lstRelTypePattern = Arrays.asList("reltypes/DELResourceParameterPlanInstance");
		// RPP instances are expanded with the same configuration ID as the work instructions.
		String sConfigID = (String) iObject.getAdditionalData("ConfigurationID");
		
		// Appending puts every RPP after every work instruction before any sorting.
		expandedEnovias.addAll(DELWKIRGNIndexQueryServicesExpand.LaunchRelExpand(newloadedlistIds,
				lstRelTypePattern,
				context,
				this,
				config,
				sConfigID));

		_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsWithRPPInSequence] after expand ");

		// When both expands are empty the result is an empty list.
		if (expandedEnovias == null || expandedEnovias.isEmpty()) {
			_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsWithRPPInSequence] <-- ");
			return outLst;
		}

		int nSize = expandedEnovias.size();
		
		_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsWithRPPInSequence] numEntities :: " + nSize);
		
		outLst = new ArrayList<EnoviaObject>(nSize);
		
		// Wrappers in merged expand order, used whenever sorting is not possible.
		List<EnoviaObject> lstRGNWIs = new ArrayList<>(nSize);	
	
		// A TreeSet of BigDecimal sorts numerically, so orders "10", "9", "2" become 2, 9, 10,
		// whereas string order would give "10", "2", "9".
		SortedSet<BigDecimal> sortedTreeSet = new TreeSet<>();

		// Maps each tree order to its wrapper; a later wrapper with an equal key replaces the
		// earlier one, but the size check below then rejects the sorted result.
		Map<BigDecimal, EnoviaObject> mapPLMidsInst = new HashMap<>();

		Iterator<EnoviaObject> itrObj = expandedEnovias.iterator();
		while (itrObj.hasNext())
		{
			final EnoviaObject iRefDELRGNWI = itrObj.next();			
			
			String sPlmIdInst = iRefDELRGNWI.getInstPlmID(context);		
			_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsWithRPPInSequence] Current sPlmIdInst :: " + sPlmIdInst);
			
			String sWIInstPID = iRefDELRGNWI.getPhysicalID();
			_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsWithRPPInSequence] Current sWIInstPID :: " + sWIInstPID);
			
			// Wrapper created with newObject under the wrapper type, carrying the original's
			// physical ID and name.
			EnoviaObject delrgnWIInstObj = EnoviaObject.newObject(config.getTypeNamed("DELRGNWorkInstructionInstanceType", this),
					sWIInstPID,
					iRefDELRGNWI.getName(),
					config, 
					this);
			
			// keep the original WI or RPP instance
			delrgnWIInstObj.addAdditionalData("subTypeEnoviaObj", iRefDELRGNWI);

			// Every wrapper goes into the fallback list, whether or not it has a TreeOrder.
			lstRGNWIs.add(delrgnWIInstObj);
			
			// add each item to sorted list tree
			String sTreeOrder = (String)iRefDELRGNWI.getAdditionalData("TreeOrder");
			
			_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsWithRPPInSequence] sTreeOrder " + sTreeOrder);
			
			// Items without a TreeOrder are left out of the set and the map, which makes the set
			// smaller than the item count and forces the fallback.
			if (null != sTreeOrder && !sTreeOrder.isEmpty()) 
			{	
				// A TreeOrder that is not a decimal number makes BigDecimal throw
				// NumberFormatException, which leaves this method and is reported by doInvoke.
				BigDecimal newTreeOrder = new BigDecimal(sTreeOrder);					
				sortedTreeSet.add(newTreeOrder);					
				mapPLMidsInst.put(newTreeOrder, delrgnWIInstObj);
				_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsWithRPPInSequence] added Tree Order to map ");
			}	
		}		
		
		// size of final sorted list
		int sizeOfReturnList = sortedTreeSet.size();
		_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsWithRPPInSequence] sizeOfReturnList " + sizeOfReturnList);
		
		// The sorted result is built only when every expanded item has a non-empty TreeOrder and
		// no two orders compare equal. For example, orders "1", "2", "2" give a set of size 2
		// against 3 items, so the wrappers are returned in expand order. Because TreeSet compares by value, "1.0"
		// and "1" also count as one entry.
		if (sizeOfReturnList == expandedEnovias.size()) {

			Integer nIndex = 1;

			for (BigDecimal treeOrder : sortedTreeSet)
			{
				_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsWithRPPInSequence] sCurSortOrder " + treeOrder);

				// With distinct orders each key maps to exactly one wrapper.
				EnoviaObject delrgnWIInstObj = mapPLMidsInst.get(treeOrder);
				
				_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsWithRPPInSequence] sCurRGNWIInst PID " + delrgnWIInstObj.getPhysicalID());
				
				outLst.add(delrgnWIInstObj);							
			}		
		}
	
		// Any mismatch between distinct orders and items returns the wrappers in expand order.
		if (sizeOfReturnList != expandedEnovias.size()) {
			outLst = lstRGNWIs;
		}
		_log.debug("[DELWKIRGNProductionSystemConnector::getWorkInstructionsWithRPPInSequence] <-- ");
		return outLst;
	}	
	
	/**
	 * Returns the original instance stored under "subTypeEnoviaObj" by
	 * getWorkInstructionsWithRPPInSequence when it is a kind of rel_DELWkiPPRInstance. A null
	 * input, a missing original or another type gives null, so a report can read a wrapper through
	 * both this method and the RPP one and get a value from the matching one.
	 */
	public EnoviaObject getDELRGNWorkInstructionAsWI(EnoviaObject iObject, Method iMethod, Object... iArgs) throws Exception {
		
		EnoviaObject rgnWISubTypeObobj = null;
		if (null != iObject) {

			_log.debug("[DELWKIRGNProductionSystemConnector::getDELRGNWorkInstructionAsWI] --> ");
			
			EnoviaObject subEnoviaObj = (EnoviaObject)iObject.getAdditionalData("subTypeEnoviaObj");
			if (null != subEnoviaObj) {
				
				// The instance PLMID is fetched only for the log line.
				String sPlmIdInst = subEnoviaObj.getInstPlmID(context);
				_log.debug("[DELWKIRGNProductionSystemConnector::getDELRGNWorkInstructionAsWI] Current sPlmIdInst :: " + sPlmIdInst);		
				
				Type typeWIRefType = config.getTypeNamed("rel_DELWkiPPRInstance", this);
				if (subEnoviaObj.getType().isKindOf(typeWIRefType)) {
						_log.debug("[DELWKIRGNProductionSystemConnector::getDELRGNWorkInstructionAsWI] This WI is of type WI Instance ");
						rgnWISubTypeObobj = subEnoviaObj;
				}
			}
		}

		_log.debug("[DELWKIRGNProductionSystemConnector::getDELRGNWorkInstructionAsWI] <-- ");		
		
		return rgnWISubTypeObobj;
	}
	
	/**
	 * Mirror of getDELRGNWorkInstructionAsWI that returns the original only when it is a kind of
	 * rel_DELResourceParameterPlanInstance; the type names read below serve only the log lines.
	 */
	public EnoviaObject getDELRGNWorkInstructionAsRPP(EnoviaObject iObject, Method iMethod, Object... iArgs) throws Exception {
		
		EnoviaObject rgnWISubTypeObobj = null;
		
		_log.debug("[DELWKIRGNProductionSystemConnector::getDELRGNWorkInstructionAsRPP] --> ");
		
		if (null != iObject) {
			
			// if sub type of current WI instance object is RPP instance, this sub type will be returned
			// otherwise, nothing to give
			EnoviaObject subEnoviaObj = (EnoviaObject)iObject.getAdditionalData("subTypeEnoviaObj");
			if (null != subEnoviaObj) {
		
				_log.debug("[DELWKIRGNProductionSystemConnector::getDELRGNWorkInstructionAsRPP] Got the sub type ");
				
				String sPlmIdInst = subEnoviaObj.getInstPlmID(context);		
				_log.debug("[DELWKIRGNProductionSystemConnector::getDELRGNWorkInstructionAsRPP] Current sPlmIdInst :: " + sPlmIdInst);		
				
				Type rppRefType = config.getTypeNamed("rel_DELResourceParameterPlanInstance", this);
				
				final String sRPPInstType = rppRefType.getName();
				_log.debug("[DELWKIRGNProductionSystemConnector::getDELRGNWorkInstructionAsRPP] sRPPInstType: " + sRPPInstType);
				
				Type subEnoviaObjType = subEnoviaObj.getType();
				final String sSubObjType = subEnoviaObjType.getName();			
				_log.debug("[DELWKIRGNProductionSystemConnector::getDELRGNWorkInstructionAsRPP] sSubObjType: " + sSubObjType);		
				
				if (subEnoviaObjType.isKindOf(rppRefType)) {
					_log.debug("[DELWKIRGNProductionSystemConnector::getDELRGNWorkInstructionAsRPP] This WI is of type RPP Instance ");
					rgnWISubTypeObobj = subEnoviaObj;
				} 
			}
		}

		_log.debug("[DELWKIRGNProductionSystemConnector::getDELRGNWorkInstructionAsRPP] <-- ");
		
		return rgnWISubTypeObobj;
	}
	
	/**
	 * Gives "1" for a production system and otherwise joins the numbers from
	 * PPRConnectorServices.GetStructureSequenceNumber with ", ", so ["2", "3"] becomes "2, 3". A
	 * null or empty list gives an empty string, and an exception is printed and gives null.
	 */
	public String getStructureSequenceNumber(EnoviaObject iObject, Method iMethod, Object... iArgs) {
		
		_log.debug("[DELWKIRGNProductionSystemConnector::getStructureSequenceNumber] -->");
		
		try
		{			
			String sNotFound = "";

			List<String> lstSequenceNumber = null;
				
			final Type typeSysRef = config.getTypeNamed("DELLmiProductionSystemReference", this);
			_log.debug("[DELWKIRGNProductionSystemConnector::getStructureSequenceNumber] " + " typeSysRef :: " + typeSysRef);
			
			if (iObject.getType().isKindOf(typeSysRef)) {
				lstSequenceNumber = Arrays.asList("1");
			} else {
				lstSequenceNumber = PPRConnectorServices.GetStructureSequenceNumber(iObject);
				_log.debug("[PPRConnectorServices::GetStructureSequenceNumber] <--");
			}	
			
			if (lstSequenceNumber == null || lstSequenceNumber.isEmpty()) {
				_log.debug("[DELWKIRGNProductionSystemConnector::getStructureSequenceNumber] <-- FAILED - return nothing");
				return sNotFound;	
			}
			
			_log.debug("[DELWKIRGNProductionSystemConnector::getStructureSequenceNumber] lstSequenceNumber: " + lstSequenceNumber);
				
			String sSequenceNumber = String.join(", ", lstSequenceNumber);
			
			_log.debug("[DELWKIRGNProductionSystemConnector::getStructureSequenceNumber] <-- SUCCESSFULLY return sequence number " + sSequenceNumber);
			return sSequenceNumber;
			
		} catch(Exception iEx) {
			_log.debug("[DELWKIRGNProductionSystemConnector::getStructureSequenceNumber] Error invoking method");
			iEx.printStackTrace();
		}		return null;
	}
	
	/**
	 * Display name of the connector.
	 */
	@Override
	public String getLabel() {
		return "WKI - RGN Production System Connector";
	}	
	
}
