/*
 * Declares a small report data model of entity-path types and answers the navigation methods
 * attached to them. fillTypes registers five path types and makes four of them subtypes of
 * RGNEntityPathType. fillMethodsOfType attaches methods to a type by its simple name, giving each
 * method a kind equal to its position in METHOD_CALL_NAMES; doInvoke maps that kind back to a
 * handler. Most handlers take the last entity of the object's instance path, turn its PLM
 * identifier into a physical ID, query an index service, and wrap each returned ID as an
 * EnoviaObject. initialize must run first, because it sets the session language and configuration
 * that every other step reads. Engineering-item alternates are fetched by an HTTP POST to a
 * service under the platform's public URL, carrying the incoming request's cookies and security
 * token.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.plm.services.DELWKIRGNIndexQueryServicesExpand;
import com.lanvebex.catrgn.connector.plm.services.DELWKIRGNIndexQueryServicesNav;
import com.lanvebex.catrgn.connector.plm.services.DELWKIRGNJSONServices;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.PPRConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.VPLMModelerServices;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.mbom.itf.IMBOMSubstitutesNavItf;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.restServices.DiscoveryServices;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;
import com.matrixone.apps.domain.util.PersonUtil;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Final, so the kind table and dispatch cannot be changed by subclassing. The context and reqInfo
 * used throughout come from AbstractPLMConnector, not from fields declared here.
 */
public final class DELWKIRGNEntityPathTypeConnector extends AbstractPLMConnector {

	/**
	 * Debug logger used by every handler to trace input IDs and result counts; nothing here logs
	 * at a level above debug.
	 */
	private final XLogger			_log					= XLoggerFactory.getXLogger(this.getClass());

	/**
	 * Language of the current request, copied in initialize; _GetNLSValue passes it with every
	 * label lookup, so labels built before initialize get no language.
	 */
	protected String								sessionLanguage;
	/**
	 * Configuration from the request, set in initialize. It qualifies type names, resolves target
	 * types by name, and is handed to every EnoviaObject the handlers create.
	 */
	protected ConnectorConfigurationItf				config;
	
	// Method names
	private static final String METHOD_GET_IMPLD_PROCESS_RGNENTITYPATH				= "GetImplementedProcessRgnEntityPath";
	/**
	 * Returns process references wrapped by PLM ID and name, whereas the name above it returns
	 * process instance paths.
	 */
	private static final String METHOD_GET_IMPLD_PROCESS_REFERENCE						= "GetImplementedProcessReference";
	
	// Product RGN Entity Path
	private static final String METHOD_GET_IMPLD_PROD_RGNENTITYPATH			= "GetImplementedProductRgnEntityPath";

	// Global
	private static final String	METHOD_GET_NAME_FROM_RGNENTITYPATH					= "GetEntityNameFromRgnEntityPath";
	/**
	 * Resolves to a single object built from the path's leaf entity, with the rest of the path put
	 * back in front.
	 */
	private static final String	METHOD_GET_INSTANCE_FROM_RGNENTITYPATH				= "GetPointedInstanceFromRgnEntityPath";
	/**
	 * Yields one string for the whole path rather than a collection.
	 */
	private static final String	METHOD_GET_PATHNAME_FROM_RGNENTITYPATH				= "GetPathNameConcatFromRgnEntityPath";
	/**
	 * Yields one object per prefix of the instance path, from the root down to the leaf.
	 */
	private static final String	METHOD_GET_PATH_INSTANCES_FROM_RGNENTITYPATH		= "GetPathInstancesFromRgnEntityPath";

	// Process RGN Entity Path
	private static final String	METHOD_GET_IMPLING_OP_RGNENTITYPATH				= "GetImplementingOperationRgnEntityPath";
	/**
	 * Goes from a product instance path to the process instance paths that implement it; the
	 * reverse of METHOD_GET_IMPLD_PROD_RGNENTITYPATH.
	 */
	private static final String	METHOD_GET_IMPLING_PROC_RGNENTITYPATH				= "GetImplementingProcessRgnEntityPath";
	
	// Resource RGN Entity Path
	private static final String	METHOD_GET_IMPLD_OP_OF_RESC					= "GetImplementedOperationsOfResource";
	
	// Alternates and substitutes
	private static final String	METHOD_GET_ENG_ITEM_ALTENATES_CALL			= "GetEngItemAlternateTargets";
	/**
	 * Manufacturing-item alternates come from an index query, unlike engineering-item alternates,
	 * which go through the HTTP service.
	 */
	private static final String	METHOD_GET_MFG_ITEM_ALTENATES_CALL			= "GetMfgItemAlternateTargets";
	/**
	 * Substitutes are read through navigation and MBOM substitute services rather than an index
	 * query.
	 */
	private static final String	METHOD_GET_MFG_ITEM_SUBSTITUTES_CALL		= "GetMfgItemSubstitutesTargets";
	
	// OPeration OCC relation directions 
	private static final String	METHOD_GET_PREV_OP_OCC = "GetPreviousOperationOcc";
	/**
	 * Previous and next handlers share one index query and differ only in the boolean passed as
	 * the direction flag.
	 */
	private static final String	METHOD_GET_NEXT_OP_OCC = "GetNextOperationOcc";
	// Time Constraint Connection relation directions 
	private static final String	METHOD_GET_PREV_TIMECONSTRAINT_CNX = "GetPreviousTCConnection";
	/**
	 * Both directions return connection objects built by PLM ID and name, not instance paths.
	 */
	private static final String	METHOD_GET_NEXT_TIMECONSTRAINT_CNX = "GetNextTCConnection";
	// Time Constraint Connection TOs Operation Occs relation directions
	private static final String	METHOD_GET_PREV_TARGET = "GetPreviousTarget";
	/**
	 * Target handlers start from the connection's own physical ID instead of an instance path.
	 */
	private static final String	METHOD_GET_NEXT_TARGET = "GetNextTarget";

	/**
	 * The position of a name in this list is its method kind: index 0 is
	 * GetImplementedProcessRgnEntityPath, 5 is GetEntityNameFromRgnEntityPath, 8 is
	 * GetPathInstancesFromRgnEntityPath and 18 is GetNextTarget, for 19 entries in all.
	 * Declaration and dispatch both look kinds up here, so a name missing from the list makes
	 * getMethodIndex throw. One name can back methods on several types; GetPointedInstanceMethod
	 * uses kind 6 on four types.
	 */
	private static final List<String> METHOD_CALL_NAMES = Arrays.asList(
			METHOD_GET_IMPLD_PROCESS_RGNENTITYPATH,
			METHOD_GET_IMPLD_PROCESS_REFERENCE,
			METHOD_GET_IMPLD_PROD_RGNENTITYPATH,
			METHOD_GET_IMPLING_OP_RGNENTITYPATH,
			METHOD_GET_IMPLING_PROC_RGNENTITYPATH,
			METHOD_GET_NAME_FROM_RGNENTITYPATH,
			METHOD_GET_INSTANCE_FROM_RGNENTITYPATH,
			METHOD_GET_PATHNAME_FROM_RGNENTITYPATH,
			METHOD_GET_PATH_INSTANCES_FROM_RGNENTITYPATH,
			METHOD_GET_IMPLD_OP_OF_RESC,
			METHOD_GET_ENG_ITEM_ALTENATES_CALL,
			METHOD_GET_MFG_ITEM_ALTENATES_CALL,
			METHOD_GET_MFG_ITEM_SUBSTITUTES_CALL,
			METHOD_GET_PREV_OP_OCC,
			METHOD_GET_NEXT_OP_OCC,
			METHOD_GET_PREV_TIMECONSTRAINT_CNX,
			METHOD_GET_NEXT_TIMECONSTRAINT_CNX,
			METHOD_GET_PREV_TARGET,
			METHOD_GET_NEXT_TARGET);

	/**
	 * Fetches the localized label for i18nKey in the session language, with an empty string as the
	 * last argument; every type name, method label and method description in the model is looked
	 * up through here.
	 */
	private I18nString _GetNLSValue(final String i18nKey) {
		return PPRConnectorServices.GetNLSValue(this.context, this.sessionLanguage, i18nKey, "");
	}
	
	//	 Declaration de data modele
	@Override
	public void fillTypes(final RequestNfo iRequestInfo, final TypeStructure iTypeStructure) throws ConnectorException {
		// Type label keys are this prefix plus the simple name, for example
		// "Type.RGNProcessEntityPathType".
		final String I18N_PREFIX = "Type.";

		// Create types

		final Type RGNEntityPathType;
		// Each of the five blocks qualifies a simple name through config, fetches its label, and
		// creates the type in iTypeStructure with null and false for the remaining arguments;
		// supertypes are linked only after all five exist.
		final String iRGNEntityPathType = "RGNEntityPathType";
		final String sRGNEntityPathQualName = config.getQualifiedTypeName(iRGNEntityPathType, this);
		final I18nString RGNEntityPathI18nTypeName = _GetNLSValue(I18N_PREFIX + iRGNEntityPathType);
		RGNEntityPathType = DataModelFactory.newType(sRGNEntityPathQualName, RGNEntityPathI18nTypeName, null, iTypeStructure, this, false);

		final Type RGNOperationEntityPathType;
		final String iRGNOperationEntityPathType = "RGNOperationEntityPathType";
		final String sRGNOperationEntityPathQualName = config.getQualifiedTypeName(iRGNOperationEntityPathType, this);
		final I18nString RGNOperationEntityPathI18nTypeName = _GetNLSValue(I18N_PREFIX + iRGNOperationEntityPathType);
		RGNOperationEntityPathType = DataModelFactory.newType(sRGNOperationEntityPathQualName, RGNOperationEntityPathI18nTypeName, null, iTypeStructure, this,
				false);

		final Type RGNProcessEntityPathType;
		final String iRGNProcessEntityPathType = "RGNProcessEntityPathType";
		final String sRGNProcessEntityPathQualName = config.getQualifiedTypeName(iRGNProcessEntityPathType, this);
		final I18nString RGNProcessEntityPathI18nTypeName = _GetNLSValue(I18N_PREFIX + iRGNProcessEntityPathType);
		RGNProcessEntityPathType = DataModelFactory.newType(sRGNProcessEntityPathQualName, RGNProcessEntityPathI18nTypeName, null, iTypeStructure, this,
				false);

		final Type RGNProductEntityPathType;
		final String iRGNProductEntityPathType = "RGNProductEntityPathType";
		final String sRGNProdEntityPathQualName = config.getQualifiedTypeName(iRGNProductEntityPathType, this);
		final I18nString RGNProductEntityPathI18nTypeName = _GetNLSValue(I18N_PREFIX + iRGNProductEntityPathType);
		RGNProductEntityPathType = DataModelFactory.newType(sRGNProdEntityPathQualName, RGNProductEntityPathI18nTypeName, null, iTypeStructure, this,
				false);

		final Type RGNResourceEntityPathType;
		final String iRGNResourceEntityPathType = "RGNResourceEntityPathType";
		final String sRGNResourceEntityPathQualName = config.getQualifiedTypeName(iRGNResourceEntityPathType, this);
		final I18nString RGNResourceEntityPathI18nTypeName = _GetNLSValue(I18N_PREFIX + iRGNResourceEntityPathType);
		RGNResourceEntityPathType = DataModelFactory.newType(sRGNResourceEntityPathQualName, RGNResourceEntityPathI18nTypeName, null, iTypeStructure, this,
				false);
		
		// For this name only the qualification call is made and its result is not kept, so no Type
		// is created here; fillMethodsOfType still attaches methods when a type with this simple
		// name is offered.
		final String iTimeConstraintConnection = "DELLmiTimeConstraintCnx";
		config.getQualifiedTypeName(iTimeConstraintConnection, this);

		// Set Heirarchy
		RGNOperationEntityPathType.addSupertype(RGNEntityPathType);
		// The four specific path types become subtypes of RGNEntityPathType, the type that
		// receives the two string-valued methods in addMethodsForTypeRGNEntityPath.
		RGNProcessEntityPathType.addSupertype(RGNEntityPathType);
		RGNProductEntityPathType.addSupertype(RGNEntityPathType);
		RGNResourceEntityPathType.addSupertype(RGNEntityPathType);
	}

