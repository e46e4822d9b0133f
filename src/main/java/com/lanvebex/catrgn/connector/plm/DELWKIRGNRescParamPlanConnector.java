/*
 * Exposes resource parameter plan rows as report objects and answers the report's attribute
 * queries about each row. fillMethodsOfType registers one navigation method on the plan type and a
 * set of attribute methods on the row type, and gives each a kind equal to its name's position in
 * METHOD_CALL_NAMES; doInvoke maps that kind back to a getter. Navigating from a plan expands its
 * GET and SET rows and sorts them by tree order. It tags each row with additional data (parent
 * ids, row type, linked resource parameter id) and stores 1-based ranks in an instance map that
 * the rank getter reads later. The other row getters read that additional data, so they expect
 * rows built by the navigation method. Most values come from index-query attributes, often JSON,
 * and numeric results pass through a rounding and unit-suffix step.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.plm.services.DELWKIRGNIndexQueryServicesExpand;
import com.lanvebex.catrgn.connector.plm.services.DELWKIRGNJSONServices;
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
import com.lanvebex.catrgn.richText.RichText;
import com.lanvebex.catrgn.richText.TextRAW;
import com.lanvebex.catrgn.richText.html.TextHTML;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import matrix.db.BusinessInterfaceList;
import matrix.db.BusinessObject;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Final connector class; its only mutable state is the session values set in initialize and the
 * rank map, which lives as long as the instance.
 */