	@Override
	public void fillMethodsOfType(final RequestNfo iRequestInfo, final Type iType) throws ConnectorException {
		// Matching ignores case and uses the simple name. A type whose name matches none of the
		// six branches gets no methods, and no error is raised.
		if (iType.getSimpleName().equalsIgnoreCase("RGNEntityPathType")) {
			this.addMethodsForTypeRGNEntityPath(iType);
		} else if (iType.getSimpleName().equalsIgnoreCase("RGNOperationEntityPathType")) {
			this.addMethodsForTypeOperationRgnEntityPath(iType);
		} else if (iType.getSimpleName().equalsIgnoreCase("RGNProcessEntityPathType")) {
			this.addMethodsForTypeProcessRgnEntityPath(iType);
		} else if (iType.getSimpleName().equalsIgnoreCase("RGNProductEntityPathType")) {
			this.addMethodsForTypeProductRgnEntityPath(iType);
		} else if (iType.getSimpleName().equalsIgnoreCase("RGNResourceEntityPathType")) {
			this.addMethodsForTypeResourceRgnEntityPath(iType);
		} else if (iType.getSimpleName().equalsIgnoreCase("DELLmiTimeConstraintCnx")) {
			this.addMethodsForTypeTimeConstraintCnx(iType);
		}
	}