public final class DELWKIRGNRescParamPlanConnector extends AbstractPLMConnector {
	private final XLogger _log = XLoggerFactory.getXLogger(getClass());
	/**
	 * Row PLM id to 1-based display rank, written by getRescParamPlanPlanRows and read by
	 * getRescParamPlanRowRank. Entries are never cleared here, so a later expansion of another
	 * plan adds to the map and an expansion of the same plan overwrites the earlier ranks.
	 */
	private Map<String, Integer>			_MapOfRPPRowPLMIDToRanks		= new HashMap();
	/**
	 * Substring that _IsMKSConversionNeeded looks for in an object's interface names when the JSON
	 * does not say how the value is stored.
	 */
	private static final String				_Ext_PLMCoreStreamStorage		= "PLMCoreStreamStorage";
	// Method names
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROWS 					= "GetRescParamPlanRows";
	/**
	 * These strings are only lookup keys into METHOD_CALL_NAMES; their text is not shown to the
	 * user, which uses the NLS keys passed at registration.
	 */
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROW_TXT 					= "GetRescParamPlanRowText";
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROW_TYPE 				= "GetRescParamPlanRowType";
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROW_MODE 				= "GetRescParamPlanRowMode";
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROW_POSSIBLEVALS 		= "GetRescParamPlanRowPossibleValues";
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROW_MINVALUE 			= "GetRescParamPlanRowMinValue";
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROW_ISMINVALINCL 		= "GetRescParamPlanRowIsMinValueIncluded";
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROW_CONTROLMINVALUE 	= "GetRescParamPlanRowControlMinValue";
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROW_ISCONTROLMINVALINCL = "GetRescParamPlanRowIsControlMinValueIncluded";
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROW_CONTROLMAXVALUE 		= "GetRescParamPlanRowControlMaxValue";
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROW_ISCONTROLMAXVALINCL = "GetRescParamPlanRowIsControlMaxValueIncluded";
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROW_MAXVALUE 			= "GetRescParamPlanRowMaxValue";
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROW_ISMAXVALINCL 		= "GetRescParamPlanRowIsMaxValueIncluded";
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROW_RANK 				= "GetRescParamPlanRowRank";
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROW_NAME 				= "GetRescParamPlanRowName";
	private static final String				METHOD_GET_RESC_PARAM_PLAN_ROW_DESC 				= "GetRescParamPlanRowDesc";
	/**
	 * The Min and Max methods read the range of the linked resource parameter, not the row's own
	 * target range.
	 */
	private static final String				METHOD_GET_RESC_PARAM_MIN 						= "GetRescParamMin";
	private static final String				METHOD_GET_RESC_PARAM_MAX 						= "GetRescParamMax";
	// Attribute names used for Type 'DELResourcePrmPlanAbstract'
	public static final String				ATTR_RESC_PARAM_PLAN_ROW_RICHTEXT 			= "RescParamPlanRowRichText";
	/**
	 * Besides selecting a branch in the attribute helpers, this name and
	 * ATTR_RESC_PARAM_PLAN_ROW_UNIT are keys under which the row's resolved type and unit are
	 * cached in its additional data.
	 */
	public static final String				ATTR_RESC_PARAM_PLAN_ROW_TYPE 				= "RescParamPlanRowType";
	public static final String				ATTR_RESC_PARAM_PLAN_ROW_UNIT 				= "RescParamPlanRowUnit";
	public static final String				ATTR_RESC_PARAM_PLAN_ROW_FORMAT 				= "RescParamPlanRowFormat";
	/**
	 * Requesting this key makes _getRescParamPlanRowAttrValue return the same JSON attribute as
	 * the type and unit keys; callers read a different child of it.
	 */
	public static final String				ATTR_RESC_PARAM_PLAN_ROW_MKSSTORAGE_VALUE 	= "RescParamPlanRowMKSStorageValue";
	/**
	 * Selects the multi-valued path in _getRescParamPlanRowExtnAttrMultValues, whose results are
	 * joined with semicolons.
	 */
	public static final String				ATTR_RESC_PARAM_PLAN_ROW_VALUES 				= "RescParamPlanRowPossibleValues";
	public static final String				ATTR_RESC_PARAM_PLAN_ROW_MINVALUE 			= "RescParamPlanRowMinValue";
	public static final String				ATTR_RESC_PARAM_PLAN_ROW_ISMININCL 			= "RescParamPlanRowIsMinIncluded";
	public static final String				ATTR_RESC_PARAM_PLAN_ROW_CONTROLMINVALUE 		= "RescParamPlanRowControlMinValue";
	public static final String				ATTR_RESC_PARAM_PLAN_ROW_ISCONTROLMININCL 	= "RescParamPlanRowIsControlMinIncluded";
	public static final String				ATTR_RESC_PARAM_PLAN_ROW_CONTROLMAXVALUE 		= "RescParamPlanRowControlMaxValue";
	public static final String				ATTR_RESC_PARAM_PLAN_ROW_ISCONTROLMAXINCL 	= "RescParamPlanRowIsControlMaxIncluded";
	public static final String				ATTR_RESC_PARAM_PLAN_ROW_MAXVALUE 			= "RescParamPlanRowMaxValue";
	public static final String				ATTR_RESC_PARAM_PLAN_ROW_ISMAXINCL 			= "RescParamPlanRowIsMaxIncluded";
	/**
	 * Selects the single stored value of a Real row in _getRescParamPlanRowExtnAttrValue.
	 */
	public static final String				ATTR_RESC_PARAM_PLAN_ROW_VALUE 				= "RescParamPlanRowValue";
	// Value types of a row of Type 'DELResourcePrmPlanAbstract'
	public static final String				TYPE_RESC_PARAM_PLAN_ROW_INT 					= "Integer";
	public static final String				TYPE_RESC_PARAM_PLAN_ROW_TEXT 				= "Text";
	// Method names; the index of a name in this list is the method kind
	private static final List<String>		METHOD_CALL_NAMES 							= Arrays.<String>asList(
		METHOD_GET_RESC_PARAM_PLAN_ROWS,
		METHOD_GET_RESC_PARAM_PLAN_ROW_TXT,
		METHOD_GET_RESC_PARAM_PLAN_ROW_TYPE,
		METHOD_GET_RESC_PARAM_PLAN_ROW_MODE,
		METHOD_GET_RESC_PARAM_PLAN_ROW_POSSIBLEVALS,
		METHOD_GET_RESC_PARAM_PLAN_ROW_MINVALUE,
		METHOD_GET_RESC_PARAM_PLAN_ROW_ISMINVALINCL,
		METHOD_GET_RESC_PARAM_PLAN_ROW_CONTROLMINVALUE,
		METHOD_GET_RESC_PARAM_PLAN_ROW_ISCONTROLMINVALINCL,
		METHOD_GET_RESC_PARAM_PLAN_ROW_CONTROLMAXVALUE,
		METHOD_GET_RESC_PARAM_PLAN_ROW_ISCONTROLMAXVALINCL,
		METHOD_GET_RESC_PARAM_PLAN_ROW_MAXVALUE,
		METHOD_GET_RESC_PARAM_PLAN_ROW_ISMAXVALINCL,
		METHOD_GET_RESC_PARAM_PLAN_ROW_RANK,
		METHOD_GET_RESC_PARAM_PLAN_ROW_NAME,
		METHOD_GET_RESC_PARAM_PLAN_ROW_DESC,
		METHOD_GET_RESC_PARAM_MIN,
		METHOD_GET_RESC_PARAM_MAX
	);
	/**
	 * Looks up a localized label for the current session language with an empty default, so it
	 * gives usable text only after initialize has set sessionLanguage.
	 */
	private I18nString _GetNLSValue(String aNLSStringKey){
		return PPRConnectorServices.GetNLSValue(this.context,this.sessionLanguage, aNLSStringKey, "");
	}
	/**
	 * Declares no types; the two types handled here are matched by simple name in
	 * fillMethodsOfType.
	 */
	@Override
	public void fillTypes(RequestNfo reqInfo, TypeStructure typeStructure) throws ConnectorException{
		// Nothing to be done here. It is just to tell types capabilities
	}
	/**
	 * The two name checks are separate ifs and compare case-insensitively, so a type whose simple
	 * name matches neither gets no methods from this connector.
	 */
	@Override
	public void fillMethodsOfType(RequestNfo reqInfo, Type type) throws ConnectorException
	{
		if (type.getSimpleName().equalsIgnoreCase("DELResourceParameterPlanReference")) {
			_log.debug("DELWKIRGNRescParamPlanConnector::fillMethodsOfType - Adding methods for "+type.getSimpleName());
			addMethodsForTypeVPLMtypDELResourceParameterPlanReference(type);
		}
		if (type.getSimpleName().equalsIgnoreCase("DELResourcePrmPlanAbstract")) {
			_log.debug("DELWKIRGNRescParamPlanConnector::fillMethodsOfType - Adding methods for "+type.getSimpleName());
			addMethodsForTypeVPLMtypDELResourcePrmPlanAbstract(type);
		}
	}
	// Need values from session
	protected String sessionLanguage    ;
	/**
	 * Connector configuration taken from the request; it resolves type names such as
	 * DELResourcePrmPlanAbstract when methods are registered and row objects are created.
	 */
	protected ConnectorConfigurationItf config                  ;
	/**
	 * Must run before any registration or invocation, because the label lookups and type lookups
	 * read the fields set here.
	 */
	@Override
	public void initialize(RequestNfo reqInfo)  {
		try {
			super.initialize(reqInfo);
		} catch (ConnectorException e) {
			// The signature allows no checked exception, so a failure of the parent initialization
			// is wrapped in a RuntimeException that keeps the cause.
			throw new RuntimeException(e.getMessage(), e);
		}
		sessionLanguage = reqInfo.getLanguage();
		config = reqInfo.getProperty(ConnectorConfigurationItf.class);
		// Only checked when the JVM runs with assertions enabled; otherwise a missing
		// configuration surfaces later at the first getTypeNamed call.
		assert(config!=null);
	}
	/**
	 * Adds the navigation method that lists a plan's rows; its kind is 0, the index of
	 * GetRescParamPlanRows, and its result type is the row type DELResourcePrmPlanAbstract.
	 */
	public void addMethodsForTypeVPLMtypDELResourceParameterPlanReference(Type aTargetType) throws ConnectorException
	{
		DataModelFactory.newMethod(aTargetType, "GetResParamPlanRowsMethod"
				, _GetNLSValue("GetResParamPlanRowsMethodNLS")
				, _GetNLSValue("GetResParamPlanRowsMethodNLS_Desc")
				, I18nUtil.STR_NAVIGATION_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROWS)
				, 2
				, config.getTypeNamed("DELResourcePrmPlanAbstract",this) // Target Type
				, this          // Connector implementation
				);
	}
	/**
	 * Adds every row attribute method; each kind comes from getMethodIndex, so registration and
	 * doInvoke agree even if METHOD_CALL_NAMES is reordered, as long as every name stays in the
	 * list.
	 */
	public void addMethodsForTypeVPLMtypDELResourcePrmPlanAbstract(Type aTargetType) throws ConnectorException
	{
		// ATTR_RESC_PARAM_PLAN_ROW_RICHTEXT
		DataModelFactory.newMethod(aTargetType, "GetRescParamPlanRowTextMethod"
				, _GetNLSValue("GetRescParamPlanRowTextMethodNLS")
				, _GetNLSValue("GetRescParamPlanRowTextMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_TXT)
				, 0
				, Util.STANDARD_RICHTEXT // Target Type
				, this          // Connector implementation
				);
		// ATTR_RESC_PARAM_PLAN_ROW_TYPE
		DataModelFactory.newMethod(aTargetType, "GetRescParamPlanRowTypeMethod"
				, _GetNLSValue("GetRescParamPlanRowTypeMethodNLS")
				, _GetNLSValue("GetRescParamPlanRowTypeMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_TYPE)
				, 0
				, Util.STANDARD_STRING // Target Type
				, this          // Connector implementation
				);
		// Mode is computed from the row type recorded during navigation, not read from a stored
		// attribute.
		DataModelFactory.newMethod(aTargetType, "GetResParamPlanRowModeMethod"
				, _GetNLSValue("GetRescParamPlanRowModeMethodNLS")
				, _GetNLSValue("GetRescParamPlanRowModeMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_MODE)
				, 0
				, Util.STANDARD_STRING // Target Type
				, this          // Connector implementation
				);
		// For Real rows this gives one rounded value with its unit; for Integer and Text rows it
		// gives the possible values joined with semicolons.
		DataModelFactory.newMethod(aTargetType, "GetRescParamPlanRowPossibleValuesMethod"
				, _GetNLSValue("GetRescParamPlanRowPossibleValuesMethodNLS")
				, _GetNLSValue("GetRescParamPlanRowPossibleValuesMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_POSSIBLEVALS)
				, 0
				, Util.STANDARD_STRING // Target Type
				, this          // Connector implementation
				);
		DataModelFactory.newMethod(aTargetType, "GetRescParamPlanRowMinValueMethod"
				, _GetNLSValue("GetRescParamPlanRowMinValueMethodNLS")
				, _GetNLSValue("GetRescParamPlanRowMinValueMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_MINVALUE)
				, 0
				, Util.STANDARD_STRING // Target Type
				, this          // Connector implementation
				);
		// Returns "true", "false" or an empty string as text, not a boolean result type.
		DataModelFactory.newMethod(aTargetType, "GetRescParamPlanRowIsMinIncludedMethod"
				, _GetNLSValue("GetRescParamPlanRowIsMinIncludedMethodNLS")
				, _GetNLSValue("GetRescParamPlanRowIsMinIncludedMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_ISMINVALINCL)
				, 0
				, Util.STANDARD_STRING // Target Type
				, this          // Connector implementation
				);
		DataModelFactory.newMethod(aTargetType, "GetRescParamPlanRowControlMinValueMethod"
				, _GetNLSValue("GetRescParamPlanRowControlMinValueMethodNLS")
				, _GetNLSValue("GetRescParamPlanRowControlMinValueMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_CONTROLMINVALUE)
				, 0
				, Util.STANDARD_STRING // Target Type
				, this          // Connector implementation
				);
		DataModelFactory.newMethod(aTargetType, "GetRescParamPlanRowIsControlMinIncludedMethod"
				, _GetNLSValue("GetRescParamPlanRowIsControlMinIncludedMethodNLS")
				, _GetNLSValue("GetRescParamPlanRowIsControlMinIncludedMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_ISCONTROLMINVALINCL)
				, 0
				, Util.STANDARD_STRING // Target Type
				, this          // Connector implementation
				);
		DataModelFactory.newMethod(aTargetType, "GetRescParamPlanRowControlMaxValueMethod"
				, _GetNLSValue("GetRescParamPlanRowControlMaxValueMethodNLS")
				, _GetNLSValue("GetRescParamPlanRowControlMaxValueMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_CONTROLMAXVALUE)
				, 0
				, Util.STANDARD_STRING // Target Type
				, this          // Connector implementation
				);
		DataModelFactory.newMethod(aTargetType, "GetRescParamPlanRowIsControlMaxIncludedMethod"
				, _GetNLSValue("GetRescParamPlanRowIsControlMaxIncludedMethodNLS")
				, _GetNLSValue("GetRescParamPlanRowIsControlMaxIncludedMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_ISCONTROLMAXVALINCL)
				, 0
				, Util.STANDARD_STRING // Target Type
				, this          // Connector implementation
				);
		DataModelFactory.newMethod(aTargetType, "GetRescParamPlanRowMaxValueMethod"
				, _GetNLSValue("GetRescParamPlanRowMaxValueMethodNLS")
				, _GetNLSValue("GetRescParamPlanRowMaxValueMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_MAXVALUE)
				, 0
				, Util.STANDARD_STRING // Target Type
				, this          // Connector implementation
				);
		DataModelFactory.newMethod(aTargetType, "GetRescParamPlanRowIsMaxIncludedMethod"
				, _GetNLSValue("GetRescParamPlanRowIsMaxIncludedMethodNLS")
				, _GetNLSValue("GetRescParamPlanRowIsMaxIncludedMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_ISMAXVALINCL)
				, 0
				, Util.STANDARD_STRING // Target Type
				, this          // Connector implementation
				);
		// Declared with an integer result, matching the Integer returned by
		// getRescParamPlanRowRank; -1 means the row has no cached rank.
		DataModelFactory.newMethod(aTargetType, "GetRescParamPlanRowRankMethod"
				, _GetNLSValue("GetRescParamPlanRowRankMethodNLS")
				, _GetNLSValue("GetRescParamPlanRowRankMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_RANK)
				, 0
				, Util.STANDARD_INTEGER // Target Type
				, this          // Connector implementation
				);
		DataModelFactory.newMethod(aTargetType, "GetRescParamPlanRowNameMethod"
				, _GetNLSValue("GetRescParamPlanRowNameMethodNLS")
				, _GetNLSValue("GetRescParamPlanRowNameMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_NAME)
				, 0
				, Util.STANDARD_STRING // Target Type
				, this          // Connector implementation
				);
		DataModelFactory.newMethod(aTargetType, "GetRescParamPlanRowDescMethod"
				, _GetNLSValue("GetRescParamPlanRowDescMethodNLS")
				, _GetNLSValue("GetRescParamPlanRowDescMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_DESC)
				, 0
				, Util.STANDARD_STRING // Target Type
				, this          // Connector implementation
				);
		// Min and Max give the linked resource parameter's range limits, rounded and suffixed with
		// the unit name.
		DataModelFactory.newMethod(aTargetType, "GetRescParamMinMethod"
				, _GetNLSValue("GetRescParamMinMethodNLS")
				, _GetNLSValue("GetRescParamMinMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_MIN)
				, 0
				, Util.STANDARD_STRING // Target Type
				, this          // Connector implementation
				);
		DataModelFactory.newMethod(aTargetType, "GetRescParamMaxMethod"
				, _GetNLSValue("GetRescParamMaxMethodNLS")
				, _GetNLSValue("GetRescParamMaxMethodNLS_Desc")
				, I18nUtil.STR_ATTRIBUTE_CATEGORY
				, getMethodIndex(METHOD_GET_RESC_PARAM_MAX)
				, 0
				, Util.STANDARD_STRING // Target Type
				, this          // Connector implementation
				);
	}
	/**
	 * Dispatches on the kind stored in the Method, comparing it with each name's index in turn;
	 * every comparison repeats the list lookup. Any exception, the unknown-kind one included, is
	 * caught below and replaced by a generic failure naming the method, and its stack trace goes
	 * to standard error.
	 */
	@Override
	public Object doInvoke(EnoviaObject source, Method method, Object... args) throws ConnectorException {
		try {
			int methodIndex = method.getKind();
			_log.debug("[DELWKIRGNRescParamPlanConnector::doInvoke] methodIndex: "+methodIndex);
			if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROWS)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanPlanRows(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_TXT)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanRowText(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_TYPE)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanRowType(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_MODE)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanRowMode(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_POSSIBLEVALS)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanRowPossibleValues(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_MINVALUE)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanRowMinValue(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_ISMINVALINCL)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanRowIsMinValueIncluded(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_CONTROLMINVALUE)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanRowControlMinValue(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_ISCONTROLMINVALINCL)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanRowIsControlMinValueIncluded(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_CONTROLMAXVALUE)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanRowControlMaxValue(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_ISCONTROLMAXVALINCL)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanRowIsControlMaxValueIncluded(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_MAXVALUE)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanRowMaxValue(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_ISMAXVALINCL)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanRowIsMaxValueIncluded(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_RANK)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanRowRank(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_NAME)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanRowName(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_PLAN_ROW_DESC)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamPlanRowDesc(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_MIN)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamMin(source, method, args);
			} else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_MAX)) {
				return DELWKIRGNRescParamPlanConnector.this.getRescParamMax(source, method, args);
			} else {
				// This exception is itself caught by the surrounding catch, so callers see the
				// "Failed to invoke" message instead of this one.
				throw new ConnectorException("[DELWKIRGNRescParamPlanConnector::doInvoke] Unknown Method Kind: "+method.toString());
			}
		}catch(Exception e) {
			_log.debug("[DELWKIRGNRescParamPlanConnector::doInvoke] Error invoking method");
			e.printStackTrace();
			 throw new ConnectorException("[DELWKIRGNRescParamPlanConnector::doInvoke] Failed to invoke: "+method.toString());
		}

	}
	/**
	 * Returns the position of a name in METHOD_CALL_NAMES, for example 13 for
	 * GetRescParamPlanRowRank; a name missing from the list raises ConnectorException rather than
	 * returning -1.
	 */
	private int getMethodIndex(String iMethodName) throws ConnectorException {
		_log.debug("[DELWKIRGNRescParamPlanConnector::getMethodIndex] iMethodName - "+iMethodName);
		int index = METHOD_CALL_NAMES.indexOf(iMethodName);
		if (index < 0) {
			throw new ConnectorException(String.format("No such method %s in connector %s", iMethodName, getClass().getName()));
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::getMethodIndex] index - "+index);
		return index;
	}
	// ========================================================
	// Connector specific code
	// ========================================================
	public List<EnoviaObject> getRescParamPlanPlanRows(EnoviaObject source, Method method, Object... arguments) throws Exception {
		// Builds the plan's row objects in tree order: expands the plan to its GET and SET rows,
		// skips the plan itself, sorts by the numeric tree-order attribute and ranks the rows from
		// 1. Each row carries additional data that the row getters depend on. An empty or null
		// expansion result yields an empty list.
		List<EnoviaObject> retVal_1 				= new ArrayList<EnoviaObject>();
		String sRescParamPlanID = source.getPhysicalID();
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] sRPPPhysicalID "+sRescParamPlanID);
		// Attributes requested from the expansion; the loop below also reads a "resourceid" entry
		// for each result, which the expansion service supplies.
		final List<String> lsAttributes   = new ArrayList<String>();
		lsAttributes.add("physicalid");
		lsAttributes.add("type");
		lsAttributes.add("label");
		lsAttributes.add("bo.PLMConnection.V_CnxTreeOrder");
		lsAttributes.add("bo.dellmilinkonrsc.v_linkonrsc");
		
		// Only these two row types are expanded; getRescParamPlanRowMode later turns them into GET
		// and SET.
		final List<String> lsTypeNames   = new ArrayList<String>();
		lsTypeNames.add("DELResourcePrmPlanGET");
		lsTypeNames.add("DELResourcePrmPlanSET");
		
		List<Map<String,List<String>>> listAttribValsMap = DELWKIRGNIndexQueryServicesExpand.LaunchAttributesExpand(sRescParamPlanID, lsAttributes, lsTypeNames, context);
		if ((listAttribValsMap != null) && !listAttribValsMap.isEmpty()) {
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] listAttribValsMap is not null");
			// The sorted set orders rows by numeric tree order, for example 1.5, 3, 10 rather than
			// the string order 1.5, 10, 3. Rows sharing a tree order share one key: the set keeps
			// one entry and the map keeps the row put last, so only that row is returned.
			SortedSet<BigDecimal> myBigDecimalSortedSet = new TreeSet<BigDecimal>();
			Map<BigDecimal, EnoviaObject> mapSortedPIDs = new HashMap<BigDecimal, EnoviaObject>();
			for (Map<String,List<String>> MapAttributeNameAndValueList : listAttribValsMap) {
				if ((MapAttributeNameAndValueList != null) && !MapAttributeNameAndValueList.isEmpty()) {
					List<String> listCurPhyIDs = MapAttributeNameAndValueList.get("resourceid");
					if ((listCurPhyIDs != null) && !listCurPhyIDs.isEmpty()) {
						// Only the first id of each result is used.
						String sCurPhyID = listCurPhyIDs.get(0);
						_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] sCurPhyID "+sCurPhyID);
						// The expansion result includes the plan itself, which must not become a
						// row.
						if (!sCurPhyID.equals(sRescParamPlanID)){
							List<String> listType = MapAttributeNameAndValueList.get("type");
							String sType = "";
							if ((listType != null) && !listType.isEmpty())
								sType = listType.get(0);
							 _log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] type "+sType);
							String sLinkOnResc = "";
							List<String> listLinkOnRescs = MapAttributeNameAndValueList.get("bo.dellmilinkonrsc.v_linkonrsc");
							if ((listLinkOnRescs != null) && !listLinkOnRescs.isEmpty())
								sLinkOnResc = listLinkOnRescs.get(0);
							 _log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] sLinkOnResc "+sLinkOnResc);
							String sCnxTreeOrder = "";
							List<String> listCnxTreeOrder = MapAttributeNameAndValueList.get("bo.PLMConnection.V_CnxTreeOrder");
							if ((listCnxTreeOrder != null) && !listCnxTreeOrder.isEmpty())
								sCnxTreeOrder = listCnxTreeOrder.get(0);
							_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] sCnxTreeOrder "+sCnxTreeOrder);
							// Rows without a tree order are left out; a non-numeric tree order
							// makes the BigDecimal constructor throw NumberFormatException, which
							// ends the whole navigation through doInvoke.
							if ((sCnxTreeOrder != null) && !sCnxTreeOrder.isEmpty()) {
								if (sCurPhyID != null && !sCurPhyID.isEmpty()) {
									BigDecimal bgSortOrder = new BigDecimal(sCnxTreeOrder);
									_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] Inserting bgSortOrder " + bgSortOrder);
									myBigDecimalSortedSet.add(bgSortOrder);
									// create EnoviaObject from PhysicalId and add custom attribute
									String rppRowPLMID = PLMConnectorServices.getPLMID(this.context, sCurPhyID,false);
									String rppRowName  = PLMConnectorServices.getNameFromPLMID(this.context,rppRowPLMID);
									_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] rppRowPLMID "+rppRowPLMID);
									_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] rppRowName "+rppRowName);
									Type targetType = config.getTypeNamed("DELResourcePrmPlanAbstract", DELWKIRGNRescParamPlanConnector.this);
									EnoviaObject aObject = EnoviaObject.newObject(targetType, rppRowPLMID, rppRowName, config, DELWKIRGNRescParamPlanConnector.this);
									// ParentPID lets _getLinkedRescParamPID find the plan's
									// header; RowType drives the GET/SET logic of the row getters.
									aObject.addAdditionalData("ParentPID", sRescParamPlanID,new String[] {});
									aObject.addAdditionalData("ParentEObj", source,new String[] {});
									aObject.addAdditionalData("RowType", sType,new String[] {});
									// Resolves the resource parameter that this row points to;
									// this runs several more expansions for each row, and an empty
									// link yields an empty id.
									String sLinkedRescParamPID = _getLinkedRescParamPID(source, aObject, sLinkOnResc);
									_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] sLinkedRescParamPID "+sLinkedRescParamPID);
									aObject.addAdditionalData("LinkedRescParamPID", sLinkedRescParamPID,new String[] {});
									mapSortedPIDs.put(bgSortOrder,aObject);
								}
							}
						}
					}
				}
			}
			int numOfChildren = myBigDecimalSortedSet.size();
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] LaunchAttributesExpand returned children - " + numOfChildren);
			// Ranks follow ascending tree order: orders 3, 1.5 and 10 get ranks 2, 1 and 3.
			Integer n = 1;
			for (BigDecimal sCurSortOrder : myBigDecimalSortedSet) {
				_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] sCurSortOrder " + sCurSortOrder);
				EnoviaObject ThisEO = mapSortedPIDs.get(sCurSortOrder);
				String sRowPID = ThisEO.getPhysicalID();
				_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] sRowPID "+sRowPID);
				// The PLM id is recomputed from the object's physical id so the map key matches
				// the one getRescParamPlanRowRank computes the same way.
				String rppRowPLMID = PLMConnectorServices.getPLMID(this.context, sRowPID,false);
				_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] rppRowPLMID "+rppRowPLMID);
				// Removing before putting has the same effect as a plain put, which replaces any
				// rank from an earlier expansion.
				if (_MapOfRPPRowPLMIDToRanks.containsKey(rppRowPLMID))
				{
					_MapOfRPPRowPLMIDToRanks.remove(rppRowPLMID);
					_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] removed entry from cache map for current RPP Row "+rppRowPLMID);
				}
				_MapOfRPPRowPLMIDToRanks.put(rppRowPLMID, n);
				_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] added entry in cache map for current RPP Row with Rank "+n);
				retVal_1.add(ThisEO);
				n++;
			}
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanPlanRows] <--");
		return retVal_1;
	}
	//
	public RichText getRescParamPlanRowText(EnoviaObject source, Method method, Object... arguments) throws UnsupportedEncodingException, ConnectorException, Exception {
		// Reads the row's rich text attribute through the expansion cache; a non-null value is
		// returned as HTML, a null one as raw text.
		String opPhysicalID = source.getPhysicalID();
		String attribute = "bo.DELResourcePrmPlanAbstract.V_PSRichText";
		String richText = DELWKIRGNIndexQueryServicesExpand.GetAttributeValueIfNotCached(source, opPhysicalID, attribute, this.context);
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowText] richText: "+richText);
		if (richText != null) {
			return new TextHTML(richText);
		} else {
			return new TextRAW(richText);
		}
	}
	//
	public String getRescParamPlanRowType(EnoviaObject source, Method method, Object... arguments) throws ConnectorException, Exception{
		// Builds a display label for the row's value type from the JSON attribute. Integer and
		// Text are returned as is. For any other type with a magnitude, the label is the localized
		// dimension name, or the magnitude itself when the lookup result contains "emxFramework.",
		// followed by the unit's localized name in parentheses when the unit is found with a
		// symbol. For magnitude Length with no translation and a unit named mm, the label is
		// "Length (mm)".
		String opPhysicalID = source.getPhysicalID();
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowType] --> opPhysicalID: "+opPhysicalID);
	    String currentValue = "";
	    String sAttrJSONVal = "";
	    String attribute = "bo.DELResourcePrmPlanAbstract.V_PSTypeMagnitudeUnitOrFormat";
	    sAttrJSONVal = DELWKIRGNIndexQueryServicesExpand.GetAttributeValueIfNotCached(source, opPhysicalID, attribute, this.context);
	    _log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowType] sAttribVal: "+sAttrJSONVal);
	       // An empty attribute leaves the label empty.
	       if (!sAttrJSONVal.isEmpty()) {
	            String sMagnitudeName = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sAttrJSONVal, "TypeMagnitudeUnitFormat", "Magnitude");
	             String sUnitVal = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sAttrJSONVal, "TypeMagnitudeUnitFormat", "Unit");
	             String sTypeVal = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sAttrJSONVal, "TypeMagnitudeUnitFormat", "Type");
	             _log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowType] sMagnitudeName: "+sMagnitudeName+", sUnitVal: "+sUnitVal+", sTypeVal: "+sTypeVal);
	              if (sTypeVal.equals(TYPE_RESC_PARAM_PLAN_ROW_INT)) {
	                  currentValue = TYPE_RESC_PARAM_PLAN_ROW_INT;
	              } else if (sTypeVal.equals(TYPE_RESC_PARAM_PLAN_ROW_TEXT)) {
	                  currentValue = TYPE_RESC_PARAM_PLAN_ROW_TEXT;
	              } else {
	                      if (!sMagnitudeName.isEmpty()) {
	                          // The dictionary is fetched here but used only for the unit lookup
	                          // below.
	                          IKweDictionary oKweDictionary = KweInterfacesServices.getKweDictionary();
	                          // The dimension key is the magnitude name with the DSDim_ prefix,
	                          // looked up in the Dimension resource group with the context's
	                          // locale language.
	                          String sDimName     = "DSDim_" + sMagnitudeName;
	                          String sDimNLSName  = EnoviaResourceBundle.getMXI18NString(this.context, sDimName, "", this.context.getLocale().getLanguage(), "Dimension");
	                          // A result that still contains the framework key prefix is taken to
	                          // mean that no translation exists, so the raw magnitude name is
	                          // shown instead.
	                          if (sDimNLSName.contains("emxFramework.")) {
	                              currentValue = sMagnitudeName; 
	                          } else {
	                        	  currentValue = sDimNLSName;
	                          }
	                         _log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowType] sMagnitudeName "+sMagnitudeName);
	                         _log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowType] Mag NLS Name:     "+currentValue);
	                          if (!sUnitVal.isEmpty()) {
	                              String sUnitSymbol = "";
	                              String sUnitName   = "";
	                              String sUnitNLSName = "";
	                              IKweUnit oKweUnit = oKweDictionary.findUnit(this.context, sUnitVal);
	                              // When the unit is not in the dictionary, the symbol stays empty
	                              // and nothing is appended.
	                              if (oKweUnit != null) {
	                                  sUnitSymbol = oKweUnit.getSymbol();
	                                  sUnitName = oKweUnit.getName();
	                                  sUnitNLSName = oKweUnit.getNLSName(this.context);
	                              }
	                                  _log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowType] sUnitSymbol: "+sUnitSymbol+", sUnitName: "+sUnitName+", sUnitNLSName: "+sUnitNLSName);
	                                  // The test is on the symbol, but the text appended is the
	                                  // localized unit name.
	                                  if (!sUnitSymbol.isEmpty()) {    
	                                      currentValue = currentValue+" ("+sUnitNLSName+")";
	                              }
	                          }
	                  }
	              }
	           }
	           _log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowType] <-- sType: "+currentValue);
		return currentValue;
	}
	//
	public String getRescParamPlanRowMode(EnoviaObject source, Method method, Object... arguments) throws ConnectorException, Exception {
		// Reads the row type that getRescParamPlanRowMode expects getRescParamPlanPlanRows to have
		// stored; DELResourcePrmPlanGET gives "GET", DELResourcePrmPlanSET gives "SET", any other
		// type gives an empty string.
		String sParamType = (String)source.getAdditionalData("RowType");
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowMode] --> sParamType: "+sParamType);
		String currentValue = "";
		if (sParamType.equalsIgnoreCase("DELResourcePrmPlanGET")) {
			currentValue = "GET";
		} else if (sParamType.equalsIgnoreCase("DELResourcePrmPlanSET")) {
			currentValue = "SET";
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowMode] <-- sMode: "+currentValue);
		return currentValue;
	}
	//
	public String getRescParamPlanRowPossibleValues(EnoviaObject source, Method method, Object... arguments) throws ConnectorException, Exception{
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowPossibleValues] --> ");
		// The work is done in _getRescParamPlanRowPossibleValues; this wrapper only logs around
		// it.
		String sPossibleValues = _getRescParamPlanRowPossibleValues(source);
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowPossibleValues] <-- sPossibleValues "+sPossibleValues);
		return sPossibleValues;
	}
	//
		public String getRescParamPlanRowMinValue(EnoviaObject source, Method method, Object... arguments) throws ConnectorException, Exception{
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowMinValue] --> ");
			// Delegates to _getRescParamPlanRowMinValue, which handles the SET-row fallback to the
			// linked parameter.
			String sPossibleValues = _getRescParamPlanRowMinValue(source);
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowMinValue] <-- sMinVal "+sPossibleValues);
			return sPossibleValues;
		}
	//
		public String getRescParamPlanRowIsMinValueIncluded(EnoviaObject source, Method method, Object... arguments) throws ConnectorException,
		Exception {
	// For Real rows only, returns whether the lower limit is inclusive. It first reads the Min
	// flag of the row's own target range; when that is empty on a SET row, it uses the minLimit of
	// the linked resource parameter's RangeLimits. "Excluded" gives "false", "Included" or
	// "Include" gives "true", and anything else, including an unset limit, gives an empty string.
	// Non-Real rows also give an empty string.
	_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsMinValueIncluded] --> ");
	String currentValue = "";
	String sType = _getRescParamPlanRowType(source);
	_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsMinValueIncluded] sType " + sType);
	if (sType.equals("Real")) {
		String sResult = "";
		String sRangeLimit = "";
		String sRowType = (String) source.getAdditionalData("RowType");
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsMinValueIncluded] sRowType " + sRowType);
		// For an inclusion key the helper returns the flag text from the JSON directly, without
		// reading or rounding any value.
		sRangeLimit = _getRescParamPlanRowExtnAttrValue(source, sType, ATTR_RESC_PARAM_PLAN_ROW_ISMININCL);
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsMinValueIncluded] sRangeLimit " + sRangeLimit);
		if (((sRangeLimit == null) || (sRangeLimit != null && sRangeLimit.isEmpty()))
				&& sRowType.equalsIgnoreCase("DELResourcePrmPlanSET")) {
			String sLinkedParamPID = (String) source.getAdditionalData("LinkedRescParamPID");
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsMinValueIncluded] sLinkedParamPID "
					+ sLinkedParamPID);
			// An empty linked id means no linked parameter was found during navigation, so no
			// fallback is possible.
			if (!sLinkedParamPID.isEmpty()) {
				String sAttrJSONVal = "";
				String sRetVal = "";
				final String sObjMetricTypAttr = "bo.DELResourcePrmAbstract.V_PSTypeMagnitudeUnitOrFormat";
				// The linked parameter's type JSON also carries its RangeLimits section.
				sRetVal = DELWKIRGNIndexQueryServicesExpand.GetAttributeValueIfNotCached(source, sLinkedParamPID, sObjMetricTypAttr, this.context);
				_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsMinValueIncluded] sRetVal " + sRetVal);
				if (!sRetVal.isEmpty()) {
					sAttrJSONVal = sRetVal;
					sRangeLimit = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sAttrJSONVal, "RangeLimits", "minLimit");
					_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsMinValueIncluded] sRangeLimit " + sRangeLimit);
				}
			}
		}
		// Only these exact, case-sensitive spellings are recognised.
		if (sRangeLimit.equals("Excluded")) {
			sResult = "false";
		} else if (sRangeLimit.equals("Included") || sRangeLimit.equals("Include")) {
			sResult = "true";
		}
		currentValue = sResult;
	}
	_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsMinValueIncluded] <-- sIsMinIncluded " + currentValue);
	return currentValue;
}
	//
		public String getRescParamPlanRowControlMinValue(EnoviaObject source, Method method, Object... arguments) throws ConnectorException, Exception{
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowControlMinValue] --> ");
			String sPossibleValues = _getRescParamPlanRowControlMinValue(source);
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowControlMinValue] <-- sControlMinVal "+sPossibleValues);
			return sPossibleValues;
		}
	//
		public String getRescParamPlanRowIsControlMinValueIncluded(EnoviaObject source, Method method, Object... arguments) throws ConnectorException, Exception {
			// Same mapping as the minimum flag but for the control limits; unlike the range flags
			// there is no fallback to the linked parameter, so an unset control limit always
			// yields an empty string.
			String currentValue = "";
			String sType = _getRescParamPlanRowType(source);
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsControlMinValueIncluded] --> sType "+sType);
			if (sType.equals("Real")) {
				String sResult = "";
				String sRangeLimit = "";
				String sRowType = (String) source.getAdditionalData("RowType");
				_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsControlMinValueIncluded] sRowType " + sRowType);
				// Reads the minCL child of the row's ControlLimits JSON.
				sRangeLimit = _getRescParamPlanRowControlExtnAttrValue(source, sType, ATTR_RESC_PARAM_PLAN_ROW_ISCONTROLMININCL);
				_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsControlMinValueIncluded] sRangeLimit " + sRangeLimit);
				if (sRangeLimit.equals("Excluded")) {
					sResult = "false";
				} else if (sRangeLimit.equals("Included") || sRangeLimit.equals("Include")) {
					sResult = "true";
				}
				currentValue = sResult;
			}
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsControlMinValueIncluded] <-- sIsControlMinIncluded "+currentValue);
			return currentValue;
		}
	//
		public String getRescParamPlanRowControlMaxValue(EnoviaObject source, Method method, Object... arguments) throws ConnectorException, Exception{
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowControlMaxValue] --> ");
			// Delegates to _getRescParamPlanRowControlMaxValue, which returns an empty string for
			// rows that are not Real.
			String sPossibleValues = _getRescParamPlanRowControlMaxValue(source);
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowControlMaxValue] <-- sControlMaxVal "+sPossibleValues);
			return sPossibleValues;
		}
	//
		public String getRescParamPlanRowIsControlMaxValueIncluded(EnoviaObject source, Method method, Object... arguments) throws ConnectorException, Exception{
			// Mirrors getRescParamPlanRowIsControlMinValueIncluded using the maxCL child.
			String currentValue = "";
			String sType = _getRescParamPlanRowType(source);
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsControlMaxValueIncluded] --> sType "+sType);
			if (sType.equals("Real")) {
				String sResult = "";
				String sControlRangeLimit = "";
				String sRowType = (String)source.getAdditionalData("RowType");
				_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsControlMaxValueIncluded] sRowType "+sRowType);
				sControlRangeLimit = _getRescParamPlanRowControlExtnAttrValue(source, sType, ATTR_RESC_PARAM_PLAN_ROW_ISCONTROLMAXINCL);
				_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsControlMaxValueIncluded] sControlRangeLimit " + sControlRangeLimit);
				if (sControlRangeLimit.equals("Excluded")) {
					sResult = "false";
				} else if (sControlRangeLimit.equals("Included") || sControlRangeLimit.equals("Include")) {
					sResult = "true";
				}
				currentValue = sResult;
				_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsControlMaxValueIncluded] <-- sIsControlMaxIncluded "+currentValue);
			}
			return currentValue;
		}
	//
	public String getRescParamPlanRowMaxValue(EnoviaObject source, Method method, Object... arguments) throws ConnectorException, Exception{
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowMaxValue] --> ");
		// Delegates to _getRescParamPlanRowMaxValue, which can fall back to the linked parameter's
		// range for SET rows.
		String sMaxValue = _getRescParamPlanRowMaxValue(source);
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowMaxValue] <-- sMaxVal "+sMaxValue);
		return sMaxValue;
	}
	//
		public String getRescParamPlanRowIsMaxValueIncluded(EnoviaObject source, Method method, Object... arguments) throws ConnectorException, Exception{
			// Mirrors getRescParamPlanRowIsMinValueIncluded for the upper limit: the row's own Max
			// flag first, then the linked parameter's maxLimit for SET rows.
			String currentValue = "";
			String sType = _getRescParamPlanRowType(source);
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsMaxValueIncluded] --> sType "+sType);
			if (sType.equals("Real")) {
				String sResult   = "";
				String sRangeLimit = "";
				String sRowType = (String)source.getAdditionalData("RowType");
				_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsMaxValueIncluded] sRowType "+sRowType);
				sRangeLimit = _getRescParamPlanRowExtnAttrValue(source, sType, ATTR_RESC_PARAM_PLAN_ROW_ISMAXINCL);
				_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsMaxValueIncluded] sRangeLimit "+sRangeLimit);
				   if (((sRangeLimit == null) || (sRangeLimit != null && sRangeLimit.isEmpty())) && (sRowType.equalsIgnoreCase("DELResourcePrmPlanSET"))) {
					   String sLinkedParamPID = (String)source.getAdditionalData("LinkedRescParamPID");
					   _log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsMaxValueIncluded] sLinkedParamPID "+sLinkedParamPID);
					   if (!sLinkedParamPID.isEmpty()) {
						   String sAttrJSONVal = "";
						   String sRetVal = "";
						   final String sObjMetricTypAttr = "bo.DELResourcePrmAbstract.V_PSTypeMagnitudeUnitOrFormat";
						   sRetVal = DELWKIRGNIndexQueryServicesExpand.GetAttributeValueIfNotCached(source, sLinkedParamPID, sObjMetricTypAttr, this.context);
						   _log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsMaxValueIncluded] sRetVal "+sRetVal);
						   if (!sRetVal.isEmpty()) {
							   sAttrJSONVal = sRetVal;
							   sRangeLimit = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sAttrJSONVal, "RangeLimits", "maxLimit");
							   _log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsMaxValueIncluded] sRangeLimit "+sRangeLimit);
						   }
					   }
				   }
				   if (sRangeLimit.equals("Excluded")) {
					   sResult = "false";
				   } else if (sRangeLimit.equals("Included") || sRangeLimit.equals("Include")) {
					   sResult = "true";
				   }
				   currentValue = sResult;
				   _log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowIsMaxValueIncluded] <-- sIsMaxIncluded "+currentValue);
			}
			return currentValue;
		}
	//
		public Integer getRescParamPlanRowRank(EnoviaObject source, Method method, Object... arguments) throws ConnectorException, Exception{
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowRank] -->");
			// Looks up the rank stored by getRescParamPlanPlanRows for this row's PLM id in this
			// connector instance; a row that was not produced by that navigation here gives -1.
			IOxidService oxid                           = IdentificationServicesProvider.getOxidService();
			String        curRowPhysicalID = source.getPhysicalID();
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowRank] curRowPhysicalID: "+curRowPhysicalID);
			String curRowPLMID = PLMConnectorServices.getPLMID(this.context, curRowPhysicalID,false);
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowRank] curRowPLMID: "+curRowPLMID);
			// This lookup sits outside the try, so its exceptions reach doInvoke instead of
			// producing -1.
			Oxid curOxid = oxid.getOxidFromPid(this.context, curRowPhysicalID);
			Integer oRank = -1;
			try {
				// The object built here is not kept; an exception from it skips the map lookup, is
				// logged, and leaves the rank at -1.
				NavigationServicesProvider.getNavBusProvider().createNavBusObject(this.context, curOxid);
				if (_MapOfRPPRowPLMIDToRanks != null)
				{
					_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowRank] Map not null ");
					// A primitive int is used so the -1 default can be compared directly; the
					// stored Integer is unboxed.
					int n = -1;
					if (_MapOfRPPRowPLMIDToRanks.containsKey(curRowPLMID))
						n = _MapOfRPPRowPLMIDToRanks.get(curRowPLMID);
					_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowRank] curIndex: "+n);
					if (n != -1) {
						oRank = n;
						_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowRank] Found oRank: "+oRank);
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowRank] Exception "+exception.getMessage());
			}
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowRank] <-- oRank: "+oRank);
			return oRank;
		}
	//
	public String getRescParamPlanRowName(EnoviaObject source, Method method, Object... arguments) throws ConnectorException, Exception{
		// Returns the name of the linked resource parameter, not of the row; an empty linked id
		// gives an empty string.
		String currentValue = "";
		String sLinkedParamPID = (String)source.getAdditionalData("LinkedRescParamPID");
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowName] sLinkedParamPID: "+sLinkedParamPID);
		if (!sLinkedParamPID.isEmpty()) {
			final String sNameAttr = "bo.plmentity.v_name";
			currentValue = DELWKIRGNIndexQueryServicesExpand.GetAttributeValueIfNotCached(source, sLinkedParamPID, sNameAttr, this.context);
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowName] <-- sName: "+currentValue);
		return currentValue;
	}
	//
	public String getRescParamPlanRowDesc(EnoviaObject source, Method method, Object... arguments) throws ConnectorException, Exception{
		// Returns the description of the linked resource parameter, or an empty string when the
		// row has no link.
		String currentValue = "";
		String sLinkedParamPID = (String)source.getAdditionalData("LinkedRescParamPID");
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowDesc] sLinkedParamPID: "+sLinkedParamPID);
		if (!sLinkedParamPID.isEmpty()) {
			final String sDescAttr = "bo.plmentity.v_description";
			currentValue = DELWKIRGNIndexQueryServicesExpand.GetAttributeValueIfNotCached(source, sLinkedParamPID, sDescAttr, this.context);
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamPlanRowDesc] <-- sDesc: "+currentValue);
		return currentValue;
	}
	//
	public String getRescParamMin(EnoviaObject source, Method method, Object... arguments) throws ConnectorException, Exception{
		// Returns the linked parameter's minimum range value, rounded to six places and suffixed
		// with its unit. When the type JSON is empty the limit state stays empty, which passes the
		// NotSet/Unset test, and the unit stays empty, so the raw stored value comes back
		// unchanged.
		String currentValue = "";
		String sLinkedParamPID = (String)source.getAdditionalData("LinkedRescParamPID");
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMin] sLinkedParamPID: "+sLinkedParamPID);
		if (!sLinkedParamPID.isEmpty()) {
			String sMinRange = "";
			String sRetVal   = "";
			String sAttrJSONVal = "";
			String sParamUnit   = "";
			Boolean bIsMKSConversionNeeded = false;
			final String sObjMetricTypAttr = "bo.DELResourcePrmAbstract.V_PSTypeMagnitudeUnitOrFormat";
			sRetVal = DELWKIRGNIndexQueryServicesExpand.GetAttributeValueIfNotCached(source, sLinkedParamPID, sObjMetricTypAttr, this.context);
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMin] sTypMagVal "+sRetVal);
			if (!sRetVal.isEmpty()) {
				sAttrJSONVal = sRetVal;
				sMinRange = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sAttrJSONVal, "RangeLimits", "minLimit");
				sParamUnit = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sAttrJSONVal, "TypeMagnitudeUnitFormat", "Unit");
				bIsMKSConversionNeeded = _IsMKSConversionNeeded(sAttrJSONVal,"MinValueEditionInfo",sLinkedParamPID);
			}
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMin] sMinRange "+sMinRange);
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMin] sParamUnit "+sParamUnit);
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMin] bIsMKSConversionNeeded "+bIsMKSConversionNeeded);
			// NotSet and Unset, in any letter case, mean the parameter has no lower limit, and the
			// result stays empty.
			if (!sMinRange.equalsIgnoreCase("NotSet") && !sMinRange.equalsIgnoreCase("Unset")) {
				// Finds which extension of DELRscPrmIORangeValue the parameter carries; the value
				// attribute name depends on it.
				String sAttrKind = DELWKIRGNIndexQueryServicesExpand.GetKind(source, sLinkedParamPID, "DELRscPrmIORangeValue", this.context);
				_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMin] - sAttrKindVal: "+sAttrKind);
					if (!sAttrKind.isEmpty()) {
						// For an extension named K the attribute read is bo.K.V_MinValue; only its
						// first value is used.
						final String sObjRangeValAttr = "bo."+sAttrKind+".V_MinValue";
						_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMin] - sAttribName: "+sObjRangeValAttr);
						List<String> listAttribStrValues = DELWKIRGNIndexQueryServicesExpand.GetAttributeValuesIfNotCached(source, sLinkedParamPID, sObjRangeValAttr, this.context);
						if ((listAttribStrValues != null) && !listAttribStrValues.isEmpty()) {
							String sResourceParamMin = listAttribStrValues.get(0);
							_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMin] - sResourceParamMin: "+sResourceParamMin);
							_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMin] calling _RoundOffTo6Digits with bIsMKSConversionNeeded "+bIsMKSConversionNeeded);
							// The unit comes from the linked parameter's JSON, and the conversion
							// flag from its MinValueEditionInfo section.
							sResourceParamMin = _RoundOffTo6Digits(sResourceParamMin,sParamUnit,bIsMKSConversionNeeded);
							currentValue = sResourceParamMin;
							_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMin] After Processing - sResourceParamMin: "+currentValue);
						}
					}
			}
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMin] <-- sResourceParamMin: "+currentValue);
		return currentValue;
	}
	//
	public String getRescParamMax(EnoviaObject source, Method method, Object... arguments) throws ConnectorException, Exception{
		// Mirror of getRescParamMin for the upper limit: maxLimit, MaxValueEditionInfo and
		// V_MaxValue.
		String currentValue = "";
		String sLinkedParamPID = (String)source.getAdditionalData("LinkedRescParamPID");
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMax] sLinkedParamPID: "+sLinkedParamPID);
		if (!sLinkedParamPID.isEmpty()) {
			String sMaxRange = "";
			String sRetVal   = "";
			String sAttrJSONVal = "";
			String sParamUnit   = "";
			Boolean bIsMKSConversionNeeded = false;
			final String sObjMetricTypAttr = "bo.DELResourcePrmAbstract.V_PSTypeMagnitudeUnitOrFormat";
			sRetVal = DELWKIRGNIndexQueryServicesExpand.GetAttributeValueIfNotCached(source, sLinkedParamPID, sObjMetricTypAttr, this.context);
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMax] sTypMagVal "+sRetVal);
			if (!sRetVal.isEmpty()) {
				sAttrJSONVal = sRetVal;
				sMaxRange = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sAttrJSONVal, "RangeLimits", "maxLimit");
				sParamUnit = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sAttrJSONVal, "TypeMagnitudeUnitFormat", "Unit");
				bIsMKSConversionNeeded = _IsMKSConversionNeeded(sAttrJSONVal,"MaxValueEditionInfo",sLinkedParamPID);
			}
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMax] sMaxRange "+sMaxRange);
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMax] sParamUnit "+sParamUnit);
			_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMax] bIsMKSConversionNeeded "+bIsMKSConversionNeeded);
			if (!sMaxRange.equalsIgnoreCase("NotSet") && !sMaxRange.equalsIgnoreCase("Unset")) {
				String sAttrKind = DELWKIRGNIndexQueryServicesExpand.GetKind(source, sLinkedParamPID, "DELRscPrmIORangeValue", this.context);
				_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMax] - sAttrKindVal: "+sAttrKind);
				if (!sAttrKind.isEmpty()) {
					final String sObjRangeValAttr = "bo."+sAttrKind+".V_MaxValue";
					_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMax] - sAttribName: "+sObjRangeValAttr);
					List<String> listAttribStrValues 	= DELWKIRGNIndexQueryServicesExpand.GetAttributeValuesIfNotCached(source, sLinkedParamPID, sObjRangeValAttr, this.context);
					if ((listAttribStrValues != null) && !listAttribStrValues.isEmpty()) {
						String sResourceParamMax = listAttribStrValues.get(0);
						_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMax] - sResourceParamMax: "+sResourceParamMax);
						_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMax] calling _RoundOffTo6Digits with bIsMKSConversionNeeded "+bIsMKSConversionNeeded);
						sResourceParamMax = _RoundOffTo6Digits(sResourceParamMax,sParamUnit,bIsMKSConversionNeeded);
						currentValue = sResourceParamMax;
						_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMax] after processing - sResourceParamMax: "+currentValue);
					}
				}
			}
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::getRescParamMax] <-- sResourceParamMax: "+currentValue);
		return currentValue;
	}
	//
	private String _getRescParamPlanRowPossibleValues(EnoviaObject source) throws ConnectorException, Exception {
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowPossibleValues] -->");
		String sPossibleValues = "";
		String sType = _getRescParamPlanRowType(source);
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowPossibleValues] sType " + sType);
		String sOuputVal = "";
		if (sType.equals("Real")) {
			String sUnit = _getRescParamPlanRowUnit(source);
			String sRowType = (String) source.getAdditionalData("RowType");
			String sRowPID 	= source.getPhysicalID();
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowPossibleValues] sUnit: " + sUnit + ", sRowType: " + sRowType + ", sRowPID: " + sRowPID);
			sPossibleValues = _getRescParamPlanRowExtnAttrValue(source, sType, ATTR_RESC_PARAM_PLAN_ROW_VALUE);
			// A GET row with no target value ends with an empty string.
			if ((sPossibleValues == null) || ((sPossibleValues != null) && sPossibleValues.isEmpty())) {
				Boolean bIsMKSConversionNeeded = false;
				if (sRowType.equalsIgnoreCase("DELResourcePrmPlanSET")) {
					final String sObjValAttrKind = "DELExtPrmSetValue";
					String sAttrKind = DELWKIRGNIndexQueryServicesExpand.GetKind(source, sRowPID, sObjValAttrKind, this.context);
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowPossibleValues] - sAttrKindVal: " + sAttrKind);
					// This key returns the row's whole type JSON, whose ValueEditionInfo section
					// decides whether the stored value needs unit conversion.
					String sMKSStorageValue = _getRescParamPlanRowAttrValue(source, ATTR_RESC_PARAM_PLAN_ROW_MKSSTORAGE_VALUE);
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowPossibleValues] sJSONAttrVal - " + sMKSStorageValue);
					bIsMKSConversionNeeded = _IsMKSConversionNeeded(sMKSStorageValue,"ValueEditionInfo", sRowPID);
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowPossibleValues] bIsMKSConversionNeeded - " + bIsMKSConversionNeeded);
					if (!sAttrKind.isEmpty()) {
						String sObjValAttrName = "bo."+sAttrKind+".V_PSValue";
						// Only the first stored value is used for a Real row.
						List<String> listAttribStrValues = DELWKIRGNIndexQueryServicesExpand.GetAttributeValuesIfNotCached(source, sRowPID, sObjValAttrName, this.context);
						if ((listAttribStrValues != null) && !listAttribStrValues.isEmpty()) {
							String sRetPossibleVals = listAttribStrValues.get(0);
							_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowPossibleValues] - sRetPossibleVals: " + sRetPossibleVals);
							_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowPossibleValues] calling _RoundOffTo6Digits with bIsMKSConversionNeeded " + bIsMKSConversionNeeded);
							String result = _RoundOffTo6Digits(sRetPossibleVals, sUnit, bIsMKSConversionNeeded);
							sOuputVal = result;
							sPossibleValues = result;
							_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowPossibleValues] after Processing - sRetPossibleVals " + sPossibleValues);
						}
					}
				}
			}
		} else {
			// Reached only for Integer and Text rows, since _getRescParamPlanRowType maps every
			// other type to Real.
			sPossibleValues =  _getRescParamPlanRowExtnAttrMultValues(source,sType,ATTR_RESC_PARAM_PLAN_ROW_VALUES);
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowPossibleValues] <-- sRetPossibleVals " + sPossibleValues);
		return sPossibleValues;
	}
	//
	// MULTI VALUED...
	private String _getRescParamPlanRowExtnAttrMultValues(EnoviaObject source, String isType, String isInputRequested) throws Exception {
		// Joins all values of the row's possible-values attribute with semicolons, choosing the
		// Text or Integer extension by the row type. When that is empty and the row is a SET row,
		// it joins the set values of the matching PrmSet extension instead. Values are not rounded
		// or given a unit.
		String sAttrValueRequested = "";
		String sPhysicalID = source.getPhysicalID();
		String sInput = "isType: "+isType+", isInputRequested: "+isInputRequested+", sPhysicalID: "+sPhysicalID;
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrMultValues] --> Input " + sInput);
		String extAttributName = "NOT_DEFINED";
		// Any other requested key returns an empty string.
		if (isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_VALUES)) {
			if (isType.equals(TYPE_RESC_PARAM_PLAN_ROW_TEXT)) {
				final String sObjValAttrKind = "DELExtTargetValuesText";
				extAttributName = "bo." + sObjValAttrKind + ".V_PossibleValues";
			} else if (isType.equals(TYPE_RESC_PARAM_PLAN_ROW_INT)) {
				final String sObjValAttrKind = "DELExtTargetValuesInteger";
				extAttributName = "bo." + sObjValAttrKind + ".V_PossibleValues";
			}
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrMultValues] sAttributeName " + extAttributName);
			List<String> listAttribStrValues = DELWKIRGNIndexQueryServicesExpand.GetAttributeValuesIfNotCached(source, sPhysicalID, extAttributName, this.context);
			if (listAttribStrValues != null) {
				int size = listAttribStrValues.size();
				for (int i = 0; i < size; i++) {
					// Separators go only between values: ["A", "B", "C"] becomes "A;B;C", and a
					// single value has no separator.
					sAttrValueRequested = sAttrValueRequested + listAttribStrValues.get(i);
					if (i != (size-1)) {
						sAttrValueRequested = sAttrValueRequested + ";";
					}
				}
			}
			// The join result starts as a string and is never null, so this test is true only when
			// no values were found.
			if ((sAttrValueRequested == null) || ((sAttrValueRequested != null) && sAttrValueRequested.isEmpty())) {
				String sRowType = (String) source.getAdditionalData("RowType");
				_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrMultValues] sRowType " + sRowType);
				// For a row that is not a SET row the attribute name is unchanged, so the second
				// query repeats the first one.
				if (sRowType.equalsIgnoreCase("DELResourcePrmPlanSET")) {
					if (isType.equals(TYPE_RESC_PARAM_PLAN_ROW_TEXT)) {
						final String sObjValAttrKind = "DELExtPrmSetTextValue";
						extAttributName = "bo." + sObjValAttrKind + ".V_PSValue";
					} else if (isType.equals(TYPE_RESC_PARAM_PLAN_ROW_INT)) {
						final String sObjValAttrKind = "DELExtPrmSetIntegerValue";
						extAttributName = "bo." + sObjValAttrKind + ".V_PSValue";
					}
				}
				_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrMultValues] sAttributeName " + extAttributName);
				List<String> listSetStrValues = DELWKIRGNIndexQueryServicesExpand.GetAttributeValuesIfNotCached(source, sPhysicalID, extAttributName, this.context);
				if (listSetStrValues != null) {
					int size = listSetStrValues.size();
					for (int i = 0; i < size; i++) {
						sAttrValueRequested = sAttrValueRequested + listSetStrValues.get(i);
						if (i != (size-1)) {
							sAttrValueRequested = sAttrValueRequested + ";";
						}
					}
				}
			}
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrMultValues] <-- oAttrValueRequested " + sAttrValueRequested);
		return sAttrValueRequested;
	}
	//
	private String _getRescParamPlanRowMinValue(EnoviaObject source) throws ConnectorException, Exception {

		// For Real rows only: reads the lower value of the row's own target range, and for SET
		// rows whose own value is empty, falls back to the linked parameter's minimum range value,
		// rounded with the parameter's unit. Other rows give an empty string.
		String sMinValue = "";
		String sType = _getRescParamPlanRowType(source);
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMinValue] sType " + sType);
		if (sType.equals("Real")) {
			String sRowType = (String)source.getAdditionalData("RowType");
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMinValue] sRowType " + sRowType);
			sMinValue = _getRescParamPlanRowExtnAttrValue(source, sType, ATTR_RESC_PARAM_PLAN_ROW_MINVALUE);
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMinValue] sMinVal " + sMinValue);
			// GET rows never fall back; an unset own minimum on a GET row stays empty.
			if (((sMinValue == null) || ((sMinValue != null) && sMinValue.isEmpty())) && sRowType.equalsIgnoreCase("DELResourcePrmPlanSET")) {
				String sLinkedParamPID = (String)source.getAdditionalData("LinkedRescParamPID");
				_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMinValue] sLinkedParamPID "+sLinkedParamPID);
				if (!sLinkedParamPID.isEmpty()) {
					String sMinRange = "";
					String sRetVal   = "";
					String sAttrJSONVal = "";
					String sParamUnit   = "";
					Boolean bIsMKSConversionNeeded = false;
					final String sObjMetricTypAttr = "bo.DELResourcePrmAbstract.V_PSTypeMagnitudeUnitOrFormat";
					sRetVal = DELWKIRGNIndexQueryServicesExpand.GetAttributeValueIfNotCached(source, sLinkedParamPID, sObjMetricTypAttr, this.context);
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMinValue] sTypMagVal "+sRetVal);
					if (!sRetVal.isEmpty()) {
						sAttrJSONVal = sRetVal;
						sMinRange = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sAttrJSONVal, "RangeLimits", "minLimit");
						sParamUnit = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sAttrJSONVal, "TypeMagnitudeUnitFormat", "Unit");
						bIsMKSConversionNeeded = _IsMKSConversionNeeded(sAttrJSONVal,"MinValueEditionInfo",sLinkedParamPID);
					}
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMinValue] sMinRange "+sMinRange);
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMinValue] sParamUnit "+sParamUnit);
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMinValue] bIsMKSConversionNeeded "+bIsMKSConversionNeeded);
					// A linked parameter with NotSet or Unset as its lower limit gives an empty
					// string.
					if (!sMinRange.equalsIgnoreCase("NotSet") && !sMinRange.equalsIgnoreCase("Unset")) {
						String sAttrKind = DELWKIRGNIndexQueryServicesExpand.GetKind(source, sLinkedParamPID, "DELRscPrmIORangeValue", this.context);
						_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMinValue] - sAttrKindVal: "+sAttrKind);
							if (!sAttrKind.isEmpty()) {
								final String sObjRangeValAttr = "bo."+sAttrKind+".V_MinValue";
								_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMinValue] - sAttribName: "+sObjRangeValAttr);
								List<String> listAttribStrValues = DELWKIRGNIndexQueryServicesExpand.GetAttributeValuesIfNotCached(source, sLinkedParamPID, sObjRangeValAttr, this.context);
								if ((listAttribStrValues != null) && !listAttribStrValues.isEmpty()) {
									String sMinVal = listAttribStrValues.get(0);
									_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMinValue] - sMinVal: "+sMinVal);
									_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMinValue] calling _RoundOffTo6Digits with bIsMKSConversionNeeded "+bIsMKSConversionNeeded);
									sMinVal = _RoundOffTo6Digits(sMinVal,sParamUnit,bIsMKSConversionNeeded);
									sMinValue = sMinVal;
									_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMinValue] After Processing - sMinVal: "+sMinValue);
								}
							}
					}
				}
			}
		}
		return sMinValue;
	}

	/**
	 * Resolves one piece of a row's target range: the inclusion flag of the min or max, the min or
	 * max value, or the single value. Text rows and rows without a DELExtTargetValues extension
	 * give an empty string. Flags come straight from the range JSON; values are read from an
	 * attribute chosen by type and extension, then rounded with the row's unit.
	 */
	private String _getRescParamPlanRowExtnAttrValue(EnoviaObject source, String isType, String isInputRequested) throws Exception {
		String sPhysicalID = source.getPhysicalID();
		String sInput = "isType: "+isType+", isInputRequested: "+isInputRequested+", sPhysicalID: "+sPhysicalID;
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue]  sInput " + sInput);
		String sAttrValueRequested = "";
		// The unit is read even for flag requests, where it is not used; it is cached on the row
		// after the first non-empty read.
		String sUnit = _getRescParamPlanRowUnit(source);
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue] sUnit "+sUnit);
		String sRowType = (String)source.getAdditionalData("RowType");
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue]  sRowType " + sRowType);
		String extAttributName = "NOT_DEFINED";
		Boolean bIsMKSConversionNeeded = false;
		// Only these five keys do any work; any other key, the control-limit keys included,
		// returns an empty string.
		if 		 (isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_ISMININCL) ||
				  isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_MINVALUE)  ||
				  isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_ISMAXINCL)  ||
				  isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_MAXVALUE) ||
				  isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_VALUE)) {
			// The range-management JSON shared by every request on the row; it is cached in the
			// row's additional data under this attribute path.
			String extAttributName1 			= "bo.DELExtTargetValuesWithRangeAbstract.V_TargetValuesMngt";
			if (!isType.equals(TYPE_RESC_PARAM_PLAN_ROW_TEXT)) {
				final String sObjValAttrKind = "DELExtTargetValues";
				// Finds the concrete extension of DELExtTargetValues on the row; a row without one
				// has no target range.
				String sAttrKind = DELWKIRGNIndexQueryServicesExpand.GetKind(source, sPhysicalID, sObjValAttrKind, this.context);
				_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue] ds6w:kind sJSONAttrKindVal: "+sAttrKind);
				if ((sAttrKind != null && !sAttrKind.isEmpty())) {
					String sJSONAttrRangeVal = (String)source.getAdditionalData(extAttributName1);
					// Only a non-empty read is cached, so an empty JSON is queried again on the
					// next call.
					if ((sJSONAttrRangeVal == null) || (sJSONAttrRangeVal != null && sJSONAttrRangeVal.isEmpty())) {
						sJSONAttrRangeVal = DELWKIRGNIndexQueryServicesExpand.GetAttributeValueIfNotCached(source, sPhysicalID, extAttributName1, this.context);
						if ((sJSONAttrRangeVal != null) && !sJSONAttrRangeVal.isEmpty()) {
							source.addAdditionalData(extAttributName1, sJSONAttrRangeVal, new String[] {});
						}
						_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue] sJSONAttrRangeVal From GetAttributeValue " + sJSONAttrRangeVal);
					}
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue] sJSONAttrRangeVal " + sJSONAttrRangeVal);
					// The minimum branch picks MinValueEditionInfo for the conversion flag; the
					// maximum branch picks MaxValueEditionInfo and the value branch
					// ValueEditionInfo.
					if ((isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_ISMININCL)) || (isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_MINVALUE))) {
						bIsMKSConversionNeeded = _IsMKSConversionNeeded(sJSONAttrRangeVal,"MinValueEditionInfo",sPhysicalID);
						_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue] bIsMKSConversionNeeded - "+bIsMKSConversionNeeded);
						String sIsMinSet = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sJSONAttrRangeVal,"RangeAndValue","Min");
						_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue] sIsMinSet - "+sIsMinSet);
						// A Min state of NotSet or Unset leaves the attribute name undefined, so
						// the result is empty; any other state, such as "Included", is returned as
						// is for the flag request.
						if (!sIsMinSet.equalsIgnoreCase("NotSet") && !sIsMinSet.equalsIgnoreCase("Unset")) {
							if (isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_ISMININCL)) {
								sAttrValueRequested = sIsMinSet;
							} else {
								// Integer rows always read the fixed Integer extension; Real rows
								// read the extension found above, for example bo.K.V_MinValue for
								// an extension named K.
								if (isType.equals(TYPE_RESC_PARAM_PLAN_ROW_INT)) {
									extAttributName = "bo.DELExtTargetValuesInteger.V_MinValue";
								} else {
									extAttributName = "bo."+sAttrKind+".V_MinValue";
								}
							}
						}
					} else if (isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_ISMAXINCL) || isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_MAXVALUE)) {
						bIsMKSConversionNeeded = _IsMKSConversionNeeded(sJSONAttrRangeVal,"MaxValueEditionInfo",sPhysicalID);
						_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue] bIsMKSConversionNeeded - "+bIsMKSConversionNeeded);
						String sIsMaxSet = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sJSONAttrRangeVal,"RangeAndValue","Max");
						_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue] sIsMaxSet - "+sIsMaxSet);
						if (!sIsMaxSet.equalsIgnoreCase("NotSet") && !sIsMaxSet.equalsIgnoreCase("Unset")) {
							if (isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_ISMAXINCL)) {
								sAttrValueRequested = sIsMaxSet;
							} else {
								if (isType.equals(TYPE_RESC_PARAM_PLAN_ROW_INT)) {
									extAttributName = "bo.DELExtTargetValuesInteger.V_MaxValue";
								} else {
									extAttributName = "bo."+sAttrKind+".V_MaxValue";
								}
							}
						}
					} else {
						bIsMKSConversionNeeded = _IsMKSConversionNeeded(sJSONAttrRangeVal,"ValueEditionInfo",sPhysicalID);
						_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue] bIsMKSConversionNeeded - "+bIsMKSConversionNeeded);
						String sIsValueSet = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sJSONAttrRangeVal,"RangeAndValue","Value");
						_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue] sIsValueSet - "+sIsValueSet);
						// The value is read unless the JSON's Value child is exactly "false" in
						// any case, and never for Integer rows.
						if (!sIsValueSet.equalsIgnoreCase("false") && !isType.equals(TYPE_RESC_PARAM_PLAN_ROW_INT)) {
							extAttributName = "bo."+sAttrKind+".V_Value";
						}
					}
				}
			}
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue] sAttributeName " + extAttributName);
		// Only a chosen value attribute is read and rounded; flag results skip this step and keep
		// the text set above.
		if (!extAttributName.equals("NOT_DEFINED")) {
			String sAttrValueRead = DELWKIRGNIndexQueryServicesExpand.GetAttributeValueIfNotCached(source, sPhysicalID, extAttributName, this.context);
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue] oAttrValueRequested "+sAttrValueRead);
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue] calling _RoundOffTo6Digits with bIsMKSConversionNeeded "+bIsMKSConversionNeeded);
			sAttrValueRead = _RoundOffTo6Digits(sAttrValueRead,sUnit,bIsMKSConversionNeeded);
			sAttrValueRequested = sAttrValueRead;
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue] after processing - oAttrValueRequested "+sAttrValueRequested);
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowExtnAttrValue] <--");
		return sAttrValueRequested;
	}
	/**
	 * Control-limit counterpart of _getRescParamPlanRowExtnAttrValue: uses the DELExtControlLimits
	 * extension, the V_ControlLimitsMngt JSON and its ControlLimits minCL or maxCL children. There
	 * is no single-value case, and Text rows or rows without the extension give an empty string.
	 */
	private String _getRescParamPlanRowControlExtnAttrValue(EnoviaObject source, String isType, String isInputRequested) throws Exception {
		String sAttrValueRequested = "";
		String sPhysicalID = source.getPhysicalID();
		String sInput = "isInputRequested "+isInputRequested+", sPhysicalID "+sPhysicalID+", isType "+isType;
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlExtnAttrValue] --> sInput " + sInput);
		String sUnit = _getRescParamPlanRowUnit(source);
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlExtnAttrValue] sUnit "+sUnit);
		String sRowType = (String)source.getAdditionalData("RowType");
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlExtnAttrValue]  sRowType " + sRowType);
		String extAttributName = "NOT_DEFINED";
		Boolean bIsMKSConversionNeeded = false;
		if  (isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_ISCONTROLMININCL) ||
			 isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_CONTROLMINVALUE)  ||
			 isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_ISCONTROLMAXINCL) ||
			 isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_CONTROLMAXVALUE)) {
			// Cached in the row's additional data under this path, separately from the
			// target-range JSON.
			String extAttributName1 			= "bo.DELExtControlLimitsAbstract.V_ControlLimitsMngt";
			if (!isType.equals(TYPE_RESC_PARAM_PLAN_ROW_TEXT)) {
				final String sObjValAttrKind = "DELExtControlLimits";
				String sAttrKind = DELWKIRGNIndexQueryServicesExpand.GetKind(source, sPhysicalID, sObjValAttrKind, this.context);
				_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlExtnAttrValue] ds6w:kind sJSONAttrKindVal "+sAttrKind);
				if ((sAttrKind != null && !sAttrKind.isEmpty())) {
					String sJSONAttrRangeVal = (String)source.getAdditionalData(extAttributName1);
					if ((sJSONAttrRangeVal == null) || ((sJSONAttrRangeVal != null) && sJSONAttrRangeVal.isEmpty())) {
						sJSONAttrRangeVal = DELWKIRGNIndexQueryServicesExpand.GetAttributeValueIfNotCached(source,sPhysicalID,extAttributName1,this.context);
						if ((sJSONAttrRangeVal != null) && !sJSONAttrRangeVal.isEmpty())
							source.addAdditionalData(extAttributName1, sJSONAttrRangeVal,new String[] {});
						_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlExtnAttrValue] sTargetRangeValAttrName sJSONAttrRangeVal From GetAttributeValue "+sJSONAttrRangeVal);
					}
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlExtnAttrValue] sTargetRangeValAttrName sJSONAttrRangeVal "+sJSONAttrRangeVal);
					if (isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_ISCONTROLMININCL) || isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_CONTROLMINVALUE)) {
						bIsMKSConversionNeeded = _IsMKSConversionNeeded(sJSONAttrRangeVal,"MinValueEditionInfo",sPhysicalID);
						_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlExtnAttrValue] bIsMKSConversionNeeded - "+bIsMKSConversionNeeded);
						String sIsMinSet = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sJSONAttrRangeVal,"ControlLimits","minCL");
						_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlExtnAttrValue] sIsMinSet - "+sIsMinSet);
						// NotSet or Unset leaves the attribute undefined and the result empty.
						if (!sIsMinSet.equalsIgnoreCase("NotSet") && !sIsMinSet.equalsIgnoreCase("Unset")){
							if (isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_ISCONTROLMININCL)) {
								sAttrValueRequested = sIsMinSet;
							} else {
								// Integer rows read the fixed Integer control-limit extension;
								// others read the extension found on the row.
								if (isType.equals(TYPE_RESC_PARAM_PLAN_ROW_INT)) {
									extAttributName = "bo.DELExtControlLimitsInteger.V_MinControlValue";
								} else {
									extAttributName = "bo."+sAttrKind+".V_MinControlValue";
								}
							}
						}
					} else if (isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_ISCONTROLMAXINCL) || isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_CONTROLMAXVALUE)) {
						bIsMKSConversionNeeded = _IsMKSConversionNeeded(sJSONAttrRangeVal,"MaxValueEditionInfo",sPhysicalID);
						_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlExtnAttrValue] bIsMKSConversionNeeded - "+bIsMKSConversionNeeded);
						String sIsMaxSet = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sJSONAttrRangeVal,"ControlLimits","maxCL");
						_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlExtnAttrValue] sIsMaxSet - "+sIsMaxSet);
						if (!sIsMaxSet.equalsIgnoreCase("NotSet") && !sIsMaxSet.equalsIgnoreCase("Unset")) {
							if (isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_ISCONTROLMAXINCL)) {
								sAttrValueRequested = sIsMaxSet;
							} else {
								if (isType.equals(TYPE_RESC_PARAM_PLAN_ROW_INT)) {
									extAttributName = "bo.DELExtControlLimitsInteger.V_MaxControlValue";
								} else {
									extAttributName = "bo."+sAttrKind+".V_MaxControlValue";
								}
							}
						}
					}
				}
			}
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlExtnAttrValue] sAttributeName " + extAttributName);
		// Values are converted and rounded with the row's own unit before being returned.
		if (!extAttributName.equals("NOT_DEFINED")) {
			String sAttrValueRead = DELWKIRGNIndexQueryServicesExpand.GetAttributeValueIfNotCached(source, sPhysicalID, extAttributName, this.context);
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlExtnAttrValue] oAttrValueRequested "+sAttrValueRead);
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlExtnAttrValue] calling _RoundOffTo6Digits with bIsMKSConversionNeeded "+bIsMKSConversionNeeded);
			sAttrValueRead = _RoundOffTo6Digits(sAttrValueRead,sUnit,bIsMKSConversionNeeded);
			sAttrValueRequested = sAttrValueRead;
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlExtnAttrValue] after processing - oAttrValueRequested "+sAttrValueRequested);
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlExtnAttrValue] <--");
		return sAttrValueRequested;
	}
	/**
	 * Returns the rounded lower control limit for Real rows and an empty string for every other
	 * row; there is no linked-parameter fallback.
	 */
	public String _getRescParamPlanRowControlMinValue(EnoviaObject source) throws ConnectorException, Exception {
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlMinValue] --> ");
		String sControlMinVal = "";
		String sType = _getRescParamPlanRowType(source);
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlMinValue] sType " + sType);
		if (sType.equals("Real")) {
			String sRowType = (String)source.getAdditionalData("RowType");
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlMinValue] sRowType " + sRowType);
			sControlMinVal = _getRescParamPlanRowControlExtnAttrValue(source, sType, ATTR_RESC_PARAM_PLAN_ROW_CONTROLMINVALUE);
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlMinValue] sControlMinVal " + sControlMinVal);
		}
		return sControlMinVal;
	}
	/**
	 * Returns the rounded upper control limit for Real rows and an empty string otherwise.
	 */
	private String _getRescParamPlanRowControlMaxValue(EnoviaObject source) throws ConnectorException, Exception {
		String sControlMaxVal = "";
		String sType = _getRescParamPlanRowType(source);
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlMaxValue] sType " + sType);
		if (sType.equals("Real")) {
			String sRowType = (String)source.getAdditionalData("RowType");
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlMaxValue] sRowType " + sRowType);
			sControlMaxVal = _getRescParamPlanRowControlExtnAttrValue(source, sType, ATTR_RESC_PARAM_PLAN_ROW_CONTROLMAXVALUE);
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowControlMaxValue] sControlMaxVal " + sControlMaxVal);
		}
		return sControlMaxVal;
	}
	/**
	 * Mirror of _getRescParamPlanRowMinValue for the upper bound: own V_MaxValue first, then for
	 * SET rows the linked parameter's maxLimit and V_MaxValue.
	 */
	private String _getRescParamPlanRowMaxValue(EnoviaObject source) throws ConnectorException, Exception {
		String sMaxValue = "";
		String sType = _getRescParamPlanRowType(source);
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMaxValue] --> sType " + sType);
		if (sType.equals("Real")) {
			String sRowType = (String)source.getAdditionalData("RowType");
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMaxValue] sRowType " + sRowType);
			sMaxValue = _getRescParamPlanRowExtnAttrValue(source, sType, ATTR_RESC_PARAM_PLAN_ROW_MAXVALUE);
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMaxValue] sMaxVal " + sMaxValue);
			// GET rows never fall back to the linked parameter.
			if (((sMaxValue == null) || ((sMaxValue != null) && sMaxValue.isEmpty())) && sRowType.equalsIgnoreCase("DELResourcePrmPlanSET")) {
				String sLinkedParamPID = (String)source.getAdditionalData("LinkedRescParamPID");
				_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMaxValue] sLinkedParamPID "+sLinkedParamPID);
				if (!sLinkedParamPID.isEmpty()) {
					String sMaxRange = "";
					String sRetVal   = "";
					String sAttrJSONVal = "";
					String sParamUnit   = "";
					Boolean bIsMKSConversionNeeded = false;
					final String sObjMetricTypAttr = "bo.DELResourcePrmAbstract.V_PSTypeMagnitudeUnitOrFormat";
					sRetVal = DELWKIRGNIndexQueryServicesExpand.GetAttributeValueIfNotCached(source, sLinkedParamPID, sObjMetricTypAttr, this.context);
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMaxValue] sTypMagVal "+sRetVal);
					if (!sRetVal.isEmpty()) {
						sAttrJSONVal = sRetVal;
						sMaxRange = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sAttrJSONVal, "RangeLimits", "maxLimit");
						sParamUnit = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sAttrJSONVal, "TypeMagnitudeUnitFormat", "Unit");
						bIsMKSConversionNeeded = _IsMKSConversionNeeded(sAttrJSONVal,"MaxValueEditionInfo",sLinkedParamPID);
					}
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMaxValue] sMaxRange "+sMaxRange);
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMaxValue] sParamUnit "+sParamUnit);
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMaxValue] bIsMKSConversionNeeded "+bIsMKSConversionNeeded);
					if (!sMaxRange.equalsIgnoreCase("NotSet") && !sMaxRange.equalsIgnoreCase("Unset")) {
						String sAttrKind = DELWKIRGNIndexQueryServicesExpand.GetKind(source, sLinkedParamPID, "DELRscPrmIORangeValue", this.context);
						_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMaxValue] - sAttrKindVal: "+sAttrKind);
						if (!sAttrKind.isEmpty()) {
							final String sObjRangeValAttr = "bo."+sAttrKind+".V_MaxValue";
							_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMaxValue] - sAttribName: "+sObjRangeValAttr);
							List<String> listAttribStrValues = DELWKIRGNIndexQueryServicesExpand.GetAttributeValuesIfNotCached(source, sLinkedParamPID, sObjRangeValAttr, this.context);
							if ((listAttribStrValues != null) && !listAttribStrValues.isEmpty()) {
								String sMaxVal = listAttribStrValues.get(0);
								_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMaxValue] - sMaxVal: "+sMaxVal);
								_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMaxValue] calling _RoundOffTo6Digits with bIsMKSConversionNeeded "+bIsMKSConversionNeeded);
								sMaxVal = _RoundOffTo6Digits(sMaxVal,sParamUnit,bIsMKSConversionNeeded);
								sMaxValue = sMaxVal;
								_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowMaxValue] after processing - sMaxVal: "+sMaxValue);
							}
						}
					}
				}
			}
		}
		return sMaxValue;
	}
	//
	private String _getRescParamPlanRowAttrValue(EnoviaObject source, String isInputRequested) throws Exception {
		// Reads the row's type JSON for the type, unit or storage key; all three map to the same
		// attribute, and the caller picks the child it needs. Any other key gives an empty string.
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowAttrValue] --> isInputRequested "+isInputRequested);
		String sPhysicalID = source.getPhysicalID();
		String sAttrValueRequested = "";
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowAttrValue] sPhysicalID "+sPhysicalID);
		String extAttributName = "NOT_DEFINED";
		if (isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_TYPE) || isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_UNIT) || isInputRequested.equals(ATTR_RESC_PARAM_PLAN_ROW_MKSSTORAGE_VALUE)) {
			extAttributName = "bo.DELResourcePrmPlanAbstract.V_PSTypeMagnitudeUnitOrFormat";
		}
		if (!extAttributName.equals("NOT_DEFINED")) {
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowAttrValue] sAttributeName " + extAttributName);
			String sAttrValueRead = DELWKIRGNIndexQueryServicesExpand.GetAttributeValueIfNotCached(source, sPhysicalID, extAttributName, this.context);
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowAttrValue] oAttrValueRequested "+sAttrValueRead);
			sAttrValueRequested = sAttrValueRead;
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowAttrValue] <--");
		return sAttrValueRequested;
	}
	//
	private String _getRescParamPlanRowType(EnoviaObject source) throws ConnectorException, Exception {
		// Returns the row's type class: "Integer", "Text", or "Real" for any other Type value,
		// including an empty one. The result is cached in the row's additional data, so the JSON
		// is parsed once per row.
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowType] --> ");
		String sType = "";
		String sTypeVal = (String)source.getAdditionalData(ATTR_RESC_PARAM_PLAN_ROW_TYPE);
		if ((sTypeVal == null) || ((sTypeVal != null) && sTypeVal.isEmpty())) {
			String sJSONAttrVal = _getRescParamPlanRowAttrValue(source,ATTR_RESC_PARAM_PLAN_ROW_TYPE);
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowType] sJSONAttrVal - "+sJSONAttrVal);
			String ItfTypeVal = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sJSONAttrVal, "TypeMagnitudeUnitFormat", "Type");
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowType] sTypeVal - "+ItfTypeVal);
			// For example, a Type of "Real" or an empty Type both give "Real", and "Integer" stays
			// "Integer".
			if (!ItfTypeVal.equals(TYPE_RESC_PARAM_PLAN_ROW_INT) && !ItfTypeVal.equals(TYPE_RESC_PARAM_PLAN_ROW_TEXT)) {
				sType = "Real";
			} else {
				sType = ItfTypeVal;
			}
			// The computed type is never empty at this point, so every computed type is cached.
			if ((sType != null) && !sType.isEmpty()) {
				source.addAdditionalData(ATTR_RESC_PARAM_PLAN_ROW_TYPE,sType,new String[] {});
			}
		} else {
			sType = sTypeVal;
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowType] <-- sType " + sType);
		return sType;
	}
	//
	private String _getRescParamPlanRowUnit(EnoviaObject source) throws ConnectorException, Exception {
		// Returns the unit code from the row's type JSON and caches it on the row; an empty unit
		// is not cached, so it is read again on each call.
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowUnit] --> ");
		String sUnit = "";
		String sUnitVal = (String)source.getAdditionalData(ATTR_RESC_PARAM_PLAN_ROW_UNIT);
		if ((sUnitVal == null) || ((sUnitVal != null) && sUnitVal.isEmpty())) {
			String sJSONAttrVal = _getRescParamPlanRowAttrValue(source,ATTR_RESC_PARAM_PLAN_ROW_UNIT);
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowUnit] sJSONAttrVal - "+sJSONAttrVal);
			sUnitVal = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sJSONAttrVal, "TypeMagnitudeUnitFormat", "Unit");
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowUnit] sUnit - "+sUnitVal);
			sUnit = sUnitVal;
			if ((sUnitVal != null) && !sUnitVal.isEmpty()) {
				source.addAdditionalData(ATTR_RESC_PARAM_PLAN_ROW_UNIT,sUnitVal,new String[] {});
			}
		} else {
			sUnit = sUnitVal;
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getRescParamPlanRowUnit] <-- sUnit " + sUnit);
		return sUnit;
	}
	/**
	 * Finds the physical id of the resource parameter a row points to, or an empty string. The
	 * link text is split into a connection symbolic id and a parameter symbolic id. The method
	 * expands the plan's header for DELAsmProcessCanUseCnx connections and matches the connection
	 * id. It takes the capable resource from the connection's pathsr and expands that resource's
	 * parameter lists. In those lists it matches the parameter id among input and output
	 * parameters. Exceptions are logged and give an empty string, so a bad link does not stop row
	 * navigation.
	 */
	private String _getLinkedRescParamPID(EnoviaObject source, EnoviaObject rppRow, String isLinkOnResc) throws Exception
	{
		final String                   sSymbolicIDExp          = "bo.symbolicid.v_symbolicid";
		String linkedRPTPID = "";
		String sLinkOnResc = isLinkOnResc;
		_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] sLinkOnRescValue: "+sLinkOnResc);
		if (!sLinkOnResc.isEmpty()) {
			// The limit of 2 splits only at the first bar: "C1|P7" gives "C1" and "P7", "C1|P7|X"
			// gives "C1" and "P7|X", and "C1" alone gives one token and no link.
			String[] arr = sLinkOnResc.split("\\|", 2);
			int numTokens = arr.length;
			_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] numTokens: "+numTokens);
			if (2 == numTokens) {
				// first token is tracker of connection IDentifier
				String sTargetConnectionID = arr[0];
				// second token is tracker of Parameter IDentifier
				String sTargetParamID = arr[1];
				_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] sTargetConnectionID: "+sTargetConnectionID);
				_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] sTargetParamID: "+sTargetParamID);
				try {
					String sResParamPlanPID = (String)rppRow.getAdditionalData("ParentPID");
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] sResParamPlanPID: "+sResParamPlanPID);
				    //Retrieve Header PID of the parent Resource parameter plan PID
					String sParentHeaderID = PPRConnectorServices.GetTopLevelOperationPIDForWI(sResParamPlanPID, "DELResourceParameterPlanInstance", this.context, this, this.config, this.reqInfo);
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] sParentHeaderID: "+sParentHeaderID);
					final List<String> lsExpandedAttributes = new ArrayList<String>();
					lsExpandedAttributes.add("physicalid");
					lsExpandedAttributes.add("type");
					lsExpandedAttributes.add("pathsr");
					lsExpandedAttributes.add(sSymbolicIDExp);
					final List<String> lsExpandTypes = new ArrayList<String>();
					lsExpandTypes.add("DELAsmProcessCanUseCnx");
					// The cached expansion is keyed through the source plan object, so later rows
					// of the same plan can reuse earlier results.
					List<Map<String,List<String>>> resultMapAttrNameAndValueList = DELWKIRGNIndexQueryServicesExpand.LaunchAttributesExpandIfNotCached(source, sParentHeaderID, lsExpandedAttributes, lsExpandTypes, this.context);
					for (Map<String,List<String>> MapAttrNameAndAttrValLis : resultMapAttrNameAndValueList)
					{
						if (MapAttrNameAndAttrValLis.containsKey(sSymbolicIDExp)) {
							List<String> thisSymbolicID = MapAttrNameAndAttrValLis.get(sSymbolicIDExp);
							String sThisSymbolicID = thisSymbolicID.get(0);
							_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] thisSymbolicID: "+sThisSymbolicID);
							// Symbolic ids are compared ignoring case.
							if (sTargetConnectionID.equalsIgnoreCase(sThisSymbolicID)) {
								_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] found match between RPP Row and Resc Connection " );
								String sCapableRescPID = "";
								String sPathSR = (String) ((List) MapAttrNameAndAttrValLis.get("pathsr")).get(0);
								String sCnxType = (String) ((List) MapAttrNameAndAttrValLis.get("type")).get(0);
								_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] sPathSR: "+sPathSR);
								_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] sType: "+sCnxType);
								// pathsr is parsed into role-to-id pairs, and the id stored under
								// role 204 is taken as the resource to search; a missing entry
								// leaves the id empty or null.
								final Map<Integer,String> sReturnedSystemRegisters = DELWKIRGNJSONServices.GetRoleAndPIDPairsFromPathSR(sPathSR);
								if ((sReturnedSystemRegisters != null && !sReturnedSystemRegisters.isEmpty()) && (sCnxType.equals("DELAsmProcessCanUseCnx")))
								{
									sCapableRescPID =  sReturnedSystemRegisters.get(204);
								}
					           	_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] sCapableRescPID: "+sCapableRescPID);
								if (!sCapableRescPID.isEmpty()) {
									final List<String> lsResExpandedAttributes = new ArrayList<String>();
									lsResExpandedAttributes.add("physicalid");
									lsResExpandedAttributes.add("type");
									lsResExpandedAttributes.add("pathsr");
									final List<String> lsResExpandTypes = new ArrayList<String>();
									lsResExpandTypes.add("DELResourceParameterListReference");
									List<Map<String,List<String>>> resultList = DELWKIRGNIndexQueryServicesExpand.LaunchAttributesExpandIfNotCached(source, sCapableRescPID, lsResExpandedAttributes, lsResExpandTypes, this.context);
									// Each result is a parameter list under the resource; the
									// resource itself also appears among the results and is
									// skipped below.
									for (Map<String,List<String>> MapAttrNameAndAttrValLis1 : resultList)
									{
										List<String> lsThisPIDs = MapAttrNameAndAttrValLis1.get("resourceid");
										for (String sThisPID : lsThisPIDs)
										{
											_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] sThisPID: "+sThisPID);
											_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] sLinkedResRefPID: "+sCapableRescPID);
											if (!sThisPID.equalsIgnoreCase(sCapableRescPID))
											{
												_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] Expand Resc Parameter List: "+sThisPID);
												final List<String> lsRepExpandedAttributes = new ArrayList<String>();
												lsRepExpandedAttributes.add("physicalid");
												lsRepExpandedAttributes.add("type");
												lsRepExpandedAttributes.add(sSymbolicIDExp);
												final List<String> lsRepExpandTypes = new ArrayList<String>();
												lsRepExpandTypes.add("DELResourcePrmOUTPUT");
												lsRepExpandTypes.add("DELResourcePrmINPUT");
												List<Map<String,List<String>>> resultMapList = DELWKIRGNIndexQueryServicesExpand.LaunchAttributesExpandIfNotCached(source, sThisPID, lsRepExpandedAttributes, lsRepExpandTypes, this.context);
												for (Map<String,List<String>> MapAttrNameAndAttrValLis2 : resultMapList)
												{
													if (MapAttrNameAndAttrValLis2.containsKey(sSymbolicIDExp))
													{
														List<String> thisParamPID = MapAttrNameAndAttrValLis2.get(sSymbolicIDExp);
														String sThisParamPID = thisParamPID.get(0);
														_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] thisParamSymbolicID: "+sThisParamPID);
														if (sThisParamPID.equalsIgnoreCase(sTargetParamID))
														{
															// The first resource id of the matching parameter
															// becomes the result.
															String sParamPID = (String)((List)MapAttrNameAndAttrValLis2.get("resourceid")).get(0);
															_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] FOUND A MATCH For the RPP ROW: "+sTargetParamID);
															_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] FOUND A MATCH For the RPP ROW - ParamPID: "+sParamPID);
															linkedRPTPID = sParamPID;
															break;
														}
													}
												}
											}
											// The inner break leaves only the innermost loop;
											// these checks carry the match out through the
											// enclosing loops, so the first match wins.
											if (!linkedRPTPID.isEmpty()) {
												break;
											}
										}
									}
									if (!linkedRPTPID.isEmpty()) {
										break;
									}
								}
							}
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					_log.debug("[DELWKIRGNRescParamPlanConnector::_getLinkedRescParamPID] Exception "+exception.getMessage());
				}
			}
		}
		return linkedRPTPID;
	}

	/* DEAD CODE */
	@SuppressWarnings("unchecked")
	private List<EnoviaObject> getRescParamList(EnoviaObject source, Method method, Object... arguments) throws Exception {
		// Records the parent id in the shared list of loaded ids, then expands the parent through
		// DELResourceParameterListInstance relations, passing the ConfigurationID stored in its
		// additional data.
		List<EnoviaObject> retVal_ = new ArrayList<EnoviaObject>();
		String sParentPhysicalID = source.getPhysicalID();
		_log.debug("[DELWKIRGNRescParamPlanConnector::::getRescParamList] sParentPhysicalID "+sParentPhysicalID);
		PPRConnectorServices.listLoadedObjIDs.addIfAbsent(sParentPhysicalID);
		List<String> listParentPhysicalIDs = new ArrayList<String>();
		listParentPhysicalIDs.add(sParentPhysicalID);
		List<String> listRelExpandedTypes = Arrays.asList("reltypes/DELResourceParameterListInstance");
		String sConfigurationID = (String)source.getAdditionalData("ConfigurationID");
		_log.debug("[DELWKIRGNRescParamPlanConnector::::getRescParamList] sConfigID "+sConfigurationID);
		return DELWKIRGNIndexQueryServicesExpand.LaunchRelExpand(listParentPhysicalIDs, listRelExpandedTypes, this.context,this,this.config,sConfigurationID);
	}
	//
	private Boolean _IsMKSConversionNeeded(String isJSONAttrValue, String isInfo, String isPhysicalID) throws ConnectorException, Exception {
		// Decides whether a stored value must be converted with its unit before display, from the
		// named JSON section. An MKSStorage of "true" means yes. When MKSStorage is reported as
		// ValueNotFound, a Stack of "WIN" means yes. When Stack is also ValueNotFound, the
		// object's interfaces are checked for one whose name contains PLMCoreStreamStorage. Every
		// other case gives false.
		Boolean bIsMKSConversionNeeded = false;
		_log.debug("[DELWKIRGNRescParamPlanConnector::_IsMKSConversionNeeded] isPhysicalID - "+isPhysicalID+", isJSONAttrValue - "+isJSONAttrValue);
		String sIsValueStoredInMKS = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(isJSONAttrValue,isInfo,"MKSStorage");
		_log.debug("[DELWKIRGNRescParamPlanConnector::_IsMKSConversionNeeded] sIsValueStoredInMKS - "+sIsValueStoredInMKS);
		if ((sIsValueStoredInMKS != null) && (!sIsValueStoredInMKS.isEmpty()) && (sIsValueStoredInMKS.equalsIgnoreCase("ValueNotFound"))) {
			String sStackValue = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(isJSONAttrValue, isInfo,"Stack");
			_log.debug("[DELWKIRGNRescParamPlanConnector::_IsMKSConversionNeeded] sStackValue - "+sStackValue);
			if ((sStackValue != null) && (!sStackValue.isEmpty()) && (sStackValue.equalsIgnoreCase("ValueNotFound"))) {
				// The interface check needs the object id, so the physical id is resolved through
				// its Oxid first.
				Oxid oxid  = IdentificationServicesProvider.getOxidService().getOxidFromPid(this.context, isPhysicalID);
				String sPID = oxid.getId();
				_log.debug("[DELWKIRGNRescParamPlanConnector::_IsMKSConversionNeeded] PID - "+sPID+", isPhysicalID "+isPhysicalID);
				String strItf = null;
				BusinessObject bo = new BusinessObject(sPID);
				BusinessInterfaceList bil = bo.getBusinessInterfaces(this.context);
				IKweDictionary oKweDictionary = KweInterfacesServices.getKweDictionary();
				int suc = bil.size();
				_log.debug("[DELWKIRGNRescParamPlanConnector::_IsMKSConversionNeeded] Interfaces List Size - "+suc);
				for (int e = 0; e < suc; e++) {
					strItf = bil.get(e).getName();
					_log.debug("[DELWKIRGNRescParamPlanConnector::_IsMKSConversionNeeded] strItf - "+strItf+", index "+e);
					// The dictionary name is used when the interface is known to the dictionary,
					// otherwise the raw interface name; the first match ends the loop.
					IKweType oIKweType = oKweDictionary.findType(this.context,strItf);
					if (oIKweType != null) {
						String itfName = oIKweType.getName();
	                    _log.debug("[DELWKIRGNRescParamPlanConnector::_IsMKSConversionNeeded] itfName - "+itfName);
	                    if (itfName.contains(_Ext_PLMCoreStreamStorage)) {
	                    	bIsMKSConversionNeeded = true;
	                        break;
	                    }
					} else {
						if (strItf.contains(_Ext_PLMCoreStreamStorage)) {
							bIsMKSConversionNeeded = true;
							break;
						}
					}
				}
				_log.debug("[DELWKIRGNRescParamPlanConnector::_IsMKSConversionNeeded] bIsConversionNeeded - "+bIsMKSConversionNeeded);
			} else {
				if (sStackValue.equalsIgnoreCase("WIN"))
					bIsMKSConversionNeeded = true;
			}
		} else {
			// Any MKSStorage value other than ValueNotFound or "true", in any case, means no
			// conversion.
			if (sIsValueStoredInMKS.equalsIgnoreCase("true")) {
				bIsMKSConversionNeeded = true;
			}
		}
		_log.debug("[DELWKIRGNRescParamPlanConnector::_IsMKSConversionNeeded] <-- bIsConversionNeeded " + bIsMKSConversionNeeded);
		return bIsMKSConversionNeeded;
	}
	//
	private String _RoundOffTo6Digits(String istrValueFromModel, String istrUnit, Boolean bIsMKSConversionNeeded) {
		// Formats a numeric model value for display. An empty value, an empty unit or a unit
		// missing from the dictionary returns the input unchanged. Otherwise the value is parsed,
		// passed through the unit's value conversion when the flag is set, rounded to six decimal
		// places half-up, and the unit's localized name is appended with no space. For example
		// "1.23456789" with a unit named mm and no conversion gives "1.234568mm". A non-numeric
		// value makes parseDouble throw.
		Double      dValue = 0.0;
		String sOutputVal = istrValueFromModel;
		String sInput = "istrValueFromModel: "+istrValueFromModel+", istrUnit: "+istrUnit+", bIsMKSConversionNeeded: "+bIsMKSConversionNeeded;
		_log.debug("[DELWKIRGNRescParamPlanConnector::_RoundOffTo6Digits] Input is " + sInput);
		if (!istrValueFromModel.isEmpty()) {
			if (!istrUnit.isEmpty()) {
				IKweDictionary oDictionary = KweInterfacesServices.getKweDictionary();
				IKweUnit oUnit = oDictionary.findUnit(this.context, istrUnit);
				if (oUnit != null) {
					dValue = Double.parseDouble(sOutputVal);
					if (bIsMKSConversionNeeded) {
						dValue = oUnit.value(dValue);
					}
					_log.debug("[DELWKIRGNRescParamPlanConnector::_RoundOffTo6Digits] dValue : " + dValue);
					// BigDecimal.valueOf uses the double's shortest decimal form, so rounding
					// works on the digits the double prints, not on its exact binary value.
					BigDecimal bgValue = BigDecimal.valueOf(dValue);
					int iPrecision = 6;
					bgValue = bgValue.setScale(iPrecision, RoundingMode.HALF_UP);
					// Going back to a double drops trailing zeros, and Double.toString prints
					// magnitudes below 0.001 in exponent form, so 0.0001 comes out as "1.0E-4"
					// before the unit name.
					dValue = bgValue.doubleValue();
					_log.debug("[DELWKIRGNRescParamPlanConnector::_RoundOffTo6Digits] After Processing dValue : "+dValue);
					sOutputVal = dValue.toString() + oUnit.getNLSName(this.context);
					_log.debug("[DELWKIRGNRescParamPlanConnector::_RoundOffTo6Digits] sOutputVal "+sOutputVal);
				}
			}
		}
		return sOutputVal;
	}
	/**
	 * Fixed display name of this connector.
	 */
	@Override
	public String getLabel() {
		return "WKI - RGN Resource Parameter Plan Connector";
	}
	/**
	 * Returns an empty list, so this connector exposes no public properties.
	 */
	@Override
	public Collection<PublicProperty> getPublicProperties(RequestNfo reqInfo)
	{
		return Collections.emptyList();
	}
	/**
	 * Does nothing after a report is generated, so the rank map keeps its entries for as long as
	 * the instance lives.
	 */
	@Override
	public void afterReportGeneration() throws ConnectorException
	{
	}
}