	@Override
	public void initialize(final RequestNfo iRequestInfo) {
		// The superclass initializes first; its checked ConnectorException is rethrown unchecked
		// with the same message and cause, because this override declares no checked exception.
		try {
			super.initialize(iRequestInfo);
		} catch (ConnectorException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		// Stored before any label lookup, since fillTypes and every addMethods call read it
		// through _GetNLSValue.
		this.sessionLanguage = iRequestInfo.getLanguage();

		// The configuration is fetched by its interface class. The assert only runs with
		// assertions enabled, so a missing configuration otherwise shows up at the first config
		// call.
		this.config = iRequestInfo.getProperty(ConnectorConfigurationItf.class);
		assert this.config != null;
	}

	/**
	 * Attaches the two string methods, entity name and concatenated path names, under the
	 * attribute category. In every declaration here, the max-collection argument is 0 when the
	 * handler returns a single String or EnoviaObject and 2 when it returns a List.
	 */
	public void addMethodsForTypeRGNEntityPath(final Type iRGNEntityPathType) throws ConnectorException {
		// Methods for Sub Class RGNEntityPathType
		// 1 Get RGN Entity Path Name
		DataModelFactory.newMethod(iRGNEntityPathType,
				"GetEntityNameMethod",
				_GetNLSValue("GetEntityNameMethodNLS"),
				_GetNLSValue("GetEntityNameMethodNLS_Desc"),
				I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex(METHOD_GET_NAME_FROM_RGNENTITYPATH),
				0 /* max collection */,
				Util.STANDARD_STRING,
				this);

		// 2 Get Trimmed Path Names
		DataModelFactory.newMethod(iRGNEntityPathType,
				"GetEntityPathNamesConcatenationMethod",
				_GetNLSValue("GetEntityPathNamesConcatenationMethodNLS"),
				_GetNLSValue("GetEntityPathNamesConcatenationMethodNLS_Desc"),
				I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex(METHOD_GET_PATHNAME_FROM_RGNENTITYPATH),
				0 /* max collection */,
				Util.STANDARD_STRING,
				this);
	}

	/**
	 * Gives the operation path type eight navigation methods. Targets are resolved by name through
	 * config at declaration time, and each handler builds its results with iMethod.getType() as
	 * their type. Kind 6 here dispatches to the same handler as the pointed-instance methods on
	 * the process, product and resource types.
	 */
	public void addMethodsForTypeOperationRgnEntityPath(final Type iRGNOperationEntityPathType) throws ConnectorException {

		// Understand all Instances > to Operation Occ

		// 1 GetPointedInstanceMethod
		DataModelFactory.newMethod(iRGNOperationEntityPathType,
				"GetPointedInstanceMethod",
				_GetNLSValue("GetPointedInstanceMethodNLS"),
				_GetNLSValue("GetPointedInstanceMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_INSTANCE_FROM_RGNENTITYPATH),
				0 /* max collection */,
				this.config.getTypeNamed("rel_DELLmiOperationPPRInstance", this) /* target type */,
				this);

		// 2 GetPathInstancesMethod
		DataModelFactory.newMethod(iRGNOperationEntityPathType,
				"GetPathInstancesMethod",
				_GetNLSValue("GetPathInstancesMethodNLS"),
				_GetNLSValue("GetPathInstancesMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_PATH_INSTANCES_FROM_RGNENTITYPATH),
				2,
				this.config.getTypeNamed("rel_DELLmiOperationPPRInstance", this) /* target type */,
				this);

		// Understand relation from Operation Occurrence to PRocess

		// 3 GetImplementedProcessEntityPath
		DataModelFactory.newMethod(iRGNOperationEntityPathType,
				"GetImplementedProcessEntityPathMethod",
				_GetNLSValue("GetImplementedProcessEntityPathMethodNLS"),
				_GetNLSValue("GetImplementedProcessEntityPathMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_IMPLD_PROCESS_RGNENTITYPATH),
				2,
				this.config.getTypeNamed("RGNProcessEntityPathType", this) /* target type */,
				this);

		// 4 GetImplementedProcessReferenceMethod
		DataModelFactory.newMethod(iRGNOperationEntityPathType,
				"GetImplementedProcessReferenceMethod",
				_GetNLSValue("GetImplementedProcessReferenceMethodNLS"),
				_GetNLSValue("GetImplementedProcessReferenceMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_IMPLD_PROCESS_REFERENCE),
				2,
				this.config.getTypeNamed("DELFmiFunctionReference", this) /* target type */,
				this);
		
		// 5 PreviousOperationOcc
		DataModelFactory.newMethod(iRGNOperationEntityPathType,
				"GetPreviousOperationOccMethod",
				_GetNLSValue("GetPreviousOperationOccMethodNLS"),
				_GetNLSValue("GetPreviousOperationOccMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_PREV_OP_OCC),
				2,
				this.config.getTypeNamed("RGNOperationEntityPathType", this) /* target type */,
				this);
	
		// 6 NextOperationOcc
		DataModelFactory.newMethod(iRGNOperationEntityPathType,
				"GetNextOperationOccMethod",
				_GetNLSValue("GetNextOperationOccMethodNLS"),
				_GetNLSValue("GetNextOperationOccMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_NEXT_OP_OCC),
				2,
				this.config.getTypeNamed("RGNOperationEntityPathType", this) /* target type */,
				this);
		
		// 7 PreviousTCConnection
		DataModelFactory.newMethod(iRGNOperationEntityPathType,
				"GetPreviousTCConnectionMethod",
				_GetNLSValue("GetPreviousTCConnectionMethodNLS"),
				_GetNLSValue("GetPreviousTCConnectionMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_PREV_TIMECONSTRAINT_CNX),
				2,
				this.config.getTypeNamed("DELLmiTimeConstraintCnx", this) /* target type */,
				this);
	
		// 8 NextTCConnection
		DataModelFactory.newMethod(iRGNOperationEntityPathType,
				"GetNextTCConnectionMethod",
				_GetNLSValue("GetNextTCConnectionMethodNLS"),
				_GetNLSValue("GetNextTCConnectionMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_NEXT_TIMECONSTRAINT_CNX),
				2,
				this.config.getTypeNamed("DELLmiTimeConstraintCnx", this) /* target type */,
				this);
		
	}

	/**
	 * Declares six methods for process paths, but only four when the process reference type is
	 * absent. DELFmiFunctionReference is resolved through DataModelServices with reqInfo, not
	 * through config, and a null result is the signal that the type is not in the model.
	 */
	public void addMethodsForTypeProcessRgnEntityPath(final Type iRGNProcessEntityPathType) throws ConnectorException {
		Type DELFmiFunctionReferenceType = DataModelServices.getPLMTypeNamed(reqInfo, "DELFmiFunctionReference");
		
		// Link Instance to its Process

		// 1 GetPointedInstanceMethod
		DataModelFactory.newMethod(iRGNProcessEntityPathType,
				"GetPointedInstanceMethod",
				_GetNLSValue("GetPointedInstanceMethodNLS"),
				_GetNLSValue("GetPointedInstanceMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_INSTANCE_FROM_RGNENTITYPATH),
				0,
				this.config.getTypeNamed("rel_DELFmiFunctionInstance", this) /* target type */,
				this);

		// 2 GetPathInstancesMethod
		DataModelFactory.newMethod(iRGNProcessEntityPathType,
				"GetPathInstancesMethod",
				_GetNLSValue("GetPathInstancesMethodNLS"),
				_GetNLSValue("GetPathInstancesMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_PATH_INSTANCES_FROM_RGNENTITYPATH),
				2,
				this.config.getTypeNamed("rel_DELFmiFunctionInstance", this) /* target type */,
				this);

		// Translate to Product Instance

		// 3 getImplementedProductRgnEntityPath
		DataModelFactory.newMethod(iRGNProcessEntityPathType,
				"GetImplementedProductEntityPathMethod",
				_GetNLSValue("GetImplementedProductEntityPathMethodNLS"),
				_GetNLSValue("GetImplementedProductEntityPathMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_IMPLD_PROD_RGNENTITYPATH),
				0,
				this.config.getTypeNamed("RGNProductEntityPathType", this) /* target type */,
				this);

		// 4 GetImplementingOperationRgnEntityPathMethod
		DataModelFactory.newMethod(iRGNProcessEntityPathType,
				"GetImplementingOperationRgnEntityPathMethod",
				_GetNLSValue("GetImplementingOperationRgnEntityPathMethodNLS"),
				_GetNLSValue("GetImplementingOperationRgnEntityPathMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_IMPLING_OP_RGNENTITYPATH),
				2,
				this.config.getTypeNamed("RGNOperationEntityPathType", this) /* target type */,
				this);

		// 5 getMfgItemAlternateTargetsMethod
		// Add methods only if the process reference type exists
		if (null != DELFmiFunctionReferenceType) {
			// Both the alternate and substitute methods use the looked-up reference type as their
			// target, so they are added together or not at all.
			DataModelFactory.newMethod(iRGNProcessEntityPathType,
					"GetMfgItemAlternateTargetsMethod",
					_GetNLSValue("GetMfgItemAlternateTargetsMethodNLS"),
					_GetNLSValue("GetMfgItemAlternateTargetsMethodNLS_Desc"),
					I18nUtil.STR_NAVIGATION_CATEGORY,
					getMethodIndex(METHOD_GET_MFG_ITEM_ALTENATES_CALL),
					2,
					DELFmiFunctionReferenceType /* target type */,
					this);
			
			// 6 getMfgItemSubstitutesTargetsMethod
			DataModelFactory.newMethod(iRGNProcessEntityPathType,
					"GetMfgItemSubstitutesTargetsMethod",
					_GetNLSValue("GetMfgItemSubstitutesTargetsMethodNLS"),
					_GetNLSValue("GetMfgItemSubstitutesTargetsMethodNLS_Desc"),
					I18nUtil.STR_NAVIGATION_CATEGORY,
					getMethodIndex(METHOD_GET_MFG_ITEM_SUBSTITUTES_CALL),
					2,
					DELFmiFunctionReferenceType /* target type */,
					this);
		}

	}

	/**
	 * Same pattern as the process type: product instances are of rel_VPMInstance, and the
	 * engineering alternate method is declared only when VPMReference resolves to a non-null type.
	 */
	public void addMethodsForTypeProductRgnEntityPath(final Type iRGNProductEntityPathType) throws ConnectorException {
		Type VPMReferenceType = DataModelServices.getPLMTypeNamed(reqInfo, "VPMReference");
		
		// Link Instance to its Product

		// 1 GetPointedInstanceMethod
		DataModelFactory.newMethod(iRGNProductEntityPathType,
				"GetPointedInstanceMethod",
				_GetNLSValue("GetPointedInstanceMethodNLS"),
				_GetNLSValue("GetPointedInstanceMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_INSTANCE_FROM_RGNENTITYPATH),
				0,
				this.config.getTypeNamed("rel_VPMInstance", this) /* target type */,
				this);

		// 2 GetPathInstancesMethod
		DataModelFactory.newMethod(iRGNProductEntityPathType,
				"GetPathInstancesMethod",
				_GetNLSValue("GetPathInstancesMethodNLS"),
				_GetNLSValue("GetPathInstancesMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_PATH_INSTANCES_FROM_RGNENTITYPATH),
				2,
				this.config.getTypeNamed("rel_VPMInstance", this) /* target type */,
				this);

		// 3 getImplementingProcessRgnEntityPath
		DataModelFactory.newMethod(iRGNProductEntityPathType,
				"GetImplementingProcessRgnEntityPathMethod",
				_GetNLSValue("GetImplementingProcessRgnEntityPathMethodNLS"),
				_GetNLSValue("GetImplementingProcessRgnEntityPathMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_IMPLING_PROC_RGNENTITYPATH),
				2,
				this.config.getTypeNamed("RGNProcessEntityPathType", this) /* target type */,
				this);

		// 4 getEngItemAlternateTargets
		// Add method only if VPMReference exists
		if (null != VPMReferenceType) {
			// The only method declared under this condition; the other three product methods are
			// always added.
			DataModelFactory.newMethod(iRGNProductEntityPathType,
					"GetEngItemAlternateTargetsMethod",
					_GetNLSValue("GetEngItemAlternateTargetsMethodNLS"),
					_GetNLSValue("GetEngItemAlternateTargetsMethodNLS_Desc"),
					I18nUtil.STR_NAVIGATION_CATEGORY,
					getMethodIndex(METHOD_GET_ENG_ITEM_ALTENATES_CALL),
					2,
					VPMReferenceType /* target type */,
					this);
		}
	}

	/**
	 * Resource paths use rel_VPMInstance for their instances, as product paths do, and add one
	 * method that lists the operations linked to the resource.
	 */
	public void addMethodsForTypeResourceRgnEntityPath(final Type iRGNResourceEntityPathType) throws ConnectorException {
		// Methods for Relation of Instances of the Resource

		// 1 GetPointedInstanceMethod
		DataModelFactory.newMethod(iRGNResourceEntityPathType,
				"GetPointedInstanceMethod",
				_GetNLSValue("GetPointedInstanceMethodNLS"),
				_GetNLSValue("GetPointedInstanceMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_INSTANCE_FROM_RGNENTITYPATH),
				0,
				this.config.getTypeNamed("rel_VPMInstance", this) /* target type */,
				this);

		// 2 GetPathInstancesMethod
		DataModelFactory.newMethod(iRGNResourceEntityPathType,
				"GetPathInstancesMethod",
				_GetNLSValue("GetPathInstancesMethodNLS"),
				_GetNLSValue("GetPathInstancesMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_PATH_INSTANCES_FROM_RGNENTITYPATH),
				2,
				this.config.getTypeNamed("rel_VPMInstance", this) /* target type */,
				this);

		// 3 getImplementedOperationsOfResourceMethod
		DataModelFactory.newMethod(iRGNResourceEntityPathType,
				"GetImplementedOperationsOfResourceMethod",
				_GetNLSValue("GetImplementedOperationsOfResourceMethodNLS"),
				_GetNLSValue("GetImplementedOperationsOfResourceMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_IMPLD_OP_OF_RESC),
				2,
				this.config.getTypeNamed("RGNOperationEntityPathType", this) /* target type */,
				this);

	}

	/**
	 * Both methods return operation path objects; their handlers take the connection's own
	 * physical ID, not an instance path.
	 */
	public void addMethodsForTypeTimeConstraintCnx(final Type iTimeConstraintCnx) throws ConnectorException {
		// Methods for Relation to TimeConstraint Connection

		// 1 PreviousTarget
		DataModelFactory.newMethod(iTimeConstraintCnx,
				"GetPreviousTargetMethod",
				_GetNLSValue("GetPreviousTargetMethodNLS"),
				_GetNLSValue("GetPreviousTargetMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_PREV_TARGET),
				2,
				this.config.getTypeNamed("RGNOperationEntityPathType", this) /* target type */,
				this);
	
		// 2 NextTarget
		DataModelFactory.newMethod(iTimeConstraintCnx,
				"GetNextTargetMethod",
				_GetNLSValue("GetNextTargetMethodNLS"),
				_GetNLSValue("GetNextTargetMethodNLS_Desc"),
				I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex(METHOD_GET_NEXT_TARGET),
				2,
				this.config.getTypeNamed("RGNOperationEntityPathType", this) /* target type */,
				this);
		
	}
	
	
	/**
	 * Linear search in METHOD_CALL_NAMES; for example, GetPreviousOperationOcc returns 13. An
	 * unknown name throws a ConnectorException that names the method and this class. doInvoke
	 * calls this once per branch it tests, so a kind of 18 costs 19 lookups, each logged twice.
	 */
	private int getMethodIndex(final String iMethodName) throws ConnectorException {
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getMethodIndex]: iMethodName - " + iMethodName);
		int index = METHOD_CALL_NAMES.indexOf(iMethodName);
		if (index < 0) {
			throw new ConnectorException(String.format("No such method %s in connector %s", iMethodName, this.getClass().getName()));
		}
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getMethodIndex]: index - " + index);
		return index;
	}

	// End of Data Model Declaration
	// Invoke DATA Modele
	
	@Override
	public Object doInvoke(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments) throws ConnectorException {

		// Compares the method's kind with each name's index in list order and runs the first
		// handler that matches; for example, kind 8 reaches getPathInstancesFromRgnEntityPath.
		// Every exception, whether from a handler, a lookup or the unknown-kind branch, is caught
		// below.
		try {

			int methodIndex = iMethod.getKind();
			_log.debug("[DELWKIRGNEntityPathTypeConnector::doInvoke]: methodIndex - " + methodIndex);

			// Global methods
			if (methodIndex == this.getMethodIndex(METHOD_GET_IMPLD_PROCESS_RGNENTITYPATH)) {
				return this.getImplementedProcessRgnEntityPath(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_IMPLD_PROCESS_REFERENCE)) {
				return this.getImplementedProcessReference(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_IMPLD_PROD_RGNENTITYPATH)) {
				return this.getImplementedProductRgnEntityPath(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_NAME_FROM_RGNENTITYPATH)) {
				return this.getEntityNameFromRgnEntityPath(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_INSTANCE_FROM_RGNENTITYPATH)) {
				return this.getPointedInstanceFromRgnEntityPath(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_PATHNAME_FROM_RGNENTITYPATH)) {
				return this.getPathNameConcatFromRgnEntityPath(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_PATH_INSTANCES_FROM_RGNENTITYPATH)) {
				return this.getPathInstancesFromRgnEntityPath(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_IMPLING_OP_RGNENTITYPATH)) {
				return this.getImplementingOperationRgnEntityPath(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_IMPLING_PROC_RGNENTITYPATH)) {
				return this.getImplementingProcessRgnEntityPath(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_IMPLD_OP_OF_RESC)) {
				return this.getImplementedOperationsOfResource(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_ENG_ITEM_ALTENATES_CALL)) {
				return this.getEngItemAlternateTargets(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_MFG_ITEM_ALTENATES_CALL)) {
				return this.getMfgItemAlternateTargets(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_MFG_ITEM_SUBSTITUTES_CALL)) {
				return this.getMfgItemSubstitutesTargets(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_PREV_OP_OCC)) {
				return this.getPreviousOperationOcc(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_NEXT_OP_OCC)) {
				return this.getNextOperationOcc(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_PREV_TIMECONSTRAINT_CNX)) {
				return this.getPreviousTCConnection(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_NEXT_TIMECONSTRAINT_CNX)) {
				return this.getNextTCConnection(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_PREV_TARGET)) {
				return this.getPreviousTarget(iEnoviaObject, iMethod, iArguments);
			} else if (methodIndex == this.getMethodIndex(METHOD_GET_NEXT_TARGET)) {
				return this.getNextTarget(iEnoviaObject, iMethod, iArguments);
			} else {
				// This message is not what the caller sees: the catch below replaces it with the
				// generic failure message.
				throw new ConnectorException("[DELWKIRGNEntityPathTypeConnector::doInvoke] Unknown Method Kind: " + iMethod.toString());
			}

		} catch (Exception e) {
			// The stack trace is printed, then a new ConnectorException is thrown that carries
			// only iMethod's text, without the original message or cause.
			_log.debug("[DELWKIRGNEntityPathTypeConnector::doInvoke] Error invoking method");
			e.printStackTrace();
			throw new ConnectorException("[DELWKIRGNEntityPathTypeConnector::doInvoke] Failed to invoke: " + iMethod.toString());
		}

	}

	// Find Results

	// Get Process of Operation
	public List<EnoviaObject> getImplementedProcessRgnEntityPath(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws PLMxModelerException, Exception {
		// Queries implement links from the operation's own physical ID, not from its path leaf, in
		// the false direction and restricted to "PLMCoreInstance". Each ID becomes a process path
		// object. Unlike the other handlers, a failure on one ID is logged and skipped, so one bad
		// ID does not fail the whole call.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProcessRgnEntityPath] -->");

		// Null input gives null here, whereas several other handlers give an empty list for null
		// input.
		if (iEnoviaObject == null) {
			return null;
		}
		
		List<EnoviaObject> sImplProcessEntityPaths = new ArrayList <EnoviaObject>();
		EnoviaObject sImplProcessEntityPath = null;
		
		// The reverse query, direction true with an empty filter, is the one
		// getImplementingOperationRgnEntityPath uses to go from process back to operation.
		final List<String> opMfgItemPIDs = DELWKIRGNIndexQueryServicesNav.GetOPToMfgItemImplementLinkPIDs(iEnoviaObject.getPhysicalID(), false /* isCommingFromPhyToPls */,
				"PLMCoreInstance", this.context);
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProcessRgnEntityPath] Retrieved List of PIDs");

		for (final String sThisPID : opMfgItemPIDs) {
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProcessRgnEntityPath] PID: " + sThisPID);

			try {
				sImplProcessEntityPath = PPRConnectorServices.CreateEnoviaObjectFromInstPID(sThisPID, iMethod.getType(), this.context, this, this.config);
				// IDs for which no object can be built are dropped, so the result can be shorter
				// than the ID list.
				if (null != sImplProcessEntityPath) {
					sImplProcessEntityPaths.add(sImplProcessEntityPath);
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProcessRgnEntityPath] SUCCESSFULLY created EnoviaObject for impl instance");
				}
			} catch (Exception e) {
				e.printStackTrace();
				_log.debug("[getImplementedProcessRgnEntityPath] Exception " + e.getMessage());
			}

		}

		return sImplProcessEntityPaths;
	}

	// Get Previous OperationOccurrence
		public List<EnoviaObject> getPreviousOperationOcc(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
				throws PLMxModelerException, Exception {
			// Resolves the operation's instance path, takes its last entity as the occurrence, and
			// asks the index for occurrences linked before it. For a path [A, B, C], only C's
			// physical ID is queried. getNextOperationOcc is identical except for the direction
			// flag.
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousOperationOcc] -->");

			if (iEnoviaObject == null) {
				return null;
			}
			
			List<EnoviaObject> sPreviousOperationOccPaths = new ArrayList <EnoviaObject>();
			EnoviaObject sPreviousOperationOccPath = null;
			
			// Get Operation Instance RGN Path
			final PLMxRefInstanceEntity[] opInstPath = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iEnoviaObject, this.context);
			final int sizeOfInstPath = opInstPath.length;
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousOperationOcc] sizeOfInstPath " + sizeOfInstPath);
			
			// An empty path or a null leaf yields an empty list instead of an error.
			if ((opInstPath != null) && sizeOfInstPath > 0) {
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousOperationOcc] opInstPath != null & sizeOfInstPath> 0");

				final PLMxRefInstanceEntity opInstLeafEntity = opInstPath[sizeOfInstPath - 1];

				if (null != opInstLeafEntity) {
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousOperationOcc] opInstLeafEntity != null");
					// The index query is keyed by physical ID, so the leaf's PLM identifier is
					// converted through PLMIDAnalyser first.
					final String sInstanceID = opInstLeafEntity.getPLMIdentifier();
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousOperationOcc] sInstanceID: " + sInstanceID);
					final String sInstPhysicalID = PLMIDAnalyser.getPhysicalID(sInstanceID);
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousOperationOcc] sInstPhysicalID: " + sInstPhysicalID);

					// Get Index Query to return the List of PIDs for the Previous OP OCC relation
					final List<String> PreviousOperationOccPIDs = DELWKIRGNIndexQueryServicesNav.GetPreviousOrNextOpeOcc(sInstPhysicalID, true /* isCommingFromPhyToPls */,
							"PLMCoreInstance", this.context);
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousOperationOcc] Retrieved List of PIDs");
					
					// Add Operation Instances to the returned Collection
					for (final String sThisPID : PreviousOperationOccPIDs) {
						_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousOperationOcc] PID: " + sThisPID);
						// Exceptions here are not caught locally; they reach doInvoke and fail the
						// whole call.
						sPreviousOperationOccPath = PPRConnectorServices.CreateEnoviaObjectFromInstPID(sThisPID, iMethod.getType(), this.context, this, this.config);
						
						if (null != sPreviousOperationOccPath) {
							sPreviousOperationOccPaths.add(sPreviousOperationOccPath);
							_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousOperationOcc] SUCCESSFULLY created EnoviaObject for impl instance");
						}
					}
				} 	
			}
					
			return sPreviousOperationOccPaths;
		
	}

	// Get Next OperationOccurrence
	public List<EnoviaObject> getNextOperationOcc(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws PLMxModelerException, Exception {
		// Mirror of getPreviousOperationOcc: same leaf resolution and query, with the direction
		// flag set to false.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextOperationOcc] -->");

		if (iEnoviaObject == null) {
			return null;
		}
		
		List<EnoviaObject> sNextOperationOccPaths = new ArrayList <EnoviaObject>();
		EnoviaObject sNextOperationOccPath = null;
		
		// Get Operation Instance RGN Path
		final PLMxRefInstanceEntity[] opInstPath = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iEnoviaObject, this.context);
		final int sizeOfInstPath = opInstPath.length;
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextOperationOcc] sizeOfInstPath " + sizeOfInstPath);
		
		if ((opInstPath != null) && sizeOfInstPath > 0) {
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextOperationOcc] opInstPath != null & sizeOfInstPath> 0");

			final PLMxRefInstanceEntity opInstLeafEntity = opInstPath[sizeOfInstPath - 1];

			if (null != opInstLeafEntity) {
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextOperationOcc] opInstLeafEntity != null");
				final String sInstanceID = opInstLeafEntity.getPLMIdentifier();
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextOperationOcc] sInstanceID: " + sInstanceID);
				final String sInstPhysicalID = PLMIDAnalyser.getPhysicalID(sInstanceID);
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextOperationOcc] sInstPhysicalID: " + sInstPhysicalID);

				// Get Index Query to return the List of PIDs for the Next OP OCC relation
				final List<String> NextOperationOccPIDs = DELWKIRGNIndexQueryServicesNav.GetPreviousOrNextOpeOcc(sInstPhysicalID, false /* isCommingFromPhyToPls */,
						"PLMCoreInstance", this.context);
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextOperationOcc] Retrieved List of PIDs");
				
				// Add Operation Instances to the returned Collection
				for (final String sThisPID : NextOperationOccPIDs) {
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextOperationOcc] PID: " + sThisPID);
					sNextOperationOccPath = PPRConnectorServices.CreateEnoviaObjectFromInstPID(sThisPID, iMethod.getType(), this.context, this, this.config);
					
					if (null != sNextOperationOccPath) {
						sNextOperationOccPaths.add(sNextOperationOccPath);
						_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextOperationOcc] SUCCESSFULLY created EnoviaObject for operation occurrence");
					}
				}
			} 	
		}
				
		return sNextOperationOccPaths;
	
	}
	
	// Get Previous TimeConstraint Connection
	public List<EnoviaObject> getPreviousTCConnection(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws PLMxModelerException, Exception {
		// Starts from the operation path's leaf like the occurrence handlers, but wraps each
		// returned connection as a reference object by PLM ID and name rather than as an instance
		// path, so the results are typed as time constraint connections.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousTCConnection] -->");

		if (iEnoviaObject == null) {
			return null;
		}
		List<EnoviaObject> previousTimeCnstrntCnxs = new ArrayList <EnoviaObject>();
		
		// Get Operation Instance RGN Path
		final PLMxRefInstanceEntity[] opInstPath = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iEnoviaObject, this.context);
		final int sizeOfInstPath = opInstPath.length;
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousTCConnection] sizeOfInstPath " + sizeOfInstPath);
		
		if ((opInstPath != null) && sizeOfInstPath > 0) {
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousTCConnection] opInstPath != null & sizeOfInstPath> 0");

			final PLMxRefInstanceEntity opInstLeafEntity = opInstPath[sizeOfInstPath - 1];

			if (null != opInstLeafEntity) {
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousTCConnection] opInstLeafEntity != null");
				final String sInstanceID = opInstLeafEntity.getPLMIdentifier();
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousTCConnection] sInstanceID: " + sInstanceID);
				final String sInstPhysicalID = PLMIDAnalyser.getPhysicalID(sInstanceID);
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousTCConnection] sInstPhysicalID: " + sInstPhysicalID);

				// Get Index Query to return the List of PIDs for the previous Time Constraint connections
				final List<String> previousTimeCnstrntCnxPIDs = DELWKIRGNIndexQueryServicesNav.GetPreviousOrNextTCConnection(sInstPhysicalID, true /* isCommingFromPhyToPls */,
						this.context);
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousTCConnection] Retrieved List of PIDs");
				
				// Add relation instances to Enovia Object Collection
				for (final String sThisPID : previousTimeCnstrntCnxPIDs) {
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousTCConnection] PID: " + sThisPID);
					// Each connection physical ID is turned into a PLM ID and then a display name
					// before the reference object is built.
					final String sPLMID = PLMConnectorServices.getPLMID(this.context, sThisPID, false);
					final String sName = PLMConnectorServices.getNameFromPLMID(this.context, sPLMID);
					EnoviaObject prvTimeCnstrntCnx = EnoviaObject.newReferenceObject(iMethod.getType(), sPLMID, sName,
							this.config, this);
					
					if (null != prvTimeCnstrntCnx) {
						previousTimeCnstrntCnxs.add(prvTimeCnstrntCnx);
						_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousTCConnection] SUCCESSFULLY created EnoviaObject for Time Constraint Connection");
					}
				}
			} 	
		}
				
		return previousTimeCnstrntCnxs;
		
	}
	
	// Get Next TimeConstraint Connection
	public List<EnoviaObject> getNextTCConnection(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws PLMxModelerException, Exception {
		// Same steps as getPreviousTCConnection, with the direction flag set to false.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextTCConnection] -->");

		if (iEnoviaObject == null) {
			return null;
		}
		List<EnoviaObject> nextTimeCnstrntCnxs = new ArrayList <EnoviaObject>();
		
		// Get Operation Instance RGN Path
		final PLMxRefInstanceEntity[] opInstPath = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iEnoviaObject, this.context);
		final int sizeOfInstPath = opInstPath.length;
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextTCConnection] sizeOfInstPath " + sizeOfInstPath);
		
		if ((opInstPath != null) && sizeOfInstPath > 0) {
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextTCConnection] opInstPath != null & sizeOfInstPath> 0");

			final PLMxRefInstanceEntity opInstLeafEntity = opInstPath[sizeOfInstPath - 1];

			if (null != opInstLeafEntity) {
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextTCConnection] opInstLeafEntity != null");
				final String sInstanceID = opInstLeafEntity.getPLMIdentifier();
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextTCConnection] sInstanceID: " + sInstanceID);
				final String sInstPhysicalID = PLMIDAnalyser.getPhysicalID(sInstanceID);
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextTCConnection] sInstPhysicalID: " + sInstPhysicalID);

				// Get Index Query to return the List of PIDs for the next Time Constraint connections
				final List<String> previousTimeCnstrntCnxPIDs = DELWKIRGNIndexQueryServicesNav.GetPreviousOrNextTCConnection(sInstPhysicalID, false /* isCommingFromPhyToPls */,
						this.context);
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextTCConnection] Retrieved List of PIDs");
				
				// Add relation instances to Enovia Object Collection
				for (final String sThisPID : previousTimeCnstrntCnxPIDs) {
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextTCConnection] PID: " + sThisPID);
					final String sPLMID = PLMConnectorServices.getPLMID(this.context, sThisPID, false);
					final String sName = PLMConnectorServices.getNameFromPLMID(this.context, sPLMID);
					EnoviaObject nextTimeCnstrntCnx = EnoviaObject.newReferenceObject(iMethod.getType(), sPLMID, sName,
							this.config, this);
					
					if (null != nextTimeCnstrntCnx) {
						nextTimeCnstrntCnxs.add(nextTimeCnstrntCnx);
						_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextTCConnection] SUCCESSFULLY created EnoviaObject for Time Constraint Connection");
					}
				}
			} 	
		}
				
		return nextTimeCnstrntCnxs;
	
	}

	// Get Previous Target of a Time Constraint Connection
	public List<EnoviaObject> getPreviousTarget(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws PLMxModelerException, Exception {
		// Input is a time constraint connection, not a path. Its physical ID drives the target
		// query, and each operation occurrence found is wrapped as an operation path. A connection
		// without a physical ID gives an empty list.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousTarget] -->");

		if (iEnoviaObject == null) {
			return null;
		}
		List<EnoviaObject> previousTargets = new ArrayList <EnoviaObject>();

		final String sCnxPhysicalID = iEnoviaObject.getPhysicalID();
		if (null != sCnxPhysicalID) {
			// true selects the previous target; getNextTarget passes false with the same
			// "PLMCoreInstance" filter.
			final List<String> previousTargetPIDs = DELWKIRGNIndexQueryServicesNav.GetPreviousOrNextTarget(sCnxPhysicalID, true,
					"PLMCoreInstance", this.context);
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousTarget] Retrieved List of PIDs");

			for (final String sThisPID : previousTargetPIDs) {
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousTarget] PID: " + sThisPID);
				EnoviaObject previousTarget = PPRConnectorServices.CreateEnoviaObjectFromInstPID(sThisPID, iMethod.getType(), this.context, this, this.config);

				if (null != previousTarget) {
					previousTargets.add(previousTarget);
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getPreviousTarget] SUCCESSFULLY created EnoviaObject for Operation Occurrence");
				}
			}
		}

		return previousTargets;
	}

	// Get Next Target of a Time Constraint Connection
	public List<EnoviaObject> getNextTarget(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws PLMxModelerException, Exception {
		// Same as getPreviousTarget, with the direction flag set to false.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextTarget] -->");

		if (iEnoviaObject == null) {
			return null;
		}
		List<EnoviaObject> nextTargets = new ArrayList <EnoviaObject>();

		final String sCnxPhysicalID = iEnoviaObject.getPhysicalID();
		if (null != sCnxPhysicalID) {
			final List<String> nextTargetPIDs = DELWKIRGNIndexQueryServicesNav.GetPreviousOrNextTarget(sCnxPhysicalID, false,
					"PLMCoreInstance", this.context);
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextTarget] Retrieved List of PIDs");

			for (final String sThisPID : nextTargetPIDs) {
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextTarget] PID: " + sThisPID);
				EnoviaObject nextTarget = PPRConnectorServices.CreateEnoviaObjectFromInstPID(sThisPID, iMethod.getType(), this.context, this, this.config);

				if (null != nextTarget) {
					nextTargets.add(nextTarget);
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getNextTarget] SUCCESSFULLY created EnoviaObject for Operation Occurrence");
				}
			}
		}

		return nextTargets;
	}

	// Get Instances of Operation / Process / Product / Resource
	public List<EnoviaObject> getPathInstancesFromRgnEntityPath(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws Exception {
		// Builds one object per prefix of the instance path, root first. For a path [P, Q, R] the
		// result holds objects for [P], [P, Q] and [P, Q, R], the last being the full path. Null
		// input or an empty path gives an empty list.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getPathInstancesFromRgnEntityPath] --> ");

		List<EnoviaObject> ProcessRgnEntityPathIns = new ArrayList <EnoviaObject>();
		
		if (iEnoviaObject != null) {

			// Get Instance RGN Path
			final PLMxRefInstanceEntity[] instPath = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iEnoviaObject, this.context);

			if ((instPath != null) && (instPath.length > 0)) {
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getPathInstancesFromRgnEntityPath] instPath.length " + instPath.length);

				final List<PLMxRefInstanceEntity> listOfEntity = new ArrayList<PLMxRefInstanceEntity>();

				for (int i = 0; i < instPath.length; i++) {
					// A null entity in the path yields an empty result
					if (instPath[i] == null) {
						// A null entity anywhere discards the prefixes already built, so the
						// caller gets an empty list rather than a partial one.
						ProcessRgnEntityPathIns.clear();
						return ProcessRgnEntityPathIns;
					}
					
					listOfEntity.add(instPath[i]);

					// A fresh array is copied for every prefix because the factory takes an array;
					// work grows with the square of the path length.
					final PLMxRefInstanceEntity[] entityPathArray = new PLMxRefInstanceEntity[listOfEntity.size()];
					listOfEntity.toArray(entityPathArray);

					final EnoviaObject enoviaPathObjs = PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath(entityPathArray, iMethod.getType(), false,
							this.context, this, this.config, this.reqInfo);

					if (enoviaPathObjs != null) {
						ProcessRgnEntityPathIns.add(enoviaPathObjs);
					}

				}

			}
		}

		return ProcessRgnEntityPathIns;
	}

	// Get Name fpr Any OP / PR / Res / Prod Ins
	public String getPathNameConcatFromRgnEntityPath(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws Exception {

		// Delegates entirely to PPRConnectorServices with " / " as the separator argument.
		// iEnoviaObject is passed on without a null check, unlike the other handlers.
		String pathNameConcat = PPRConnectorServices.GetEntityPathNameConcatFromEnoviaObject(iEnoviaObject, this.context, " / ");

		return pathNameConcat;
	}

	// Get Name of Instance
	public String getEntityNameFromRgnEntityPath(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws PLMxModelerException, Exception {

		// Returns the object's own name as stored on it, with no lookup; null input gives null.
		String instName = null;

		if (iEnoviaObject != null) {
			instName = iEnoviaObject.getName();
		}

		return instName;
	}

	// Go from Instance to Reference
	public List<EnoviaObject> getImplementedProcessReference(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws PLMxModelerException, Exception {

		// Same link query as getImplementedProcessRgnEntityPath, but it starts from the path
		// leaf's physical ID and filters on "PLMCoreReference". Each hit is wrapped by PLM ID and
		// name as a reference object, so an operation path can reach the process references as
		// well as the process instance paths.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProcessReference] -->");

		if (iEnoviaObject == null) {
			return null;
		}
		
		List<EnoviaObject> referencePathObjs = new ArrayList <EnoviaObject>();
		
		// Get Process Instance RGN Path
		PLMxRefInstanceEntity[] opInstPath = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iEnoviaObject, this.context);		
		int sizeOfInstPath = opInstPath.length; 
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProcessReference] sizeOfInstPath " + sizeOfInstPath);
		
		if ((opInstPath != null) && sizeOfInstPath > 0 ) {
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProcessReference] opInstPath != null & sizeOfInstPath> 0");

			PLMxRefInstanceEntity opInstLeafEntity = opInstPath[sizeOfInstPath-1];
			
			if (null != opInstLeafEntity) {
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProcessReference] opInstLeafEntity != null");

				final String sInstanceID = opInstLeafEntity.getPLMIdentifier();
				final String sInstPhysicalID = PLMIDAnalyser.getPhysicalID(sInstanceID);
				
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProcessReference] sInstanceID "+ sInstanceID + ", sInstPhysicalID"+ sInstPhysicalID);
				// Find the Reference to show in the relations 
	
				EnoviaObject implementedProcessRef = null;
				// Direction false with the reference filter; changing the filter string changes
				// which side of the implement link is returned.
				final List<String> opMfgItemPIDs = 
						DELWKIRGNIndexQueryServicesNav.GetOPToMfgItemImplementLinkPIDs(
							sInstPhysicalID, false /* isCommingFromPhyToPls */,
							"PLMCoreReference", 
							this.context);
	
				for (final String sThisPID : opMfgItemPIDs) {
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProcessReference] PID: " + sThisPID);
						
					final String sImplMfgItemPLMID = PLMConnectorServices.getPLMID(this.context, sThisPID, false);
					final String sImplMfgItemName = PLMConnectorServices.getNameFromPLMID(this.context, sImplMfgItemPLMID);
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProcessReference] sImplMfgItemPLMID "+ sImplMfgItemPLMID + ", sImplMfgItemName"+ sImplMfgItemName);						
									
					// Reference objects carry only type, PLM ID and name; no instance path is
					// attached.
					implementedProcessRef = EnoviaObject.newReferenceObject(iMethod.getType(), sImplMfgItemPLMID, sImplMfgItemName, 
							this.config, this
							);
					if (implementedProcessRef != null) {
						// Add Enovia Object to returning collection
						referencePathObjs.add(implementedProcessRef);
						_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProcessReference] successfully created enovia object ");
					}
				}
			}	
		} 
		
		return referencePathObjs;
		
	}

	// Get Instance and its Product
	public EnoviaObject getImplementedProductRgnEntityPath(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws PLMxModelerException, Exception {

		// Uses the process path's leaf to find product instances through the implement link in the
		// false direction, and returns only the first ID that yields an object. With IDs [x, y],
		// if x yields null then y's object is returned; if none yield one, the result is null.
		// This matches the single-valued declaration.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProductRgnEntityPath] -->");

		EnoviaObject sImplProductEntityPath = null;
		
		if (iEnoviaObject != null) {
						
			// Get Product Instance RGN Path
			final PLMxRefInstanceEntity[] procInstPath = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iEnoviaObject, this.context);
			int sizeOfInstPath = procInstPath.length; 
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProductRgnEntityPath] sizeOfInstPath " + sizeOfInstPath);
			
			if ((procInstPath != null) && sizeOfInstPath > 0 ) {

				final PLMxRefInstanceEntity procInstLeafEntity = procInstPath[sizeOfInstPath-1];
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProductRgnEntityPath] procInstPath != null");

				if (null != procInstLeafEntity) {
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProductRgnEntityPath] procInstLeafEntity != null");

					final String sInstanceID = procInstLeafEntity.getPLMIdentifier();
					final String sInstPhysicalID = PLMIDAnalyser.getPhysicalID(sInstanceID);
					
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProductRgnEntityPath] sInstanceID: "+sInstanceID + ", sInstPhysicalID "+ sInstPhysicalID);

					// Find the Product instance to show in the relations 
					final List<String> mfgItemPRDPIDs = DELWKIRGNIndexQueryServicesNav.GetMfgItemToPrdImplementLinkPIDs(sInstPhysicalID,
						false /* isCommingFromPhyToPls */,
						this.context);
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProductRgnEntityPath] Retrieved List of PIDs");

					for (final String sThisPID : mfgItemPRDPIDs) {
						_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProductRgnEntityPath] PID: " + sThisPID);
						// Get the product instance
						sImplProductEntityPath = PPRConnectorServices.CreateEnoviaObjectFromInstPID(sThisPID, iMethod.getType(), this.context, this, this.config);
						if (null != sImplProductEntityPath) {
							_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedProductRgnEntityPath] SUCCESSFULLY created EnoviaObject for impl instance");
							// Later IDs are never examined once one object is built.
							break;  /// 1 is all we need
						}
						
					}
				} 
			}	
		} 
		
		return sImplProductEntityPath;
		
	}

	// Get Operation Instance fro process instance
	public List<EnoviaObject> getImplementingOperationRgnEntityPath(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws PLMxModelerException, Exception {
		// Reverse of getImplementedProcessRgnEntityPath: from the process leaf's physical ID it
		// queries the implement links in the true direction with an empty filter and returns every
		// operation path it can build.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementingOperationRgnEntityPath] -->");

		List<EnoviaObject> sImplOpEntityPaths = new ArrayList <EnoviaObject>();
		EnoviaObject sImplOpEntityPath = null;
		
		if (iEnoviaObject != null) {
			
			// Get Process Instance RGN Path
			final PLMxRefInstanceEntity[] procInstPath = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iEnoviaObject, this.context);
			int sizeOfInstPath = procInstPath.length; 
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementingOperationRgnEntityPath] sizeOfInstPath " + sizeOfInstPath);

			if ((procInstPath != null) && sizeOfInstPath > 0 ) {
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementingOperationRgnEntityPath] procInstPath != null");

				final PLMxRefInstanceEntity procInstLeafEntity = procInstPath[sizeOfInstPath-1];

				if (null != procInstLeafEntity) {

					final String sInstanceID = procInstLeafEntity.getPLMIdentifier();
					final String sInstPhysicalID = PLMIDAnalyser.getPhysicalID(sInstanceID);
					
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementingOperationRgnEntityPath] sInstanceID "+sInstanceID + ", sInstPhysicalID "+ sInstPhysicalID);
	
					// Find the Operations that implement the Process 
					final List<String> opInstPIDs = DELWKIRGNIndexQueryServicesNav.GetOPToMfgItemImplementLinkPIDs(
						sInstPhysicalID, true /* isCommingFromPhyToPls */,
						"", this.context);

					for (final String sThisPID : opInstPIDs) {
						
						_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementingOperationRgnEntityPath] sThisPID "+sThisPID);

						sImplOpEntityPath = PPRConnectorServices.CreateEnoviaObjectFromInstPID(sThisPID, iMethod.getType(), this.context, this, this.config);

						if (null != sImplOpEntityPath) {
							sImplOpEntityPaths.add(sImplOpEntityPath);
							_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementingOperationRgnEntityPath] added object successfully ");
						}
					}
				}
			} 
		}
		
		return sImplOpEntityPaths;
		
	}

	// Get Process Instance from Product Instance
	public List<EnoviaObject> getImplementingProcessRgnEntityPath(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws PLMxModelerException, Exception {
		// Reverse of getImplementedProductRgnEntityPath: it queries the product-side link in the
		// true direction from the product leaf. It keeps every process path it can build, whereas
		// the forward handler keeps only the first.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementingProcessRgnEntityPath] -->");

		List<EnoviaObject> sImplProcessEntityPaths = new ArrayList <EnoviaObject>();
		EnoviaObject sImplProcessEntityPath = null;
		
		if (iEnoviaObject != null) {
			
			// Get Product Instance RGN Path
			final PLMxRefInstanceEntity[] prdInstPath = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iEnoviaObject, this.context);
			int sizeOfInstPath = prdInstPath.length; 
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementingProcessRgnEntityPath] sizeOfInstPath " + sizeOfInstPath);

			if ((prdInstPath != null) && sizeOfInstPath > 0 ) {
				final PLMxRefInstanceEntity prdInstLeafEntity = prdInstPath[sizeOfInstPath-1];

				if (null != prdInstLeafEntity) {

					final String sInstanceID = prdInstLeafEntity.getPLMIdentifier();
					final String sInstPhysicalID = PLMIDAnalyser.getPhysicalID(sInstanceID);
					
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementingProcessRgnEntityPath] sInstanceID "+sInstanceID + ", sInstPhysicalID "+ sInstPhysicalID);

					// Find and create the Process instance to show in the relation 
					final List<String> mfgItemPRDPIDs = DELWKIRGNIndexQueryServicesNav.GetMfgItemToPrdImplementLinkPIDs(
					sInstPhysicalID, true /* isCommingFromPhyToPls */,	
					this.context);

					for (final String sThisPID : mfgItemPRDPIDs) {
						
						_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementingProcessRgnEntityPath] sThisPID "+sThisPID);

						sImplProcessEntityPath = PPRConnectorServices.CreateEnoviaObjectFromInstPID(sThisPID, iMethod.getType(), this.context, this, this.config);
						
						if (null != sImplProcessEntityPath) {
							sImplProcessEntityPaths.add(sImplProcessEntityPath);
							_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementingProcessRgnEntityPath] SUCCESSFULLY created EnoviaObject for impl instance");
						}
					}
				}
			} 
		}
		
		return sImplProcessEntityPaths;
		
	}

	// Get Operation Instances of Resource
	public List<EnoviaObject> getImplementedOperationsOfResource(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws PLMxModelerException, Exception {

		// Resolves the resource path's leaf to a physical ID and collects the operation instances
		// that the index links to it. This query takes neither a direction flag nor a type filter.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedOperationsOfResource] -->");

		List<EnoviaObject> sImplOperations = new ArrayList<EnoviaObject>();
		EnoviaObject sImplOperation = null;
		
		if (iEnoviaObject != null) {
				
			// Get Resource Instance RGN Path
			final PLMxRefInstanceEntity[] prdInstPath = PPRConnectorServices.GetPLMxEntityPathFromEnoviaObject(iEnoviaObject, this.context);
			int sizeOfInstPath = prdInstPath.length; 
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedOperationsOfResource] sizeOfInstPath " + sizeOfInstPath);
			
			if ((prdInstPath != null) && sizeOfInstPath > 0 ) {
				final PLMxRefInstanceEntity prdInstLeafEntity = prdInstPath[sizeOfInstPath-1];
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedOperationsOfResource] prdInstPath != null");

				if (null != prdInstLeafEntity) {
	
					final String sInstanceID = prdInstLeafEntity.getPLMIdentifier();
					final String sInstPhysicalID = PLMIDAnalyser.getPhysicalID(sInstanceID);
	
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedOperationsOfResource] sInstanceID "+sInstanceID + ", sInstPhysicalID "+ sInstPhysicalID);

					// Find the Operations that implement the Resource 
					List<String> implOpPIDs = DELWKIRGNIndexQueryServicesNav.GetImplOPOfResc(sInstPhysicalID, this.context);

					for (final String sThisPID : implOpPIDs) {						
						_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedOperationsOfResource] OP Instance PID: "+sThisPID);

						sImplOperation = PPRConnectorServices.CreateEnoviaObjectFromInstPID(sThisPID, iMethod.getType(), this.context, this, this.config);
						if (null != sImplOperation) {
							sImplOperations.add(sImplOperation);
							_log.debug("[DELWKIRGNEntityPathTypeConnector::getImplementedOperationsOfResource] Successfully added ");
						}
						
					}
				}
			}	
		}
		
		return sImplOperations;
	}

	// get Instance and its Product
	public EnoviaObject getPointedInstanceFromRgnEntityPath(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws PLMxModelerException, Exception {
		// Works only for objects PPRConnectorServices reports as instances; anything else gives
		// null. The path IDs are split into the leaf and its ancestors. The object is built from
		// the leaf entity alone, and the ancestors are then prepended, so [A, B, C] yields an
		// object for C with A and B in front.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getPointedInstanceFromRgnEntityPath] --> ");

		EnoviaObject targetInst = null;

		if ((iEnoviaObject != null) && (PPRConnectorServices.IsInstance(iEnoviaObject))) {
			final List<String> entityPathIDs = PPRConnectorServices.GetEntityPath(iEnoviaObject, true);
			if (entityPathIDs != null && !entityPathIDs.isEmpty()) {
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getPointedInstanceFromRgnEntityPath] EntityPathIDs Size " + entityPathIDs.size());

				// remove changes the list from GetEntityPath, so that list must be modifiable;
				// afterwards it holds only the ancestor IDs.
				final String sLeafEntityId = entityPathIDs.remove(entityPathIDs.size() - 1);
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getPointedInstanceFromRgnEntityPath] sLeafEntityId " + sLeafEntityId);
				final PLMxRefInstanceEntity ent = VPLMModelerServices.getPLMInstanceEntity(this.context, sLeafEntityId);
				if (ent != null) {
					// The false flag and the single-element array match the call in
					// getPathInstancesFromRgnEntityPath for a one-entity path.
					targetInst = PPRConnectorServices.CreateEnoviaObjectFromPLMxEntityPath(new PLMxEntityDef[] {ent}, iMethod.getType(), false, this.context,
							this, this.config, this.reqInfo);
					if (targetInst != null) {
						targetInst.addAllEntitiesPathFirst(entityPathIDs);
					}
				}
			}
		}

		return targetInst;
	}

	/**
	 * Builds the absolute URL of a platform REST service from DiscoveryServices' public URL. The
	 * context segment is everything from the last slash on, so a public URL ending in a slash
	 * gives a context segment of just "/".
	 */
	public String buildURL(final String serviceURL) throws Exception {
		_log.debug("[DELWKIRGNEntityPathTypeConnector::buildURL] serviceURL ::   " + serviceURL);

		final String strPublicURL = DiscoveryServices.getPublicURL(this.context);
		final String strContextSegment = strPublicURL.substring(strPublicURL.lastIndexOf("/"));
		// The host part is cut at the port colon, dropping the port, or before the context segment
		// when no port is given; with a scheme, host, optional port and one context segment, the
		// result is scheme and host followed directly by the context segment and then serviceURL.
		final int iPortColon = strPublicURL.lastIndexOf(":");
		// The colon is treated as a port separator only when it comes after "//"; otherwise it is
		// the scheme's colon, and the host part ends at the context slash instead.
		final String strHostAndPortSegment = (iPortColon > strPublicURL.indexOf("//"))
				? strPublicURL.substring(0, iPortColon)
				: strPublicURL.substring(0, strPublicURL.lastIndexOf("/"));
		final StringBuilder strBuilder = new StringBuilder(strHostAndPortSegment + strContextSegment + serviceURL);
		final String fullURL = strBuilder.toString();

		_log.debug("[DELWKIRGNEntityPathTypeConnector::buildURL] fullURL ::   " + fullURL);
		return fullURL;
	}

	/**
	 * Joins the incoming request's cookies as name=value pairs separated by ";" with no spaces,
	 * for example a=1 and b=2 give "a=1;b=2". No cookies give an empty string. Only the length is
	 * logged.
	 */
	private String getCookieStr(final HttpServletRequest iHPR) {
		Cookie[] cookiesArray = iHPR.getCookies();
		String cookieStr = "";
		if (cookiesArray != null) {
			for (Cookie cookie : cookiesArray) {
				final String cookieNM = cookie.getName();
				final String cookieVal = cookie.getValue();
				String delimiter = "";
				if (!cookieStr.isEmpty()) {
					delimiter = ";";
				}
				cookieStr += (delimiter + cookieNM + "=" + cookieVal);
			}
		}
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getCookieStr] cookieStr length ::   " + cookieStr.length());
		return cookieStr;
	}

	/**
	 * The text "null" in any letter case counts as empty, as do null and ""; postHttpRequest uses
	 * this for the token and cookie arguments.
	 */
	public boolean isNullOrEmpty(final String strVal) {
		return strVal == null || "".equals(strVal) || "null".equalsIgnoreCase(strVal);
	}

	/**
	 * writeBytes sends only the low eight bits of each char, one byte per character. Closing the
	 * wrapper also closes the connection's output stream, which ends the request body before the
	 * response is read.
	 */
	public void dataOutputStream(final OutputStream connectionOutputStream, final String strPayLoad) throws IOException {
		_log.debug("[DELWKIRGNEntityPathTypeConnector::dataOutputStream] payloadJson ::   " + strPayLoad);

		final DataOutputStream request = new DataOutputStream(connectionOutputStream);
		request.writeBytes(strPayLoad);
		request.flush();
		request.close();
	}

	/**
	 * Reads the response line by line and joins the lines with no separator, using the platform
	 * default charset. strPayLoad is used only for the log message.
	 */
	public String getInputStreamString(final InputStream connectionInputStream, final String strPayLoad) throws IOException {
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getInputStreamString] payloadJson ::   " + strPayLoad);
		StringBuilder strBuilber = new StringBuilder();

		BufferedReader webpageInputStream = new BufferedReader(new InputStreamReader(connectionInputStream));

		String line = null;

		while ((line = webpageInputStream.readLine()) != null) {
			strBuilber.append(line);
		}

		String strJSONResult = strBuilber.toString();

		return strJSONResult;

	}

	/**
	 * Posts a JSON payload and returns the response body as text. The request carries the caller's
	 * security context, the optional security token, and a cookie that always includes a
	 * JSESSIONID derived from the context's session.
	 */
	public String postHttpRequest(final Context iContext, final String serviceURL, final String strPayLoad, String coockieValue, final String securityTokenV)
			throws Exception {
		_log.debug("[DELWKIRGNEntityPathTypeConnector::postHttpRequest] payloadJson ::   " + strPayLoad);
		_log.debug("[DELWKIRGNEntityPathTypeConnector::postHttpRequest] urlPath ::   " + serviceURL);

		URL url = new URL(serviceURL);
		URLConnection con = url.openConnection();
		con.setRequestProperty("Content-Type", "application/json");
		con.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
		con.setRequestProperty("User-Agent", "Chrome/70.0 ( compatible ) ");
		con.setRequestProperty("Accept", "*/*");
		
		// The SecurityContext header comes from the active security context of iContext.
		con.setRequestProperty("SecurityContext", PersonUtil.getActiveSecurityContext(iContext));
		// The connect timeout is 90000 ms, 90 seconds; no read timeout is set, so reading the
		// response is not bounded here.
		con.setConnectTimeout(90000);
		// The JSESSIONID value is the session ID up to its first colon, so "abc:xyz" gives "abc".
		// An ID without a colon makes substring throw.
		String strSessionID = iContext.getSession().getSessionId();

		if (!isNullOrEmpty(securityTokenV)) {
			_log.debug("[DELWKIRGNEntityPathTypeConnector::postHttpRequest] securityToken set");
			con.setRequestProperty("securitytoken", securityTokenV);
		}

		if (!isNullOrEmpty(coockieValue)) {
			_log.debug("[DELWKIRGNEntityPathTypeConnector::postHttpRequest] existing cookie");
			// The test checks whether the cookie string contains JSESSIONID anywhere. When it does
			// not, the session cookie is appended after a ";" if needed, so "a=1" becomes
			// "a=1;JSESSIONID=abc;".
			if (!coockieValue.contains("JSESSIONID")) {
				coockieValue += ((coockieValue.endsWith(";") ? "" : ";") + "JSESSIONID=" + strSessionID.substring(0, strSessionID.indexOf(":")) + ";");
			}
			_log.debug("[DELWKIRGNEntityPathTypeConnector::postHttpRequest] Final cookie set");
			con.setRequestProperty("Cookie", coockieValue);
		} else {
			_log.debug("[DELWKIRGNEntityPathTypeConnector::postHttpRequest] none existing cookie : ");
			final StringBuffer strBffr = new StringBuffer();
			strBffr.append("JSESSIONID=");
			strBffr.append(strSessionID.substring(0, strSessionID.indexOf(":")));
			strBffr.append(";");
			_log.debug("[DELWKIRGNEntityPathTypeConnector::postHttpRequest] Final cookie set");
			con.setRequestProperty("Cookie", strBffr.toString());
		}

		// Send post request
		con.setDoInput(true);
		con.setUseCaches(false);
		con.setDoOutput(true);
		con.connect();
		dataOutputStream(con.getOutputStream(), strPayLoad);
		return getInputStreamString(con.getInputStream(), strPayLoad);
	}
	
	// Connector calls to Alternate 
	public List<EnoviaObject> getEngItemAlternateTargets(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws Exception {

		// iEnoviaObject is not null-checked here. The instance physical ID is resolved to the
		// reference it points to; the service is called only when that reference ID is non-empty
		// and an HttpServletRequest is present in reqInfo. Otherwise the result is an empty list
		// with no HTTP call.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getEngItemAlternateTargets]");		
		List<EnoviaObject> arrayOfAltObjs = new ArrayList<EnoviaObject>(); 
		
		// Product Instance
		final String sProdInstancePhysicalID = iEnoviaObject.getPhysicalID();
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getEngItemAlternateTargets] sProdInstancePhysicalID " + sProdInstancePhysicalID);

		// find the tip of the instance path
		final String sRefPhysicalID = PPRConnectorServices.GetPointedRefPIDFromInstPID(sProdInstancePhysicalID, this.context);
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getEngItemAlternateTargets] sRefPhysicalID " + sRefPhysicalID);

		// The reference ID, instance ID, instance PLM ID, type and name read from here on are only
		// logged; the payload uses sRefPhysicalID and the instance physical ID.
		final String sProdRefPhysicalID = iEnoviaObject.getRefID();
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getEngItemAlternateTargets] sProdRefPhysicalID " + sProdRefPhysicalID);

		final String iInsstID = iEnoviaObject.getInstID();
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getEngItemAlternateTargets] sInstID " + iInsstID);

		final String sInstPLMID = iEnoviaObject.getInstPlmID(this.context);
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getEngItemAlternateTargets] sInstPLMID " + sInstPLMID);

		// Product Instance
		final String sProdInstID = iEnoviaObject.getId();
		final Type sProdType = iEnoviaObject.getType();
		final String sProdTypeName = sProdType.getName();
		final String sProdName = iEnoviaObject.getName();
		
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getEngItemAlternateTargets] sID "+ sProdInstID + ", sType "+ sProdTypeName + ", sName "+ sProdName);
		
		final String sAlternateServiceURL = "/resources/v1/alternateManagement/getAlternateForEngineeringItem";
		final String rgnAlternateServiceURL = buildURL(sAlternateServiceURL);
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getEngItemAlternateTargets] url " + rgnAlternateServiceURL);

		// Taking the servlet request from reqInfo lets the outgoing call carry the same cookies
		// and securitytoken header as the incoming request.
		final HttpServletRequest requestHPF = reqInfo.getProperty(HttpServletRequest.class);
			
			if ((requestHPF != null) && (sRefPhysicalID != null && !sRefPhysicalID.isEmpty()) ) {
			
			// get the coockie 
			final String sCoockieString = this.getCookieStr(requestHPF);
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getEngItemAlternateTargets] sCoockieString retrieved");
			
			// get the Security token
			final String sSecurityTokenString = requestHPF.getHeader("securitytoken");
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getEngItemAlternateTargets] sSecurityTokenString present: " + (sSecurityTokenString != null));

			// Hand-built JSON of the form
			// {"PrimaryItemPhysicalId":"ref","InstancePhysicalId":["inst"]}, with the two IDs
			// inserted as they are.
			final StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("{");
			strBuilder.append("\"PrimaryItemPhysicalId\"");
			strBuilder.append(":");
			strBuilder.append("\"");
			strBuilder.append(sRefPhysicalID);
			strBuilder.append("\"");
			strBuilder.append(",");
			strBuilder.append("\"InstancePhysicalId\"");
			strBuilder.append(":");
			strBuilder.append("[");
			strBuilder.append("\"");
			strBuilder.append(sProdInstancePhysicalID);
			strBuilder.append("\"");
			strBuilder.append("]");
			strBuilder.append("}");
			final String sPayload = strBuilder.toString();
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getEngItemAlternateTargets] sPayload "+ sPayload);
			final String sJSONRsp = postHttpRequest(this.context, rgnAlternateServiceURL, sPayload, sCoockieString, sSecurityTokenString);
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getEngItemAlternateTargets] sJSONRsp :: "+ sJSONRsp);
						
			// Each map in the parsed response describes one alternate. A null or empty list leaves
			// the result empty.
			final List<Map<String, String>> listAttribues = DELWKIRGNJSONServices.GetListOfAttributeNameValuesFromJSONResponse(sJSONRsp);
			
			// Parse Response to build results 
			if (listAttribues != null && !listAttribues.isEmpty()) {
				for (Map<String, String> sMapRelVal : listAttribues) {
					// Get parentcontextPHysicalID value
					// Rel Type value
					// alternatePHysicalID value
					final String sParentcontextPhyID = sMapRelVal.get("ParentContextPhysicalid");
					// ParentContextPhysicalid is only logged; the alternate ID, the Operation
					// value and the qualification status are used.
					final String sAltPhyID = sMapRelVal.get("AlternateItemPhysicalId");
					final String sAltRelType = sMapRelVal.get("Operation");
					final String sAlternateQualificationStatus = sMapRelVal.get("AlternateQualificationStatus");
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getEngItemAlternateTargets] sParentcontextPhyID :: "+ sParentcontextPhyID + ", sAltPhyID : " + sAltPhyID);
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getEngItemAlternateTargets] sAltRelType :: "+ sAltRelType + ", sAltRelType : " + sAltRelType);

					// The alternate's physical ID is turned into a PLM ID and name; the Operation
					// value and qualification status travel on the object as additional data under
					// "Relation_Type" and "Qualification_Status".
					final String sAltPLMID = PLMConnectorServices.getPLMID(this.context, sAltPhyID, false);
					final String sAltName = PLMConnectorServices.getNameFromPLMID( this.context , sAltPLMID);	
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getEngItemAlternateTargets] sAltPLMID :: "+ sAltPLMID + ", sAltName : " + sAltName);
					// Create the reference object for the alternate
					EnoviaObject alternateTarget = EnoviaObject.newReferenceObject(iMethod.getType(), sAltPLMID, sAltName, this.config, this);
					alternateTarget.addAdditionalData("Relation_Type", sAltRelType);
					alternateTarget.addAdditionalData("Qualification_Status", sAlternateQualificationStatus);
					arrayOfAltObjs.add(alternateTarget);
				}
			}			
			
		} 
		
	    return arrayOfAltObjs;
	}
	
	// Connector calls to Alternate 
	public List<EnoviaObject> getMfgItemAlternateTargets(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws Exception {

		// iEnoviaObject is not null-checked here. The instance is resolved to its pointed
		// reference, and the alternates of that reference are read from the index with no HTTP
		// call. A missing reference ID or an empty query result gives an empty list.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getMfgItemAlternateTargets] -->");		
		List<EnoviaObject> arrayOfAltObjs = new ArrayList<EnoviaObject>(); 
		
		// get the Mfg Item Instance input 
		final String sMfgItemInstancePhysicalID = iEnoviaObject.getPhysicalID();
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getMfgItemAlternateTargets] sMfgItemInstancePhysicalID " + sMfgItemInstancePhysicalID);

		// find the tip of the instance path
		final String sMfgItemReferencePhysicalID = PPRConnectorServices.GetPointedRefPIDFromInstPID(sMfgItemInstancePhysicalID, this.context);
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getMfgItemAlternateTargets] sMfgItemReferencePhysicalID " + sMfgItemReferencePhysicalID);
		
		
		if ((sMfgItemReferencePhysicalID != null && !sMfgItemReferencePhysicalID.isEmpty()) ) {
			// Get Alternate Targets from Index DB
			final List<String> mfgItemAlternateTargetPIDs = 
					DELWKIRGNIndexQueryServicesExpand.GetAlternateTargets(sMfgItemReferencePhysicalID, this.context);
			
			if (mfgItemAlternateTargetPIDs != null && !mfgItemAlternateTargetPIDs.isEmpty()) {
				for (String sAltPID: mfgItemAlternateTargetPIDs) {
					// Each alternate physical ID becomes a reference object by PLM ID and name,
					// without the additional data the engineering version attaches.
					final String sAltPLMID = PLMConnectorServices.getPLMID(this.context, sAltPID, false);
					final String sAltName = PLMConnectorServices.getNameFromPLMID( this.context , sAltPLMID);	
					// Create the reference object for the alternate
					EnoviaObject alternateTarget = EnoviaObject.newReferenceObject(iMethod.getType(), sAltPLMID, sAltName, this.config, this);
					arrayOfAltObjs.add(alternateTarget);
				}
			}
		}
		
		return arrayOfAltObjs;
	}
	
	// Connector calls to Substitutes 
	public List<EnoviaObject> getMfgItemSubstitutesTargets(final EnoviaObject iEnoviaObject, final Method iMethod, final Object... iArguments)
			throws Exception {

		// Goes from the manufacturing item instance to its substitute link connections through
		// navigation services rather than the index. The instance is turned into an Oxid of
		// connection kind, opened as a navigation connection, and passed to the MBOM substitute
		// services; each returned connection becomes a reference object.
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getMfgItemSubstitutesTargets] -->");		
		List<EnoviaObject> arrayOfSubstituteObjs = new ArrayList<EnoviaObject>(); 
		
		// Get physical ID
		// MfgItem Instance 
		final String sMfgItemInstancePhysicalID = iEnoviaObject.getPhysicalID();
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getMfgItemSubstitutesTargets] sMfgItemInstancePhysicalID " + sMfgItemInstancePhysicalID);

		// Here the boolean passed to getPLMID is true, and the result is read with the
		// instance-specific name and type lookups; only the type feeds the Oxid, and the name is
		// only logged.
		final String sMfgItemPLMID = PLMConnectorServices.getPLMID(this.context, sMfgItemInstancePhysicalID, true );
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getMfgItemSubstitutesTargets] sMfgItemInstancePLMID: " + sMfgItemPLMID);

		final String sMfgItemInstanceName = PLMConnectorServices.getNameFromInstPLMID(this.context, sMfgItemPLMID);
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getMfgItemSubstitutesTargets] sMfgItemInstanceName: " + sMfgItemInstanceName);
		
		final String sTypeName = PLMConnectorServices.getTypeFromInstPLMID(this.context, sMfgItemPLMID);
		_log.debug("[DELWKIRGNEntityPathTypeConnector::getMfgItemSubstitutesTargets] sType: " + sTypeName);

		final Oxid mfgItemInstanceOxid = new Oxid(sMfgItemInstancePhysicalID, sTypeName, BaseKind.connection);
		
		
		if (null != mfgItemInstanceOxid) {
			_log.debug("[DELWKIRGNEntityPathTypeConnector::getMfgItemSubstitutesTargets] got oxid for MfgItem Inst ");
			final INavBusConnection mfgItemNavInstance = NavigationServicesProvider.getNavBusProvider().createNavBusConnection(this.context, mfgItemInstanceOxid);

			if (null != mfgItemNavInstance) {
				_log.debug("[DELWKIRGNEntityPathTypeConnector::getMfgItemSubstitutesTargets] got navBusConnection for MfgItem Inst ");

				// The substitute services take a list of connections; a one-element list is built
				// so the result can be looked up by this same connection object.
				List<INavBusConnection> valuesToResolve = new ArrayList<INavBusConnection>();
				valuesToResolve.add(mfgItemNavInstance);

				final IMBOMSubstitutesNavItf substitutesServices = MBOMServicesProvider.getSubstituteNavServices();
				if (substitutesServices != null) {
					final Map<?, ?> substituteNavMap = substitutesServices.getSubstituteLinkConnectionsFromMBOMInstances(this.context, valuesToResolve);
					// The map is read with the exact connection object that was sent, and its
					// value is cast to a list of navigation objects.
					final List<INavBusObject> refSubCnxs = (List<INavBusObject>) substituteNavMap.get(mfgItemNavInstance);
					
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getMfgItemSubstitutesTargets] Got list of Substitutes connections Size "+ refSubCnxs.size());
					for (INavBusObject sMfgItemSubstituteNavInst : refSubCnxs) {
						
						if (null != sMfgItemSubstituteNavInst) {
							
							// Each navigation object is cast to IOxIdentifiable to read its
							// physical ID, which is then resolved to a PLM ID and name.
							final String sRefSubstitutesCnxPhysicalID  = ((IOxIdentifiable) sMfgItemSubstituteNavInst).getOxid().getPhysicalid();
							_log.debug("[DELWKIRGNEntityPathTypeConnector::getMfgItemSubstitutesTargets] refSubCnxPhysicalID " + sRefSubstitutesCnxPhysicalID);
							final String sSubstituteTargetPLMID = PLMConnectorServices.getPLMID(this.context, sRefSubstitutesCnxPhysicalID, false );
							final String sSubstituteTargetName = PLMConnectorServices.getNameFromPLMID(this.context, sSubstituteTargetPLMID);
							_log.debug("[DELWKIRGNEntityPathTypeConnector::getMfgItemSubstitutesTargets] sSubstituteTargetPLMID " + sSubstituteTargetPLMID + ", sSubstituteTargetName " + sSubstituteTargetName );
							
							EnoviaObject refSubosCnx = EnoviaObject.newReferenceObject(iMethod.getType(), sSubstituteTargetPLMID, sSubstituteTargetName, this.config, this);
							arrayOfSubstituteObjs.add(refSubosCnx);
						}
					}	
				} else {
					// Without substitute services the result stays an empty list.
					_log.debug("[DELWKIRGNEntityPathTypeConnector::getMfgItemSubstitutesTargets] SubstituteServices null ");
				}
			}
		}
		
		return arrayOfSubstituteObjs;
	}
	
	/**
	 * No per-report state is kept beyond what initialize set, so there is nothing to release after
	 * generation.
	 */
	@Override
	public void afterReportGeneration() throws ConnectorException {
		// Nothing to do
	}

	@Override
	public String getLabel() {
		// Fixed display label; it does not depend on the session language.
		return "WKI - RGN Entity Path Type Connector";
	}
	@Override
	public Collection<PublicProperty> getPublicProperties(final RequestNfo iRequestInfo) {
		// Exposes no public properties; the empty list returned is immutable.
		return Collections.emptyList();
	}
}
