/*
 * Exposes data collect plans and their rows to the report data model: it registers navigation and
 * attribute methods on two types, then answers each invocation by resolving values through index
 * queries, JSON management attributes, extension attributes and unit conversion. Registration and
 * dispatch share one key list, METHOD_CALL_NAMES, whose positions serve as method kinds, so both
 * sides must name methods with the same strings. initialize must run first, because registration
 * reads config and the localized labels need the session language and context.
 * getDataCollectPlanRows produces the row objects and tags them with their parent plan; the
 * linked-resource, linked-item and linked-view methods read those tags. The rank cache is filled
 * while listing rows and read back by the rank method, so a row's rank is only known once its plan
 * has been listed on the same connector instance.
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
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.richText.RichText;
import com.lanvebex.catrgn.richText.TextRAW;
import com.lanvebex.catrgn.richText.html.TextHTML;
import com.lanvebex.enovia.webapps.richeditor.converter.ConversionUtil;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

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

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * context and reqInfo, used throughout but not declared here, are inherited from
 * AbstractPLMConnector; every attribute method below recomputes its inputs with fresh queries
 * rather than caching them, except the rank map.
 */
public final class DELWKIRGNDataCollectPlanConnector extends AbstractPLMConnector {

	private final XLogger _log = XLoggerFactory.getXLogger(getClass());
	/**
	 * Maps a row's PLMID to its 1-based position in the plan's tree order. It is filled only by
	 * getDataCollectPlanRows and read only by getDataCollectPlanRowRank. Nothing here clears it,
	 * so entries last as long as this connector instance and a row listed again gets its newer
	 * rank.
	 */
	private Map<String, Integer> _MapOfDCPRowPLMIDToRanks = new HashMap<String, Integer>();

	// ConnectorCodes
	private static final String METHOD_GET_DATA_COLLECT_PLAN_ROWS = "GetDataCollectPlanRows";
	/**
	 * These strings are both the entries of METHOD_CALL_NAMES and the literals passed to
	 * getMethodIndex, so each must match exactly, including case; several below start with a
	 * lower-case "get" and must be written that way at every call site.
	 */
	private static final String METHOD_GET_DATACOLLECTPLANROW_TXT = "GetDataCollectPlanRowText";
	private static final String METHOD_GET_DATACOLLECTPLANROW_TYPE = "GetDataCollectPlanRowType";
	private static final String METHOD_GET_DATACOLLECTPLANROW_MGTD = "GetDataCollectPlanRowMagnitude";
	private static final String METHOD_GET_DATACOLLECTPLANROW_UNIT = "GetDataCollectPlanRowUnit";
	private static final String METHOD_GET_DATACOLLECTPLANROW_FORMAT = "GetDataCollectPlanRowFormat";
	private static final String METHOD_GET_DATACOLLECTPLANROW_POSSIBLEVALS = "GetDataCollectPlanRowPossibleValues";
	private static final String METHOD_GET_DATACOLLECTPLANROW_MINVALUE = "GetDataCollectPlanRowMinValue";
	private static final String METHOD_GET_DATACOLLECTPLANROW_ISMINVALINCL = "GetDataCollectPlanRowIsMinValueIncluded";
	private static final String METHOD_GET_DATACOLLECTPLANROW_MAXVAL = "GetDataCollectPlanRowMaxValue";
	private static final String METHOD_GET_DATACOLLECTPLANROW_ISMAXVALINCL = "GetDataCollectPlanRowIsMaxValueIncluded";
	private static final String METHOD_GET_DATACOLLECTPLANROW_VAL = "GetDataCollectPlanRowValue";
	private static final String METHOD_GET_DATACOLLECTPLANROW_LINKED_REQNAME = "GetDataCollectPlanRowLinkedRequirementName";
	private static final String METHOD_GET_DATACOLLECTPLANROW_RANK = "GetDataCollectPlanRowRank";
	private static final String METHOD_GET_DATACOLLECTPLANROW_CONTROLMINVALUE = "GetDataCollectPlanRowControlMinValue";
	private static final String METHOD_GET_DATACOLLECTPLANROW_ISCONTROLMINVALINCL = "GetDataCollectPlanRowIsControlMinValueIncluded";
	private static final String METHOD_GET_DATACOLLECTPLANROW_CONTROLMAXVAL = "GetDataCollectPlanRowControlMaxValue";
	private static final String METHOD_GET_DATACOLLECTPLANROW_ISCONTROLMAXVALINCL = "GetDataCollectPlanRowIsControlMaxValueIncluded";
	/**
	 * The three linked-object keys and the conformance key begin with a lower-case letter, unlike
	 * the others; the literals used in registration and in doInvoke follow the same spelling.
	 */
	private static final String METHOD_GET_DATACOLLECTPLANROW_LINKEDRESC = "getDataCollectPlanRowLinkedResc";
	private static final String METHOD_GET_DATACOLLECTPLANROW_LINKEDMFGITEM = "getDataCollectPlanRowLinkedMfgItem";
	private static final String METHOD_GET_DATACOLLECTPLANROW_LINKEDVIEWS = "getDataCollectPlanRowLinkedViews";
	private static final String METHOD_GET_DATACOLLECTPLANROW_CAPABLE_RESOURCES = "GetCapableResources";
	private static final String METHOD_GET_DATACOLLECTPLANROW_CAPABLE_RESOURCES_CNX = "GetCapableResourcesCnx";
	private static final String METHOD_GET_DATACOLLECTPLANROW_PLAINTXT = "GetDataCollectPlanRowPlainText";
	private static final String METHOD_GET_DATACOLLECTPLANROW_LINKED_REQ = "GetDataCollectPlanRowLinkedRequirement";
	private static final String METHOD_GET_DATACOLLECTPLANROW_CONFORMANCEVALS = "getDataCollectPlanRowConformanceValues";

	// Data Collect Plan Reference attributes and types
	public static final String VPLMTYP_WKDATACOLLECTPLAN_REFERENCE = "DELWkiDataCollectPlanReference";
	/**
	 * Row type: it is the type filter when expanding a plan, the name fillMethodsOfType matches,
	 * and the middle part of the connection attribute names built in
	 * getDataCollectPlanRowCnxAttrValue.
	 */
	public static final String VPLMTYP_WKDATACOLLECTPLANROW_CNX = "PLMSpecifyHowToCollectDataCnx";
	/**
	 * The ATTR_ values are request keys that the private helpers compare against to choose a
	 * branch; they are not themselves queried, the helpers build the real attribute names from
	 * them.
	 */
	public static final String ATTR_DATACOLLECTPLANROW_RICHTEXT = "DataCollectPlanRowRichText";
	public static final String ATTR_DATACOLLECTPLANROW_TYPE = "DataCollectPlanRowType";
	public static final String ATTR_DATACOLLECTPLANROW_MGTD = "DataCollectPlanRowMagnitude";
	public static final String ATTR_DATACOLLECTPLANROW_UNIT = "DataCollectPlanRowUnit";
	public static final String ATTR_DATACOLLECTPLANROW_FORMAT = "DataCollectPlanRowFormat";
	public static final String ATTR_DATACOLLECTPLANROW_POSSIBLE_VALUES = "DataCollectPlanRowPossibleValues";
	public static final String ATTR_DATACOLLECTPLANROW_MINVALUE = "DataCollectPlanRowMinValue";
	public static final String ATTR_DATACOLLECTPLANROW_ISMININCL = "DataCollectPlanRowIsMinIncluded";
	public static final String ATTR_DATACOLLECTPLANROW_MAXVALUE = "DataCollectPlanRowMaxValue";
	public static final String ATTR_DATACOLLECTPLANROW_ISMAXINCL = "DataCollectPlanRowIsMaxIncluded";
	public static final String ATTR_DATACOLLECTPLANROW_VALUE = "DataCollectPlanRowValue";
	/**
	 * Values of the "Type" field in the row's JSON; getDataCollectPlanRowType maps any other value
	 * to "Real", and the helpers treat Real as the only unit-converted kind.
	 */
	public static final String TYPE_DATACOLLECTPLANROW_INT = "Integer";
	public static final String TYPE_DATACOLLECTPLANROW_TEXT = "Text";
	public static final String TYPE_DATACOLLECTPLANROW_BOOL = "Boolean";
	public static final String TYPE_DATACOLLECTPLANROW_TS = "Timestamp";
	/**
	 * Request keys for the control-limit helper only; the target-value helper ignores them and
	 * returns an empty string if given one.
	 */
	public static final String ATTR_DATACOLLECTPLANROW_CONTROLMINVALUE = "DataCollectPlanRowControlMinValue";
	public static final String ATTR_DATACOLLECTPLANROW_ISCONTROLMININCL = "DataCollectPlanRowIsControlMinIncluded";
	public static final String ATTR_DATACOLLECTPLANROW_CONTROLMAXVALUE = "DataCollectPlanRowControlMaxValue";
	public static final String ATTR_DATACOLLECTPLANROW_ISCONTROLMAXINCL = "DataCollectPlanRowIsControlMaxIncluded";

	/**
	 * A name's position in this list is the kind stored on each registered Method and compared in
	 * doInvoke, for example "GetDataCollectPlanRows" is 0 and "GetDataCollectPlanRowRank" is 13.
	 * All 26 entries are distinct, so indexOf is unambiguous; moving an entry changes the kinds of
	 * every entry after it.
	 */
	private static final List<String> METHOD_CALL_NAMES = Arrays.asList(METHOD_GET_DATA_COLLECT_PLAN_ROWS,
			METHOD_GET_DATACOLLECTPLANROW_TXT, METHOD_GET_DATACOLLECTPLANROW_TYPE,
			METHOD_GET_DATACOLLECTPLANROW_MGTD, METHOD_GET_DATACOLLECTPLANROW_UNIT,
			METHOD_GET_DATACOLLECTPLANROW_FORMAT, METHOD_GET_DATACOLLECTPLANROW_POSSIBLEVALS,
			METHOD_GET_DATACOLLECTPLANROW_MINVALUE, METHOD_GET_DATACOLLECTPLANROW_ISMINVALINCL,
			METHOD_GET_DATACOLLECTPLANROW_MAXVAL, METHOD_GET_DATACOLLECTPLANROW_ISMAXVALINCL,
			METHOD_GET_DATACOLLECTPLANROW_VAL, METHOD_GET_DATACOLLECTPLANROW_LINKED_REQNAME,
			METHOD_GET_DATACOLLECTPLANROW_RANK, METHOD_GET_DATACOLLECTPLANROW_CONTROLMINVALUE,
			METHOD_GET_DATACOLLECTPLANROW_ISCONTROLMINVALINCL, METHOD_GET_DATACOLLECTPLANROW_CONTROLMAXVAL,
			METHOD_GET_DATACOLLECTPLANROW_ISCONTROLMAXVALINCL, METHOD_GET_DATACOLLECTPLANROW_LINKEDRESC,
			METHOD_GET_DATACOLLECTPLANROW_LINKEDMFGITEM, METHOD_GET_DATACOLLECTPLANROW_LINKEDVIEWS,
			METHOD_GET_DATACOLLECTPLANROW_CAPABLE_RESOURCES, METHOD_GET_DATACOLLECTPLANROW_CAPABLE_RESOURCES_CNX,
			METHOD_GET_DATACOLLECTPLANROW_PLAINTXT, METHOD_GET_DATACOLLECTPLANROW_LINKED_REQ,
			METHOD_GET_DATACOLLECTPLANROW_CONFORMANCEVALS);

	/**
	 * Set in initialize from the request and used only to pick the language of the labels fetched
	 * by _GetNLSValue.
	 */
	protected String sessionLanguage;
	/**
	 * Set in initialize; both registration methods call getTypeNamed on it and
	 * getDataCollectPlanRows uses it for the row type, so none of them may run before initialize.
	 */
	protected ConnectorConfigurationItf config;

	/**
	 * Fetches a localized label for a key, with an empty default, through PPRConnectorServices;
	 * each registered method uses two keys, its method name plus "NLS" for the label and plus
	 * "NLS_Desc" for the description.
	 */
	private I18nString _GetNLSValue(String key) {
		return PPRConnectorServices.GetNLSValue(this.context, this.sessionLanguage, key, "");
	}

	/**
	 * Adds no types; this connector only attaches methods to the types it matches by name in
	 * fillMethodsOfType.
	 */
	public void fillTypes(RequestNfo reqInfo, TypeStructure types) throws IRGNConnector.ConnectorException {
	}

	/**
	 * Matching is case-insensitive on the simple name and the two checks are independent ifs; a
	 * type matching neither string receives no methods from this connector.
	 */
	public void fillMethodsOfType(RequestNfo reqInfo, Type type) throws IRGNConnector.ConnectorException {
		this._log.debug("DELWKIRGNDataCollectPlanConnector::fillMethodsOfType - " + type.getSimpleName());
		if (type.getSimpleName().equalsIgnoreCase("DELWkiDataCollectPlanReference")) {
			addMethodsForTypeVPLMtypDELWkiDataCollectPlanReference(type);
		}
		if (type.getSimpleName().equalsIgnoreCase("PLMSpecifyHowToCollectDataCnx")) {
			addMethodsForTypeVPLMtypDELWkiDataCollectPlanRow(type);
		}
	}

	/**
	 * Overrides without a throws clause, so a checked ConnectorException from the superclass is
	 * wrapped in a RuntimeException with the same message and cause. super.initialize runs first
	 * so the inherited context is ready before the fields below are set.
	 */
	@Override
	public void initialize(RequestNfo reqInfo) {
		try {
			super.initialize(reqInfo);
		} catch (IRGNConnector.ConnectorException e) {
			throw new RuntimeException(e.getMessage(), e);
		}

		this.sessionLanguage = reqInfo.getLanguage();
		// The assert is only checked when assertions are enabled; otherwise a missing
		// configuration shows up later as a NullPointerException when methods are registered.
		this.config = reqInfo.getProperty(ConnectorConfigurationItf.class);
		assert this.config != null;
	}

	/**
	 * Registers the three navigation methods of a plan reference: the rows, returning the row
	 * connection type, and the capable resources and capable resource connections. The navigation
	 * methods pass 2 and the attribute methods pass 0 in the same argument position, and each
	 * method's return type is looked up by name in the configuration.
	 */
	public void addMethodsForTypeVPLMtypDELWkiDataCollectPlanReference(Type pType) throws IRGNConnector.ConnectorException {
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowsMethod",
				_GetNLSValue("GetDataCollectPlanRowsMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowsMethodNLS_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex("GetDataCollectPlanRows"), 2, this.config.getTypeNamed("PLMSpecifyHowToCollectDataCnx", this), this);
		// The kind here is "GetCapableResources", while the registered method name is
		// "GetCapableResourcesMethod"; dispatch goes by kind only, so the two strings need not
		// match.
		DataModelFactory.newMethod(pType, "GetCapableResourcesMethod",
				_GetNLSValue("GetCapableResourcesMethodNLS"),
				_GetNLSValue("GetCapableResourcesMethodNLS_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex("GetCapableResources"), 2, this.config.getTypeNamed("VPMReference", this), this);	
	
		DataModelFactory.newMethod(pType, "GetCapableResourcesCnxMethod",
				_GetNLSValue("GetCapableResourcesCnxMethodNLS"),
				_GetNLSValue("GetCapableResourcesCnxMethodNLS_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex("GetCapableResourcesCnx"), 2, this.config.getTypeNamed("DELAsmProcessCanUseCnx", this),
				this);
	}

	/**
	 * Registers the row's attribute methods plus three navigation methods. Each call follows the
	 * same pattern: method name, label and description keys derived from it, category, kind from
	 * getMethodIndex, the 0 or 2 flag, and the return type.
	 */
	public void addMethodsForTypeVPLMtypDELWkiDataCollectPlanRow(Type pType) throws IRGNConnector.ConnectorException {
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowTextMethod",
				_GetNLSValue("GetDataCollectPlanRowTextMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowTextMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex("GetDataCollectPlanRowText"), 0, Util.STANDARD_RICHTEXT, this);
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowTypeMethod",
				_GetNLSValue("GetDataCollectPlanRowTypeMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowTypeMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex("GetDataCollectPlanRowType"), 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowMagnitudeMethod",
				_GetNLSValue("GetDataCollectPlanRowMagnitudeMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowMagnitudeMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex("GetDataCollectPlanRowMagnitude"), 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowUnitMethod",
				_GetNLSValue("GetDataCollectPlanRowUnitMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowUnitMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex("GetDataCollectPlanRowUnit"), 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowFormatMethod",
				_GetNLSValue("GetDataCollectPlanRowFormatMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowFormatMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex("GetDataCollectPlanRowFormat"), 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowPossibleValuesMethod",
				_GetNLSValue("GetDataCollectPlanRowPossibleValuesMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowPossibleValuesMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex("GetDataCollectPlanRowPossibleValues"), 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowMinValueMethod",
				_GetNLSValue("GetDataCollectPlanRowMinValueMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowMinValueMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex("GetDataCollectPlanRowMinValue"), 0, Util.STANDARD_STRING, this);
		// The method name says "IsMinIncluded" but the kind key is
		// "GetDataCollectPlanRowIsMinValueIncluded"; the kind key is what doInvoke compares, so
		// renaming the method name alone does not change dispatch.
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowIsMinIncludedMethod",
				_GetNLSValue("GetDataCollectPlanRowIsMinIncludedMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowIsMinIncludedMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex("GetDataCollectPlanRowIsMinValueIncluded"), 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowMaxValueMethod",
				_GetNLSValue("GetDataCollectPlanRowMaxValueMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowMaxValueMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex("GetDataCollectPlanRowMaxValue"), 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowIsMaxIncludedMethod",
				_GetNLSValue("GetDataCollectPlanRowIsMaxIncludedMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowIsMaxIncludedMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex("GetDataCollectPlanRowIsMaxValueIncluded"), 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowValueMethod",
				_GetNLSValue("GetDataCollectPlanRowValueMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowValueMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex("GetDataCollectPlanRowValue"), 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowLinkedRequirementNameMethod",
				_GetNLSValue("GetDataCollectPlanRowLinkedRequirementNameMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowLinkedRequirementNameMethodNLS_Desc"),
				I18nUtil.STR_ATTRIBUTE_CATEGORY, getMethodIndex("GetDataCollectPlanRowLinkedRequirementName"), 0,
				Util.STANDARD_STRING, this);
		// Declared as an integer result to match getDataCollectPlanRowRank, which returns an
		// Integer and -1 when the rank is unknown.
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowRankMethod",
				_GetNLSValue("GetDataCollectPlanRowRankMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowRankMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex("GetDataCollectPlanRowRank"), 0, Util.STANDARD_INTEGER, this);
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowControlMinValueMethod",
				_GetNLSValue("GetDataCollectPlanRowControlMinValueMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowControlMinValueMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex("GetDataCollectPlanRowControlMinValue"), 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowIsControlMinIncludedMethod",
				_GetNLSValue("GetDataCollectPlanRowIsControlMinIncludedMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowIsControlMinIncludedMethodNLS_Desc"),
				I18nUtil.STR_ATTRIBUTE_CATEGORY, getMethodIndex("GetDataCollectPlanRowIsControlMinValueIncluded"), 0,
				Util.STANDARD_STRING, this);
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowControlMaxValueMethod",
				_GetNLSValue("GetDataCollectPlanRowControlMaxValueMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowControlMaxValueMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex("GetDataCollectPlanRowControlMaxValue"), 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowIsControlMaxIncludedMethod",
				_GetNLSValue("GetDataCollectPlanRowIsControlMaxIncludedMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowIsControlMaxIncludedMethodNLS_Desc"),
				I18nUtil.STR_ATTRIBUTE_CATEGORY, getMethodIndex("GetDataCollectPlanRowIsControlMaxValueIncluded"), 0,
				Util.STANDARD_STRING, this);
		// The return type registered here reaches the invoked method as method.getType(), which
		// getDataCollectPlanRowLinkedResc hands to the object factory, so this configuration type
		// becomes the type of each returned resource.
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowLinkedRescMethod",
				_GetNLSValue("GetDataCollectPlanRowLinkedRescMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowLinkedRescMethodNLS_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex("getDataCollectPlanRowLinkedResc"), 2, this.config.getTypeNamed("rel_VPMInstance", this), this);
		// Likewise, rel_DELFmiFunctionInstance becomes the type of the item objects built in
		// getDataCollectPlanRowLinkedMfgItems.
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowLinkedMfgItemMethod",
				_GetNLSValue("GetDataCollectPlanRowLinkedMfgItemMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowLinkedMfgItemMethodNLS_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex("getDataCollectPlanRowLinkedMfgItem"), 2,
				this.config.getTypeNamed("rel_DELFmiFunctionInstance", this), this);
		// The PictureFile type is registered here; getDataCollectPlanRowLinkedViews delegates to
		// the publishing service and does not pass method.getType() on.
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowLinkedViewsMethod",
				_GetNLSValue("GetDataCollectPlanRowLinkedViewsMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowLinkedViewsMethodNLS_Desc"), I18nUtil.STR_NAVIGATION_CATEGORY,
				getMethodIndex("getDataCollectPlanRowLinkedViews"), 2, this.config.getTypeNamed("PictureFile", this), this);
		// The conformance values are returned as one string built by List.toString, so it is
		// declared as a plain string rather than a list.
		DataModelFactory.newMethod(pType, "GetDataCollectPlanRowConformanceValuesMethod",
				_GetNLSValue("GetDataCollectPlanRowConformanceValuesMethodNLS"),
				_GetNLSValue("GetDataCollectPlanRowConformanceValuesMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				getMethodIndex("getDataCollectPlanRowConformanceValues"), 0, Util.STANDARD_STRING, this);

	}

	// ====================================================
	@SuppressWarnings("unchecked")
	public Object doInvoke(EnoviaObject object, Method method, Object... args) throws IRGNConnector.ConnectorException {
		// Dispatches by comparing the Method's kind with the index of each key in turn; every
		// comparison calls getMethodIndex again, which logs and searches the 26-entry list, so a
		// branch near the end performs up to 26 lookups.
		try {
			// The kind was fixed at registration by getMethodIndex on the same list, which is why
			// it can be compared with fresh getMethodIndex results here.
			int kind = method.getKind();

			if (kind == getMethodIndex("GetDataCollectPlanRows"))
				return getDataCollectPlanRows(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowText"))
				return getDataCollectPlanRowText(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowType"))
				return getDataCollectPlanRowType(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowMagnitude"))
				return getDataCollectPlanRowMagnitude(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowUnit"))
				return getDataCollectPlanRowUnit(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowFormat"))
				return getDataCollectPlanRowFormat(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowPossibleValues"))
				return getDataCollectPlanRowPossibleValues(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowMinValue"))
				return getDataCollectPlanRowMinValue(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowIsMinValueIncluded"))
				return getDataCollectPlanRowIsMinValueIncluded(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowMaxValue"))
				return getDataCollectPlanRowMaxValue(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowIsMaxValueIncluded"))
				return getDataCollectPlanRowIsMaxValueIncluded(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowValue"))
				return getDataCollectPlanRowValue(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowLinkedRequirementName"))
				return getDataCollectPlanRowLinkedRequirementName(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowRank"))
				return getDataCollectPlanRowRank(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowControlMinValue"))
				return getDataCollectPlanRowControlMinValue(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowIsControlMinValueIncluded"))
				return getDataCollectPlanRowIsControlMinValueIncluded(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowControlMaxValue"))
				return getDataCollectPlanRowControlMaxValue(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowIsControlMaxValueIncluded"))
				return getDataCollectPlanRowIsControlMaxValueIncluded(object, method, args);
			else if (kind == getMethodIndex("getDataCollectPlanRowLinkedResc"))
				return getDataCollectPlanRowLinkedResc(object, method, args);
			else if (kind == getMethodIndex("getDataCollectPlanRowLinkedMfgItem"))
				return getDataCollectPlanRowLinkedMfgItems(object, method, args);
			else if (kind == getMethodIndex("getDataCollectPlanRowLinkedViews"))
				return getDataCollectPlanRowLinkedViews(object, method, args);
			else if (kind == getMethodIndex("GetCapableResources"))
				return getCapableResources(object, method, args);
			else if (kind == getMethodIndex("GetCapableResourcesCnx"))
				return getCapableResourcesCnx(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowLinkedRequirement"))
				return getDataCollectPlanRowLinkedRequirement(object, method, args);
			else if (kind == getMethodIndex("GetDataCollectPlanRowPlainText"))
				return getDataCollectPlanRowPlainText(object, method, args);
			else if (kind == getMethodIndex("getDataCollectPlanRowConformanceValues"))
				return getDataCollectPlanRowConformanceValues(object, method, args);
			else
				throw new IRGNConnector.ConnectorException(
						"[DELWKIRGNDataCollectPlanConnector::doInvoke] Unknown Method Kind: " + method.toString());

		} catch (Exception err) {
			// Any exception from a branch, including the unknown-kind one thrown just above, ends
			// here; the stack trace goes to standard error and the new exception carries only the
			// Method's text, not the original exception.
			this._log.debug("[DELWKIRGNDataCollectPlanConnector::doInvoke] Error invoking method");
			err.printStackTrace();
			throw new IRGNConnector.ConnectorException(
					"[DELWKIRGNDataCollectPlanConnector::doInvoke] Failed to invoke: " + method.toString());
		}
	}

	/**
	 * Returns the position of the name in METHOD_CALL_NAMES using List.indexOf, which compares
	 * with equals, so the lookup is case-sensitive: "GetDataCollectPlanRowRank" gives 13, while
	 * "getDataCollectPlanRowRank" gives -1 and throws.
	 */
	private int getMethodIndex(String iMethodName) throws IRGNConnector.ConnectorException {

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getMethodIndex] iMethodName - " + iMethodName);
		int index = METHOD_CALL_NAMES.indexOf(iMethodName);
		if (index < 0) {
			throw new IRGNConnector.ConnectorException(
					String.format("No such method %s in connector %s", iMethodName, this.getClass().getName()));
		} else {
			this._log.debug("[DELWKIRGNDataCollectPlanConnector::getMethodIndex] index - " + index);
			return index;
		}
	}

	/**
	 * Empty, so the rank cache is not reset between reports; it lives as long as this connector
	 * instance.
	 */
	public void afterReportGeneration() throws IRGNConnector.ConnectorException {
	}

	/*
	 * Return Data Collect Plan Row(PLM Connection) list as Direct Children of Data
	 * Collect Plan
	 * 
	 */
	public List<EnoviaObject> getDataCollectPlanRows(EnoviaObject object, Method method, Object... args)
			throws Exception {
		// Expands the plan to its row connections, orders them numerically by their tree-order
		// attribute, assigns ranks 1, 2, 3 in that order, caches each rank by PLMID, and returns
		// one row object per rank.
		List<EnoviaObject> oRetVal = new ArrayList<EnoviaObject>();

		// The plan's physical id is the expansion root and is also stored on each row so the
		// linked-object methods can climb back to the plan.
		final String opPhysicalID = object.getPhysicalID();
		String sCurPhyID;
		BigDecimal bgSortOrder;

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRows] opPhysicalID " + opPhysicalID);

		List<String> iDataCollectRowTypes = Arrays.asList(VPLMTYP_WKDATACOLLECTPLANROW_CNX);
		// The row's own PID is later read from the "resourceid" key of each result map, not from
		// "physicalid", so that key must be present in every non-empty result.
		List<String> iExpectedAttrs = Arrays.asList("physicalid", "type", "label", "bo.PLMConnection.V_CnxTreeOrder");
		String sCnxTreeOrder;

		// Each list element holds one expanded object as attribute name to values; only the first
		// value of each attribute is used below.
		List<Map<String, List<String>>> listAttribValsMap = DELWKIRGNIndexQueryServicesExpand.LaunchAttributesExpand(
				opPhysicalID, iExpectedAttrs, iDataCollectRowTypes, this.context);
		if ((listAttribValsMap != null) && !listAttribValsMap.isEmpty()) {
			this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRows] listAttribValsMap is not null");
			// The sorted set gives ascending numeric order and the map turns each order value back
			// into its row PID.
			SortedSet<BigDecimal> orderedSortOrders = new TreeSet<BigDecimal>();
			Map<BigDecimal, String> orderedPhyIDs = new HashMap<BigDecimal, String>();

			for (Map<String, List<String>> curAttribVals : listAttribValsMap) {
				if ((curAttribVals != null) && !curAttribVals.isEmpty()) {
					// A non-empty map without a "resourceid" entry throws here, and doInvoke then
					// reports the whole call as failed.
					sCurPhyID = curAttribVals.get("resourceid").get(0);
					this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRows] sCurPhyID " + sCurPhyID);

					// This is our own identifier
					if (!sCurPhyID.equals(opPhysicalID)) {
						// The tree-order value is a string; a map whose order value is null or
						// empty is skipped entirely and gets no rank.
						sCnxTreeOrder = curAttribVals.get("bo.PLMConnection.V_CnxTreeOrder").get(0);
						this._log.debug(
								"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRows] sCnxTreeOrder " + sCnxTreeOrder);
						if ((null != sCnxTreeOrder) && !sCnxTreeOrder.isEmpty() && (null != sCurPhyID)
								&& !sCurPhyID.isEmpty()) {
							// BigDecimal parsing orders numerically, for example "10", "2" and
							// "1.5" give ranks 1 for 1.5, 2 for 2 and 3 for 10, not the string
							// order "1.5", "10", "2"; a non-numeric value throws
							// NumberFormatException.
							bgSortOrder = new BigDecimal(sCnxTreeOrder);
							this._log.debug(
									"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRows] Inserting bgSortOrder "
											+ bgSortOrder);
							// If two rows share an order value, the set holds it once and the map
							// keeps the PID put last, so only that row is returned and ranked.
							orderedSortOrders.add(bgSortOrder);
							orderedPhyIDs.put(bgSortOrder, sCurPhyID);
						}
					}
				}
			}

			String sCurSortOrder;
			String sCurPID;
			String sPLMID;
			String sCurDCRRowName;
			// Counts distinct order values, which can be fewer than the number of expanded rows.
			int sizeOfRetVals = orderedSortOrders.size();
			this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRows] LaunchAttributesExpand returned children - " + sizeOfRetVals );
			// Ranks are 1-based; getDataCollectPlanRowRank uses -1 as its "unknown" value, so a
			// real rank never collides with it.
			Integer index = 1;
			for (BigDecimal curSortOrder : orderedSortOrders) {
				sCurSortOrder = curSortOrder.toString();
				this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRows] sCurSortOrder " + sCurSortOrder);
				if ((null != sCurSortOrder) && !sCurSortOrder.isEmpty()) {
					sCurPID = orderedPhyIDs.get(curSortOrder);
					this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRows] sCurPID " + sCurPID);
					if ((null != sCurPID) && !sCurPID.isEmpty()) {
						// The cache is keyed by PLMID, not physical id, and
						// getDataCollectPlanRowRank converts the row's physical id with the same
						// call and the same false flag so the keys match.
						sPLMID = PLMConnectorServices.getPLMID(this.context, sCurPID, false);
						// The row's display name is derived from its PLMID rather than read from
						// the expanded "label" attribute.
						sCurDCRRowName = PLMConnectorServices.getNameFromPLMID(this.context, sPLMID);

						final Type dcpRowType = this.config.getTypeNamed(VPLMTYP_WKDATACOLLECTPLANROW_CNX, this);
						// Storing Current DCRPLMID and corresponding rank in a map for here and use in
						// Rank method
						if (_MapOfDCPRowPLMIDToRanks.containsKey(sPLMID)) {
							_MapOfDCPRowPLMIDToRanks.remove(sPLMID);
							this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRows] removed entry from cache map for current DCP Row " + sPLMID );					
						}
						_MapOfDCPRowPLMIDToRanks.put(sPLMID, index);
						this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRows] added entry in cache map for current DCP Row with Rank " + index );						
						final EnoviaObject writeInstrEnoviaObj = EnoviaObject.newObject(dcpRowType, sPLMID,
								sCurDCRRowName, this.config, this);
						// ParentPID is read by getDataCollectPlanRowLinkedResc and
						// getDataCollectPlanRowLinkedMfgItems to reach the plan's parents; row
						// objects built elsewhere lack it.
						writeInstrEnoviaObj.addAdditionalData("ParentPID", opPhysicalID);
						// We also add the object itself
						writeInstrEnoviaObj.addAdditionalData("ParentEObj", object);
						
						oRetVal.add(writeInstrEnoviaObj);
						// The index only advances for rows actually added, so ranks stay
						// contiguous even when an order value has no usable PID.
						index += 1;
					}
				}
			}
		}

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRows] <--");
		// An empty list is returned when the expansion yields nothing.
		return oRetVal;
	}

	/**
	 * Reads all values of one attribute of the object and returns the first that contains the
	 * search term, both sides lower-cased, or an empty string. For values ["X",
	 * "abcdelexttargetvaluesZ"] and term "DELExtTargetValues" the second value is returned; an
	 * empty attribute name returns "" without querying.
	 */
	private String getDataCollectPlanRowAttrValue(EnoviaObject object, String isInputRequested, String sSearchTerm)
			throws Exception {

		this._log.debug(
				"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowAttrValue] --> isInputRequested " + isInputRequested);
		String opPhysicalID = object.getPhysicalID();
		String oAttrValueRequested = "";

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowAttrValue] opPhysicalID " + opPhysicalID);

		// Find out which attribute
		String sAttributeName = "NOT_DEFINED";
		String sValCurVal;
		// "NOT_DEFINED" is the no-attribute sentinel; an empty request keeps it and so skips the
		// query.
		if (!isInputRequested.isEmpty()) {
			sAttributeName = isInputRequested;
		}

		if (!sAttributeName.equals("NOT_DEFINED")) {
			this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowAttrValue] sAttributeName " + sAttributeName);
			List<String> listAttrVals = DELWKIRGNIndexQueryServicesExpand.GetAttributeValues(opPhysicalID,
					sAttributeName, this.context);
			if ((null != listAttrVals) && !listAttrVals.isEmpty()) {
				// First value containing the search term
				for (String sCurVal : listAttrVals) {
					sValCurVal = sCurVal;
					// Lower-casing uses the default locale on both sides, so the match ignores
					// case; the search term itself must not be null.
					if (sValCurVal.toLowerCase().contains(sSearchTerm.toLowerCase())) {
						oAttrValueRequested = sValCurVal;
						// Values are tested in the order the query returns them and the first
						// match wins.
						break;
					}
				}
			}
			this._log.debug(
					"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowAttrValue] oAttrValueRequested " + oAttrValueRequested);
		}

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowAttrValue] <--");
		return oAttrValueRequested;
	}

	/**
	 * Reads one of the two attributes stored on the row connection: the rich text for the
	 * rich-text key, or the shared type/magnitude/unit/format JSON for any of those four keys;
	 * other keys return "".
	 */
	private String getDataCollectPlanRowCnxAttrValue(EnoviaObject object, String isInputRequested) throws Exception {

		this._log.debug(
				"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowCnxAttrValue] --> isInputRequested " + isInputRequested);
		String opPhysicalID = object.getPhysicalID();
		String oAttrValueRequested = "";

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowCnxAttrValue] opPhysicalID " + opPhysicalID);

		// Find out which attribute
		String sAttributeName = "NOT_DEFINED";
		if (isInputRequested.equals(ATTR_DATACOLLECTPLANROW_RICHTEXT)) {
			sAttributeName = "bo." + VPLMTYP_WKDATACOLLECTPLANROW_CNX + ".V_DCRichText";
		} else if (isInputRequested.equals(ATTR_DATACOLLECTPLANROW_TYPE)
				|| isInputRequested.equals(ATTR_DATACOLLECTPLANROW_MGTD)
				|| isInputRequested.equals(ATTR_DATACOLLECTPLANROW_UNIT)
				|| isInputRequested.equals(ATTR_DATACOLLECTPLANROW_FORMAT)) {
			// Type, magnitude, unit and format all live in one JSON value, so each of their
			// getters re-reads this same attribute and then extracts its own field from the
			// "TypeMagnitudeUnitFormat" object.
			sAttributeName = "bo." + VPLMTYP_WKDATACOLLECTPLANROW_CNX + ".V_DCTypeMagnitudeUnitOrFormat";
		}

		if (!sAttributeName.equals("NOT_DEFINED")) {
			this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowCnxAttrValue] sAttributeName " + sAttributeName);

			oAttrValueRequested = DELWKIRGNIndexQueryServicesExpand.GetAttributeValue(opPhysicalID, sAttributeName,
					this.context);
			this._log.debug(
					"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowCnxAttrValue] oAttrValueRequested " + oAttrValueRequested);
		}

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowCnxAttrValue] <--");
		return oAttrValueRequested;
	}

	/**
	 * Resolves a target-value item for a row: the min or max value, whether min or max is
	 * included, or the single value. Text, Boolean and Timestamp rows have none and return "".
	 * Otherwise the extension kind is found, the management JSON says which limits are set, and
	 * either the JSON answer is returned directly for the inclusion keys or an attribute name is
	 * built and read.
	 */
	private String getDataCollectPlanRowExtnAttrValue(EnoviaObject object, String isType, String isUnit,
			String isInputRequested) throws Exception {

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrValue] -->  ");
		String opPhysicalID = object.getPhysicalID();
		String oAttrValueRequested = "";
		String sInput = "isInputRequested " + isInputRequested + ", opPhysicalID " + opPhysicalID + ", isType " + isType
				+ ", isUnit " + isUnit;
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrValue]  sInput " + sInput);

		// Find out which attribute
		String sAttributeName = "NOT_DEFINED";
		String sJSONAttrVal = "";

		if (isInputRequested.equals(ATTR_DATACOLLECTPLANROW_ISMININCL)
				|| isInputRequested.equals(ATTR_DATACOLLECTPLANROW_MINVALUE)
				|| isInputRequested.equals(ATTR_DATACOLLECTPLANROW_ISMAXINCL)
				|| isInputRequested.equals(ATTR_DATACOLLECTPLANROW_MAXVALUE)
				|| isInputRequested.equals(ATTR_DATACOLLECTPLANROW_VALUE)) {

			// The target values management attribute tells which limits are set
			String sTargetRangeValAttrName = "bo.DELExtTargetValuesWithRangeAbstract.V_TargetValuesMngt";

			// Do we have to get JSON attribute for type?
			if (isType.equals(TYPE_DATACOLLECTPLANROW_TEXT) || isType.equals(TYPE_DATACOLLECTPLANROW_BOOL)
					|| isType.equals(TYPE_DATACOLLECTPLANROW_TS)) {
				// No target values for these types
			} else {
				// Now that we have sType... determine right Extn Attribute
				String sJSONAttrKindVal = getDataCollectPlanRowAttrValue(object, "ds6w:kind", "DELExtTargetValues");
				this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrValue] ds6w:kind sJSONAttrKindVal - "
						+ sJSONAttrKindVal);

				// The kind is the first "ds6w:kind" value containing "DELExtTargetValues",
				// case-insensitive; if no value matches, no attribute name is set and the result
				// is "".
				if ((sJSONAttrKindVal != null) && !sJSONAttrKindVal.isEmpty()) {
					// The management attribute holds JSON whose "RangeAndValue" object has "Min",
					// "Max" and "Value" fields; only one of them is extracted per call.
					sJSONAttrVal = DELWKIRGNIndexQueryServicesExpand.GetAttributeValue(opPhysicalID,
							sTargetRangeValAttrName, this.context);
					this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrValue] sTargetRangeValAttrName sJSONAttrRangeVal - "
							+ sJSONAttrVal);

					if (isInputRequested.equals(ATTR_DATACOLLECTPLANROW_ISMININCL)
							|| isInputRequested.equals(ATTR_DATACOLLECTPLANROW_MINVALUE)) {
						sJSONAttrVal = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sJSONAttrVal,
								"RangeAndValue", "Min");
						this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrValue] sIsMinSet - "
								+ sJSONAttrVal);

						// "NotSet", in any case, leaves the result empty; any other value is
						// either returned as the inclusion answer or means the limit value itself
						// can be read.
						if (!sJSONAttrVal.equalsIgnoreCase("NotSet")) {
							if (isInputRequested.equals(ATTR_DATACOLLECTPLANROW_ISMININCL)) {
								// The inclusion keys return the raw JSON text, such as "Included"
								// or "Excluded"; the public getters turn that into "true" or
								// "false".
								oAttrValueRequested = sJSONAttrVal;
							} else {
								// Integer limits are read from the fixed Integer extension; any
								// other type uses the kind found above, so for a kind K the min is
								// read from "bo.K.V_MinValue".
								if (isType.equals(TYPE_DATACOLLECTPLANROW_INT)) {
									sAttributeName = "bo.DELExtTargetValuesInteger.V_MinValue";
								} else {
									sAttributeName = "bo." + sJSONAttrKindVal + ".V_MinValue";
								}
							}
						}
					} else if (isInputRequested.equals(ATTR_DATACOLLECTPLANROW_ISMAXINCL)
							|| isInputRequested.equals(ATTR_DATACOLLECTPLANROW_MAXVALUE)) {
						sJSONAttrVal = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sJSONAttrVal,
								"RangeAndValue", "Max");
						this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrValue] sIsMaxSet - "
								+ sJSONAttrVal);

						if (!sJSONAttrVal.equalsIgnoreCase("NotSet")) {
							if (isInputRequested.equals(ATTR_DATACOLLECTPLANROW_ISMAXINCL)) {
								oAttrValueRequested = sJSONAttrVal;
							} else {
								if (isType.equals(TYPE_DATACOLLECTPLANROW_INT)) {
									sAttributeName = "bo.DELExtTargetValuesInteger.V_MaxValue";
								} else {
									sAttributeName = "bo." + sJSONAttrKindVal + ".V_MaxValue";
								}
							}
						}
					} else {
						sJSONAttrVal = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sJSONAttrVal,
								"RangeAndValue", "Value");

						// The single value is read only when the JSON "Value" field is not "false"
						// and the row is not Integer, so Integer rows always get "" for their
						// value.
						if (!sJSONAttrVal.equalsIgnoreCase("false") && !isType.equals(TYPE_DATACOLLECTPLANROW_INT)) {
							sAttributeName = "bo." + sJSONAttrKindVal + ".V_Value";
						}
					}
				}
			}
		}

		// Only the value keys reach this read; inclusion keys and unset limits have left the
		// sentinel in place.
		if (!sAttributeName.equals("NOT_DEFINED")) {
			this._log.debug(
					"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrValue] sAttributeName " + sAttributeName);
			oAttrValueRequested = DELWKIRGNIndexQueryServicesExpand.GetAttributeValue(opPhysicalID, sAttributeName,
					this.context);
			this._log.debug(
					"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrValue] oAttrValueRequested " + oAttrValueRequested);

			// Text, Boolean, Timestamp and Integer values are returned as stored; only Real values
			// go through unit conversion.
			if (isType.equals(TYPE_DATACOLLECTPLANROW_TEXT) || isType.equals(TYPE_DATACOLLECTPLANROW_BOOL)
					|| isType.equals(TYPE_DATACOLLECTPLANROW_TS) || isType.equals(TYPE_DATACOLLECTPLANROW_INT)) {
			} else {
				// The unit is looked up by the string passed in; if the dictionary does not find
				// it, the stored value is returned unconverted.
				IKweUnit iKweUnit = KweInterfacesServices.getKweDictionary().findUnit(this.context, isUnit);
				if (iKweUnit != null) {
					// The stored string must parse as a double; an empty stored value throws
					// NumberFormatException, which doInvoke reports as a failed call.
					Double dValueRequested = iKweUnit.value(Double.parseDouble(oAttrValueRequested));
					this._log.debug(
							"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrValue] dValueRequested : " + dValueRequested);
					// Rounds to six decimals half-up: 0.1234565 becomes 0.123457. Double.toString
					// then gives plain notation for small values but scientific notation from 10
					// million up, so 12345678.9 is returned as "1.23456789E7".
					dValueRequested = BigDecimal.valueOf(dValueRequested).setScale(6, RoundingMode.HALF_UP)
							.doubleValue();
					this._log.debug(
							"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrValue] After Processing dValueRequested : " + dValueRequested);
					oAttrValueRequested = dValueRequested.toString();
					this._log.debug(
							"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrValue] oAttrValueRequested " + oAttrValueRequested);
				}
			}
		}

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrValue] <--");
		return oAttrValueRequested;
	}

	/**
	 * Returns a row's possible values as one List.toString string, such as "[OK, NOK]", or "" when
	 * there are none. Text and Boolean rows share the Text extension and Integer rows use the
	 * Integer one, while Real and Timestamp rows return "" without a query.
	 */
	private String getDataCollectPlanRowExtnAttrMultValues(EnoviaObject object, String isType, String isInputRequested)
			throws Exception {

		this._log.debug(
				"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrMultValues] --> isInputRequested " + isInputRequested);
		String opPhysicalID = object.getPhysicalID();
		String oAttrValueRequested = "";

		this._log.debug(
				"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrMultValues] opPhysicalID " + opPhysicalID);

		// Find out which attribute
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrMultValues] isType " + isType);
		String sAttributeName = "NOT_DEFINED";
		if (isInputRequested.equals(ATTR_DATACOLLECTPLANROW_POSSIBLE_VALUES)) {
			if (isType.equals(TYPE_DATACOLLECTPLANROW_TEXT) || isType.equals(TYPE_DATACOLLECTPLANROW_BOOL)) {
				sAttributeName = "bo." + "DELExtTargetValuesText" + ".V_PossibleValues";
			} else if (isType.equals(TYPE_DATACOLLECTPLANROW_INT)) {
				sAttributeName = "bo." + "DELExtTargetValuesInteger" + ".V_PossibleValues";
			} else if (isType.equals(TYPE_DATACOLLECTPLANROW_TS)) {
				// Just return
			}
		}

		if (!sAttributeName.equals("NOT_DEFINED")) {
			this._log.debug(
					"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrMultValues] sAttributeName " + sAttributeName);

			List<String> listAttrVals = DELWKIRGNIndexQueryServicesExpand.GetAttributeValues(opPhysicalID,
					sAttributeName, this.context);
			if ((null != listAttrVals) && !listAttrVals.isEmpty()) {
				// Values that contain commas are not escaped, so after toString they cannot be
				// told apart from separate values.
				oAttrValueRequested = listAttrVals.toString();
			}
			this._log.debug(
					"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrMultValues] oAttrValueRequested " + oAttrValueRequested);
		}

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrMultValues] <--");
		return oAttrValueRequested;
	}

	/**
	 * Same scheme as getDataCollectPlanRowExtnAttrValue, applied to control limits: it finds the
	 * control-limits kind, reads the "ControlLimits" JSON with its "minCL" and "maxCL" fields, and
	 * either returns the inclusion text or reads and unit-converts the limit value. There is no
	 * single-value branch, and non-numeric types return "".
	 */
	private String getDataCollectPlanRowControlLimitExtnAttrValue(EnoviaObject object, String isType, String isUnit,
			String isInputRequested) throws Exception {

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowControlLimitExtnAttrValue] -->  ");
		String opPhysicalID = object.getPhysicalID();
		String oAttrValueRequested = "";
		String sInput = "isInputRequested " + isInputRequested + ", opPhysicalID " + opPhysicalID + ", isType "
				+ isType + ", isUnit " + isUnit;
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowControlLimitExtnAttrValue]  sInput " + sInput);

		// Find out which attribute
		String sAttributeName = "NOT_DEFINED";
		String sJSONAttrVal = "";

		if (isInputRequested.equals(ATTR_DATACOLLECTPLANROW_CONTROLMINVALUE)
				|| isInputRequested.equals(ATTR_DATACOLLECTPLANROW_ISCONTROLMININCL)
				|| isInputRequested.equals(ATTR_DATACOLLECTPLANROW_CONTROLMAXVALUE)
				|| isInputRequested.equals(ATTR_DATACOLLECTPLANROW_ISCONTROLMAXINCL)) {
			// The control limits management attribute tells which limits are set
			String sControlLimitsAttrName = "bo.DELExtControlLimitsAbstract.V_ControlLimitsMngt";

			// Do we have to get right JSON attribute for type?
			if (isType.equals(TYPE_DATACOLLECTPLANROW_TEXT) || isType.equals(TYPE_DATACOLLECTPLANROW_BOOL)
					|| isType.equals(TYPE_DATACOLLECTPLANROW_TS)) {
				// No control limits for these types
			} else {
				// Now that we have sType... determine right Extn Attribute

				String sJSONAttrKindVal = getDataCollectPlanRowAttrValue(object, "ds6w:kind", "delextcontrollimits");
				this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowControlLimitExtnAttrValue] ds6w:kind sJSONAttrKindVal - "
						+ sJSONAttrKindVal);

				if ((sJSONAttrKindVal != null) && !sJSONAttrKindVal.isEmpty()) {
					sJSONAttrVal = DELWKIRGNIndexQueryServicesExpand.GetAttributeValue(opPhysicalID,
							sControlLimitsAttrName, this.context);
					this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowControlLimitExtnAttrValue] sControlLimitsAttrName sJSONAttrRangeVal - "
							+ sJSONAttrVal);

					if (isInputRequested.equals(ATTR_DATACOLLECTPLANROW_ISCONTROLMININCL)
							|| isInputRequested.equals(ATTR_DATACOLLECTPLANROW_CONTROLMINVALUE)) {
						sJSONAttrVal = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sJSONAttrVal,
								"ControlLimits", "minCL");
						this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowControlLimitExtnAttrValue] sIsControlMinSet - "
								+ sJSONAttrVal);

						if (!sJSONAttrVal.equalsIgnoreCase("NotSet")) {
							if (isInputRequested.equals(ATTR_DATACOLLECTPLANROW_ISCONTROLMININCL)) {
								oAttrValueRequested = sJSONAttrVal;
							} else {
								if (isType.equals(TYPE_DATACOLLECTPLANROW_INT)) {
									// Integer control limits come from the fixed Integer
									// extension; other types use the kind found above, for example
									// "bo.K.V_MinControlValue".
									sAttributeName = "bo.DELExtControlLimitsInteger.V_MinControlValue";
								} else {
									sAttributeName = "bo." + sJSONAttrKindVal + ".V_MinControlValue";
								}
							}
						}
					} else if (isInputRequested.equals(ATTR_DATACOLLECTPLANROW_ISCONTROLMAXINCL)
							|| isInputRequested.equals(ATTR_DATACOLLECTPLANROW_CONTROLMAXVALUE)) {
						sJSONAttrVal = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(sJSONAttrVal,
								"ControlLimits", "maxCL");
						this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowControlLimitExtnAttrValue] sIsControlMaxSet - "
								+ sJSONAttrVal);

						if (!sJSONAttrVal.equalsIgnoreCase("NotSet")) {
							if (isInputRequested.equals(ATTR_DATACOLLECTPLANROW_ISCONTROLMAXINCL)) {
								oAttrValueRequested = sJSONAttrVal;
							} else {
								if (isType.equals(TYPE_DATACOLLECTPLANROW_INT)) {
									sAttributeName = "bo.DELExtControlLimitsInteger.V_MaxControlValue";
								} else {
									sAttributeName = "bo." + sJSONAttrKindVal + ".V_MaxControlValue";
								}
							}
						}
					}
				}
			}
		}

		if (!sAttributeName.equals("NOT_DEFINED")) {
			this._log.debug(
					"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowControlLimitExtnAttrValue] sAttributeName " + sAttributeName);
			oAttrValueRequested = DELWKIRGNIndexQueryServicesExpand.GetAttributeValue(opPhysicalID, sAttributeName,
					this.context);
			this._log.debug(
					"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowControlLimitExtnAttrValue] oAttrValueRequested " + oAttrValueRequested);

			if (isType.equals(TYPE_DATACOLLECTPLANROW_TEXT) || isType.equals(TYPE_DATACOLLECTPLANROW_BOOL)
					|| isType.equals(TYPE_DATACOLLECTPLANROW_TS) || isType.equals(TYPE_DATACOLLECTPLANROW_INT)) {
			} else {
				// Same conversion as for target values: an unknown unit leaves the value
				// unconverted, and a found unit converts and rounds it to six decimals half-up.
				IKweUnit iKweUnit = KweInterfacesServices.getKweDictionary().findUnit(this.context, isUnit);
				if (iKweUnit != null) {
					Double dValueRequested = iKweUnit.value(Double.parseDouble(oAttrValueRequested));
					this._log.debug(
							"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowControlLimitExtnAttrValue] dValueRequested : " + dValueRequested);
					dValueRequested = BigDecimal.valueOf(dValueRequested).setScale(6, RoundingMode.HALF_UP)
							.doubleValue();
					this._log.debug(
							"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrValue] After Processing dValueRequested : "
									+ dValueRequested);
					oAttrValueRequested = dValueRequested.toString();
					this._log.debug(
							"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrValue] oAttrValueRequested "
							+ oAttrValueRequested);
				}
			}
		}

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowExtnAttrValue] <--");
		return oAttrValueRequested;
	}

	/**
	 * Wraps the connection's rich-text attribute as HTML; the raw-text branch is taken only if the
	 * attribute read returns null.
	 */
	public RichText getDataCollectPlanRowText(EnoviaObject object, Method callingMethod, Object... args)
			throws UnsupportedEncodingException, IRGNConnector.ConnectorException, Exception {

		String oAttrValueRequested = getDataCollectPlanRowCnxAttrValue(object, ATTR_DATACOLLECTPLANROW_RICHTEXT);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowText] richText: " + oAttrValueRequested);

		if (oAttrValueRequested != null) {
			return new TextHTML(oAttrValueRequested);
		} else {
			return new TextRAW(oAttrValueRequested);
		}
	}

	/**
	 * Extracts "Type" from the row's JSON and keeps only "Integer", "Text", "Boolean" or
	 * "Timestamp"; anything else, including an empty field, becomes "Real". Most value getters
	 * call this first to choose their branch, so each of them queries the JSON again.
	 */
	public String getDataCollectPlanRowType(EnoviaObject object, Method callingMethod, Object... args)
			throws IRGNConnector.ConnectorException, Exception {
		String oAttrValueRequested = "";
		String oRetType = "";
		String oAttrValueFullRequested = getDataCollectPlanRowCnxAttrValue(object, ATTR_DATACOLLECTPLANROW_TYPE);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowType] sJSONAttrVal - "
				+ oAttrValueFullRequested);

		oAttrValueRequested = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(oAttrValueFullRequested,
				"TypeMagnitudeUnitFormat", "Type");
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowType] sTypeVal - " + oAttrValueRequested);

		// Only "Boolean", "Integer", "Text", "Timestamp" and otherwise "Real"
		if (!oAttrValueRequested.equals(TYPE_DATACOLLECTPLANROW_INT)
				&& !oAttrValueRequested.equals(TYPE_DATACOLLECTPLANROW_TEXT)
				&& !oAttrValueRequested.equals(TYPE_DATACOLLECTPLANROW_BOOL)
				&& !oAttrValueRequested.equals(TYPE_DATACOLLECTPLANROW_TS)) {
			oAttrValueRequested = "Real";
		}

		oRetType = oAttrValueRequested;

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowType] <-- sType " + oRetType);
		return oRetType;
	}

	/**
	 * Returns the "Magnitude" field, but returns "" when that field equals one of the four
	 * non-real type names; a magnitude such as "Length" is passed through unchanged.
	 */
	public String getDataCollectPlanRowMagnitude(EnoviaObject object, Method callingMethod, Object... args)
			throws IRGNConnector.ConnectorException, Exception {
		String oAttrValueRequested = "";
		String oRetMagnitude = "";
		String oAttrValueFullRequested = getDataCollectPlanRowCnxAttrValue(object,
				ATTR_DATACOLLECTPLANROW_MGTD);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowMagnitude] sJSONAttrVal - "
				+ oAttrValueFullRequested);

		oAttrValueRequested = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(oAttrValueFullRequested,
				"TypeMagnitudeUnitFormat", "Magnitude");
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowMagnitude] sTypeVal - " + oAttrValueRequested);

		if (!oAttrValueRequested.equals(TYPE_DATACOLLECTPLANROW_INT)
				&& !oAttrValueRequested.equals(TYPE_DATACOLLECTPLANROW_TEXT)
				&& !oAttrValueRequested.equals(TYPE_DATACOLLECTPLANROW_BOOL)
				&& !oAttrValueRequested.equals(TYPE_DATACOLLECTPLANROW_TS)) {
			oRetMagnitude = oAttrValueRequested;
		}

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowMagnitude] <-- sMagnitude " + oRetMagnitude);
		return oRetMagnitude;
	}

	/**
	 * Reads the "Unit" field and returns the unit's localized name from the knowledge dictionary,
	 * or "" when the field is empty or the unit is unknown. The value getters pass this returned
	 * name on as the unit for conversion.
	 */
	public String getDataCollectPlanRowUnit(EnoviaObject object, Method callingMethod, Object... args)
			throws IRGNConnector.ConnectorException, Exception {
		String oAttrValueRequested = "";
		String oRetUnit = "";
		String oAttrValueFullRequested = getDataCollectPlanRowCnxAttrValue(object, ATTR_DATACOLLECTPLANROW_UNIT);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowUnit] sJSONAttrVal - " + oAttrValueFullRequested);

		oAttrValueRequested = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(oAttrValueFullRequested,
				"TypeMagnitudeUnitFormat", "Unit");
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowUnit] sUnit " + oAttrValueRequested);

		if (!oAttrValueRequested.isEmpty()) {
			IKweUnit iKweUnit = KweInterfacesServices.getKweDictionary().findUnit(this.context, oAttrValueRequested);
			if (iKweUnit != null) {
				oRetUnit = iKweUnit.getNLSName(context);
			}
		}

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowUnit] <-- sRetUnit " + oRetUnit);
		return oRetUnit;
	}

	/**
	 * Returns the "Format" field exactly as stored, with no check or mapping.
	 */
	public String getDataCollectPlanRowFormat(EnoviaObject object, Method callingMethod, Object... args)
			throws IRGNConnector.ConnectorException, Exception {
		String oAttrValueRequested = "";
		String oAttrValueFullRequested = getDataCollectPlanRowCnxAttrValue(object, ATTR_DATACOLLECTPLANROW_FORMAT);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowFormat] sJSONAttrVal - "
				+ oAttrValueFullRequested);

		oAttrValueRequested = DELWKIRGNJSONServices.GetChildAttributeValueFromJSON(oAttrValueFullRequested,
				"TypeMagnitudeUnitFormat", "Format");
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowFormat] <-- sFormat " + oAttrValueRequested);

		return oAttrValueRequested;
	}

	/**
	 * Real and Timestamp rows yield "" since getDataCollectPlanRowExtnAttrMultValues builds no
	 * attribute name for them.
	 */
	public String getDataCollectPlanRowPossibleValues(EnoviaObject object, Method method, Object... args)
			throws IRGNConnector.ConnectorException, Exception {
		String oRetPossibleVals = "";
		String oType = getDataCollectPlanRowType(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowPossibleValues] sType " + oType);

		oRetPossibleVals = getDataCollectPlanRowExtnAttrMultValues(object, oType,
				ATTR_DATACOLLECTPLANROW_POSSIBLE_VALUES);

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowPossibleValues] <-- sRetPossibleVals " + oRetPossibleVals);
		return oRetPossibleVals;
	}

	/**
	 * The type selects the extension and whether conversion applies; the unit is used only for
	 * Real rows.
	 */
	public String getDataCollectPlanRowMinValue(EnoviaObject object, Method method, Object... args)
			throws IRGNConnector.ConnectorException, Exception {
		String oRetMinVal = "";

		String oType = getDataCollectPlanRowType(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowMinValue] sType " + oType);

		String oUnit = getDataCollectPlanRowUnit(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowMinValue] sUnit " + oUnit);

		oRetMinVal = getDataCollectPlanRowExtnAttrValue(object, oType, oUnit, ATTR_DATACOLLECTPLANROW_MINVALUE);

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowMinValue] <-- sMinVal " + oRetMinVal);
		return oRetMinVal;
	}

	/**
	 * Maps "Excluded" to "false" and "Included" to "true", case-sensitively; "NotSet", an unset
	 * kind or any other text gives "". The unit argument is never used for inclusion requests,
	 * since the helper returns the JSON text before the conversion step.
	 */
	public String getDataCollectPlanRowIsMinValueIncluded(EnoviaObject object, Method method, Object... args)
			throws IRGNConnector.ConnectorException, Exception {
		String oRetMinIncl = "";

		String oType = getDataCollectPlanRowType(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsMinValueIncluded] sType " + oType);

		String oUnit = getDataCollectPlanRowUnit(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsMinValueIncluded] sUnit " + oUnit);

		String oJSONAttrVal = getDataCollectPlanRowExtnAttrValue(object, oType, oUnit,
				ATTR_DATACOLLECTPLANROW_ISMININCL);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsMinValueIncluded] sJSONAttrVal " + oJSONAttrVal);

		if (oJSONAttrVal.equals("Excluded")) {
			oRetMinIncl = "false";
		} else if (oJSONAttrVal.equals("Included")) {
			oRetMinIncl = "true";
		}

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsMinValueIncluded] <-- sIsMinIncluded " + oRetMinIncl);
		return oRetMinIncl;
	}

	/**
	 * Same path as the min value, using the "Max" field and the V_MaxValue attributes.
	 */
	public String getDataCollectPlanRowMaxValue(EnoviaObject object, Method method, Object... args)
			throws IRGNConnector.ConnectorException, Exception {
		String oRetMaxVal = "";

		String oType = getDataCollectPlanRowType(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowMaxValue] sType " + oType);

		String oUnit = getDataCollectPlanRowUnit(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowMaxValue] sUnit " + oUnit);

		oRetMaxVal = getDataCollectPlanRowExtnAttrValue(object, oType, oUnit, ATTR_DATACOLLECTPLANROW_MAXVALUE);

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowMaxValue] <-- sMaxVal " + oRetMaxVal);
		return oRetMaxVal;
	}

	/**
	 * Same mapping as for the minimum; as the helper returns the JSON text for inclusion keys, the
	 * value passed as the unit has no effect on the result.
	 */
	public String getDataCollectPlanRowIsMaxValueIncluded(EnoviaObject object, Method method, Object... args)
			throws IRGNConnector.ConnectorException, Exception {
		String oRetMaxIncl = "";

		String oType = getDataCollectPlanRowType(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsMaxValueIncluded] sType " + oType);

		String oUnit = getDataCollectPlanRowType(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsMaxValueIncluded] sUnit " + oUnit);

		String oJSONAttrVal = getDataCollectPlanRowExtnAttrValue(object, oType, oUnit,
				ATTR_DATACOLLECTPLANROW_ISMAXINCL);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsMaxValueIncluded] sJSONAttrVal "
				+ oJSONAttrVal);

		if (oJSONAttrVal.equals("Excluded")) {
			oRetMaxIncl = "false";
		} else if (oJSONAttrVal.equals("Included")) {
			oRetMaxIncl = "true";
		}

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsMaxValueIncluded] <-- sIsMaxIncluded "
				+ oRetMaxIncl);
		return oRetMaxIncl;
	}

	/**
	 * Integer rows and rows whose JSON "Value" field is "false" return "".
	 */
	public String getDataCollectPlanRowValue(EnoviaObject object, Method method, Object... args)
			throws IRGNConnector.ConnectorException, Exception {
		String oRetVal = "";

		String oType = getDataCollectPlanRowType(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowValue] sType " + oType);

		String oUnit = getDataCollectPlanRowUnit(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowValue] sUnit " + oUnit);

		oRetVal = getDataCollectPlanRowExtnAttrValue(object, oType, oUnit, ATTR_DATACOLLECTPLANROW_VALUE);

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowValue] <-- sVal " + oRetVal);
		return oRetVal;
	}

	/*
	 * Follows the row's PLMSpecifyHowToCollectDataCnx and then the related
	 * PLMReqSpecifyHowToCnx to get the PID of the linked requirement
	 */
	private String _getDataCollectPlanRowLinkedRequirementPID(EnoviaObject object)
			throws IRGNConnector.ConnectorException, Exception {
		// Two hops: the first expansion, filtered on the row connection type, yields a path whose
		// role 324 entry is the next PID; the second, filtered on PLMReqSpecifyHowToCnx, yields a
		// path whose role 324 entry is the requirement. Only the first result of each expansion is
		// read.
		final String opPhysicalID = object.getPhysicalID();
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::_getDataCollectPlanRowLinkedRequirementPID] opPhysicalID " + opPhysicalID);

		List<String> iDataCollectRowTypes = Arrays.asList(VPLMTYP_WKDATACOLLECTPLANROW_CNX);
		List<String> iExpectedAttrs = Arrays.asList("physicalid", "type", "pathsr");
		String sPLMSpecifyHowToCollectDataCnxPID = "";
		String sRequirementPID = "";

		List<Map<String, List<String>>> listAttribValsMap = DELWKIRGNIndexQueryServicesExpand.LaunchAttributesExpand(
				opPhysicalID, iExpectedAttrs, iDataCollectRowTypes, this.context);
		if ((listAttribValsMap != null) && !listAttribValsMap.isEmpty()) {
			int sizeOfRetVals = listAttribValsMap.size();
			this._log.debug("[DELWKIRGNDataCollectPlanConnector::_getDataCollectPlanRowLinkedRequirementPID] sizeOfRetVals " + sizeOfRetVals);
			// Only the first entry is used
			Map<String, List<String>> curAttribVals = listAttribValsMap.get(0);
			if ((curAttribVals != null) && !curAttribVals.isEmpty()) {
				List<String> listPathSRVals = curAttribVals.get("pathsr");
				if ((listPathSRVals != null) && !listPathSRVals.isEmpty()) {
					this._log.debug("[DELWKIRGNDataCollectPlanConnector::_getDataCollectPlanRowLinkedRequirementPID] listPathSRVals " + listPathSRVals.toString());
					// The path string is parsed into role keys and PIDs; the same key 324 is read
					// after both hops.
					Map<Integer, String> mapRoleToPID = DELWKIRGNJSONServices.GetRoleAndPIDPairsFromPathSR(listPathSRVals.get(0));
					if ((mapRoleToPID != null) && !mapRoleToPID.isEmpty()) {
						sPLMSpecifyHowToCollectDataCnxPID = mapRoleToPID.get(324);
						this._log.debug("[DELWKIRGNDataCollectPlanConnector::_getDataCollectPlanRowLinkedRequirementPID] sPLMSpecifyHowToCollectDataCnxPID " + sPLMSpecifyHowToCollectDataCnxPID);
					}
				}
			}
		}

		// The second hop runs only when the first produced a PID; otherwise the result stays "".
		if (!sPLMSpecifyHowToCollectDataCnxPID.isEmpty()) {
			List<Map<String, List<String>>> listReqHowtoCnxMap = DELWKIRGNIndexQueryServicesExpand.LaunchAttributesExpand(
					sPLMSpecifyHowToCollectDataCnxPID, iExpectedAttrs, Arrays.asList("PLMReqSpecifyHowToCnx"), this.context);
			if ((listReqHowtoCnxMap != null) && !listReqHowtoCnxMap.isEmpty()) {
				int sizeOfRetReqHowtoCnxVals = listReqHowtoCnxMap.size();
				this._log.debug("[DELWKIRGNDataCollectPlanConnector::_getDataCollectPlanRowLinkedRequirementPID] sizeOfRetReqHowtoCnxVals " + sizeOfRetReqHowtoCnxVals);
				Map<String, List<String>> curAttribVals = listReqHowtoCnxMap.get(0);
				if ((curAttribVals != null) && !curAttribVals.isEmpty()) {
					List<String> listPathSRReqHowtoCnxVals = curAttribVals.get("pathsr");
					if ((listPathSRReqHowtoCnxVals != null) && !listPathSRReqHowtoCnxVals.isEmpty()) {
						this._log.debug("[DELWKIRGNDataCollectPlanConnector::_getDataCollectPlanRowLinkedRequirementPID] listPathSRReqHowtoCnxVals " + listPathSRReqHowtoCnxVals.toString());
						Map<Integer, String> mapRoleToPID = DELWKIRGNJSONServices.GetRoleAndPIDPairsFromPathSR(listPathSRReqHowtoCnxVals.get(0));
						if ((mapRoleToPID != null) && !mapRoleToPID.isEmpty()) {
							sRequirementPID = mapRoleToPID.get(324);
							this._log.debug("[DELWKIRGNDataCollectPlanConnector::_getDataCollectPlanRowLinkedRequirementPID] sRequirementPID " + sRequirementPID);
						}
					}
				}
			}
		}

		// Returns "" when any hop finds no result, no path or no role entry.
		return sRequirementPID;
	}

	/**
	 * Returns the requirement's "Title" public attribute when present, otherwise the "name" from
	 * the index query, and "" when no requirement is linked.
	 */
	public String getDataCollectPlanRowLinkedRequirementName(EnoviaObject object, Method method, Object... args)
			throws IRGNConnector.ConnectorException, Exception  {
		String oRetLinkedReqName = "";

		String sRequirementPID = _getDataCollectPlanRowLinkedRequirementPID(object);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedRequirementName] sRequirementPID " + sRequirementPID);

		if (!sRequirementPID.isEmpty()) {
			List<String> iReqTypes = Arrays.asList("Requirement");
			List<String> iExpectedAttrs = Arrays.asList("physicalid", "type", "name");
			// Expands from the requirement itself, filtered on "Requirement", to read its name;
			// only the first result is used.
			List<Map<String, List<String>>> listAttribValsMap = DELWKIRGNIndexQueryServicesExpand.LaunchAttributesExpand(sRequirementPID, iExpectedAttrs, iReqTypes, this.context);
			if ((listAttribValsMap != null) && !listAttribValsMap.isEmpty()) {
				int sizeOfRetReqVals = listAttribValsMap.size();
				this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedRequirementName] sizeOfRetReqVals " + sizeOfRetReqVals);
				Map<String, List<String>> curAttribVals = listAttribValsMap.get(0);
				// This should have the requirement values
				List<String> listNameReqVals;
				if ((curAttribVals != null) && !curAttribVals.isEmpty()) {
					listNameReqVals = curAttribVals.get("name");
					if ((listNameReqVals != null) && !listNameReqVals.isEmpty()) {
						this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedRequirementName] listNameReqVals " + listNameReqVals.toString());
						oRetLinkedReqName = listNameReqVals.get(0);
						
					}
				}
			}

			// Opens the requirement as a navigation object to read its public attributes, whose
			// values take precedence over the indexed name.
			IOxidService idService = IdentificationServicesProvider.getOxidService();
			INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();

			Oxid oxSource = idService.getOxidFromPid(this.context, sRequirementPID);
			INavBusObject busObjectRequirement = navBusProvider.createNavBusObject(this.context, oxSource);

			IAttributesAccess attributesAccessServices = BrowseServicesProvider.getAttributesAccessServices();
			Map<IPLMDictionaryPublicAttributeItf, Object> mapAttributes = new HashMap<IPLMDictionaryPublicAttributeItf, Object>();
			mapAttributes = attributesAccessServices.getNavBusPublicAttributes(this.context, busObjectRequirement, null);
			for (Map.Entry<IPLMDictionaryPublicAttributeItf, Object> entry : mapAttributes.entrySet()) {
				IPLMDictionaryPublicAttributeItf curAttr = entry.getKey();
				String isAttrName = curAttr.getFullName(this.context);
				this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedRequirementName] attrFullName: " + isAttrName);
				// Compares only the part after the last dot of the full attribute name, so
				// "a.b.Title" matches "Title"; the match is exact and case-sensitive.
				if (isAttrName.contains(".")) {
					isAttrName = isAttrName.substring(isAttrName.lastIndexOf('.') + 1);
				}
				Object oAttrValue = entry.getValue();

				this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedRequirementName] attrName: " + isAttrName);
				this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedRequirementName] attrValue: " + oAttrValue.toString());

				if (isAttrName.equals("Title")) {
					oRetLinkedReqName = oAttrValue.toString();
					this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedRequirementName] Got oLinkedReqName: " + oRetLinkedReqName);
					// Stops at the first "Title"; if no attribute matches, the indexed name set
					// above stays.
					break;
				}
			}
		}

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedRequirementName] <-- oLinkedReqName: " + oRetLinkedReqName);
		return oRetLinkedReqName;
	}
	
	/**
	 * Returns the linked requirement as a list of zero or one object, typed by the calling
	 * method's registered type and carrying the row's configuration context.
	 */
	public List<EnoviaObject> getDataCollectPlanRowLinkedRequirement(EnoviaObject object, Method method, Object... args) throws IRGNConnector.ConnectorException, Exception {
		List<EnoviaObject> oRetReqEObjs = new ArrayList<EnoviaObject>();

		String sRequirementPID = _getDataCollectPlanRowLinkedRequirementPID(object);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedRequirement] sRequirementPID " + sRequirementPID);

		if (!sRequirementPID.isEmpty()) {
			try {
				final ConfigurationContext oConfContext = object.getConfigurationContext(this.reqInfo);
				// The object's name comes from a print-select of "name" on the requirement PID.
				String sReqName = PLMConnectorServices.MqlPrintBusSelect(this.context, sRequirementPID, "name");
				this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedRequirement] Current sRequirementPID : " + sRequirementPID + ", sReqName : " + sReqName);
				EnoviaObject curReqEnoObj = new EnoviaObject(this.reqInfo, method.getType(), sRequirementPID, sReqName,
						this.config, this, oConfContext);
				oRetReqEObjs.add(curReqEnoObj);
			} catch (Exception e) {
				e.printStackTrace();
				this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedRequirement] Exception " + e.getMessage());
			}
		}

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedRequirement] ");
		return oRetReqEObjs;
	}
	
	/**
	 * For Text and Boolean rows, returns the possible values minus the unconform values as one
	 * List.toString string; other types, or no possible values, return "". For example ["OK",
	 * "NOK", "NA"] minus ["NOK"] gives "[OK, NA]".
	 */
	public String getDataCollectPlanRowConformanceValues(EnoviaObject object, Method method, Object... args)
			throws IRGNConnector.ConnectorException, Exception {
		String oRetConformanceVals = "";

		String oType = getDataCollectPlanRowType(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowConformanceValues] sType " + oType);

		if (oType.equals(TYPE_DATACOLLECTPLANROW_TEXT) || oType.equals(TYPE_DATACOLLECTPLANROW_BOOL)) {
			final String iPossibleValuesAttrName = "bo.DELExtTargetValuesText.V_PossibleValues";
			final String iUnConformValuesAttrName = "bo.DELExtTargetValuesText.V_unconformvalues";
			
			String opPhysicalID = object.getPhysicalID();
			
			List<String> listPossibleVals = DELWKIRGNIndexQueryServicesExpand.GetAttributeValues(opPhysicalID,
					iPossibleValuesAttrName, this.context);
			
			if ((null != listPossibleVals) && !listPossibleVals.isEmpty()) {
				// We have possible values, check if there are unconform values...
				List<String> listUnconformVals = DELWKIRGNIndexQueryServicesExpand.GetAttributeValues(opPhysicalID,
						iUnConformValuesAttrName, this.context);
				
				if ((null != listUnconformVals) && !listUnconformVals.isEmpty()) {
					// We have unconform values, remove these from possible values
					listPossibleVals.removeAll(listUnconformVals);
				}
				oRetConformanceVals = listPossibleVals.toString();
			} 
		}

		this._log.debug(
				"[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowConformanceValues] <-- sRetConformanceVals " + oRetConformanceVals);
		return oRetConformanceVals;
	}
		
	/**
	 * Same rich-text attribute as getDataCollectPlanRowText, converted to plain text by the
	 * editor's conversion utility.
	 */
	public String getDataCollectPlanRowPlainText(EnoviaObject object, Method callingMethod, Object... args)
			throws IRGNConnector.ConnectorException, Exception {
		String oRowPlainText = "";
		String oAttrValueRequested = getDataCollectPlanRowCnxAttrValue(object, ATTR_DATACOLLECTPLANROW_RICHTEXT);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowPlainText] richText: " + oAttrValueRequested);
		oRowPlainText = ConversionUtil.getPlainText(oAttrValueRequested);

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowPlainText] <-- oRowPlainText: " + oRowPlainText);
		
		return oRowPlainText;
	}
	
	/* 
	 * Relies on the ranks cached in _MapOfDCPRowPLMIDToRanks by getDataCollectPlanRows;
	 * returns -1 if the row has no cached rank
	 */
	public Integer getDataCollectPlanRowRank(EnoviaObject object, Method method, Object... args)
			throws IRGNConnector.ConnectorException, Exception {
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowRank] -->");

		final IOxidService oxService = IdentificationServicesProvider.getOxidService();

		final String sCurPhyID = object.getPhysicalID();
		// The PLMID must be derived exactly as in getDataCollectPlanRows, same call and false
		// flag, or the cache lookup misses.
		final String sCurDCRPLMID = PLMConnectorServices.getPLMID(this.context, sCurPhyID, false);

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowRank] curRowPLMID: " + sCurDCRPLMID);

		Oxid oxElement = oxService.getOxidFromPid(this.context, sCurPhyID);

		// -1 covers both a row never listed by getDataCollectPlanRows on this connector instance
		// and any exception raised below.
		Integer oRank = -1;
		INavBusObject connLink;
		Integer curIndex = -1;

		try {

			final INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();
			connLink = navBusProvider.createNavBusObject(this.context, oxElement);

			if (_MapOfDCPRowPLMIDToRanks != null) {

				this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowRank] Map not null ");

				// containsKey guards the lookup so a missing row keeps -1 instead of unboxing a
				// null.
				if (_MapOfDCPRowPLMIDToRanks.containsKey(sCurDCRPLMID)) {
					curIndex = _MapOfDCPRowPLMIDToRanks.get(sCurDCRPLMID);
				}
				this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowRank] curIndex: " + curIndex);
				if (curIndex != -1) {
					oRank = curIndex;
					this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowRank] Found oRank: " + oRank);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowRank] Exception "  + e.getMessage());
		}
		
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowRank] <-- oRank: " + oRank);
		return oRank;
	}

	/**
	 * Control-limit counterpart of getDataCollectPlanRowMinValue; only Real rows have their value
	 * converted with the unit.
	 */
	public String getDataCollectPlanRowControlMinValue(EnoviaObject object, Method method, Object... args) throws IRGNConnector.ConnectorException, Exception {
		String oRetControlMinVal = "";

		String oType = getDataCollectPlanRowType(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowControlMinValue] sType " + oType);

		String oUnit = getDataCollectPlanRowUnit(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowControlMinValue] sUnit " + oUnit);

		oRetControlMinVal = getDataCollectPlanRowControlLimitExtnAttrValue(object, oType, oUnit, ATTR_DATACOLLECTPLANROW_CONTROLMINVALUE);

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowControlMinValue] <-- sControlMinVal " + oRetControlMinVal);
		return oRetControlMinVal;
	}

	/**
	 * Maps "Excluded" to "false" and "Included" to "true", anything else to "", and the unit plays
	 * no part for inclusion keys.
	 */
	public String getDataCollectPlanRowIsControlMinValueIncluded(EnoviaObject object, Method method, Object... args) throws IRGNConnector.ConnectorException, Exception {
		String oRetControlMinIncl = "";

		String oType = getDataCollectPlanRowType(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsControlMinValueIncluded] sType " + oType);

		String oUnit = getDataCollectPlanRowUnit(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsControlMinValueIncluded] sUnit " + oUnit);

		String oJSONAttrVal = getDataCollectPlanRowControlLimitExtnAttrValue(object, oType, oUnit, ATTR_DATACOLLECTPLANROW_ISCONTROLMININCL);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsControlMinValueIncluded] sJSONAttrVal " + oJSONAttrVal);

		if (oJSONAttrVal.equals("Excluded")) {
			oRetControlMinIncl = "false";
		} else if (oJSONAttrVal.equals("Included")) {
			oRetControlMinIncl = "true";
		}

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsControlMinValueIncluded] <-- sIsControlMinIncluded " + oRetControlMinIncl);
		return oRetControlMinIncl;
	}

	/**
	 * Reads "maxCL" from the control-limits JSON and, when it is set, the V_MaxControlValue
	 * attribute of the matching extension.
	 */
	public String getDataCollectPlanRowControlMaxValue(EnoviaObject object, Method method, Object... args) throws IRGNConnector.ConnectorException, Exception {
		String oRetControlMaxVal = "";

		String oType = getDataCollectPlanRowType(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowControlMaxValue] sType " + oType);

		String oUnit = getDataCollectPlanRowUnit(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowControlMaxValue] sUnit " + oUnit);

		oRetControlMaxVal = getDataCollectPlanRowControlLimitExtnAttrValue(object, oType, oUnit, ATTR_DATACOLLECTPLANROW_CONTROLMAXVALUE);

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowControlMaxValue] <-- sControlMaxVal " + oRetControlMaxVal);
		return oRetControlMaxVal;
	}

	/**
	 * As for the minimum, the helper answers inclusion keys from the JSON text, so the value
	 * passed as the unit does not affect the result.
	 */
	public String getDataCollectPlanRowIsControlMaxValueIncluded(EnoviaObject object, Method method, Object... args) throws IRGNConnector.ConnectorException, Exception {
		String oRetControlMaxIncl = "";

		String oType = getDataCollectPlanRowType(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsControlMaxValueIncluded] sType " + oType);

		String oUnit = getDataCollectPlanRowType(object, method, args);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsControlMaxValueIncluded] sUnit " + oUnit);

		String oJSONAttrVal = getDataCollectPlanRowControlLimitExtnAttrValue(object, oType, oUnit, ATTR_DATACOLLECTPLANROW_ISCONTROLMAXINCL);
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsControlMaxValueIncluded] sJSONAttrVal " + oJSONAttrVal);

		if (oJSONAttrVal.equals("Excluded")) {
			oRetControlMaxIncl = "false";
		} else if (oJSONAttrVal.equals("Included")) {
			oRetControlMaxIncl = "true";
		}

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowIsControlMaxValueIncluded] <-- sIsControlControlMaxIncluded " + oRetControlMaxIncl);
		return oRetControlMaxIncl;
	}

	/**
	 * Finds the resources linked to a row. It reads the row's linked-resource symbolic ids, climbs
	 * from the plan to its parent and then to the operation header, and scans the header's
	 * resource connections. For each connection whose symbolic id the row lists, it takes the
	 * resource reference from the connection path and returns the instance whose symbolic id
	 * equals the connection's positioning value.
	 */
	public List<EnoviaObject> getDataCollectPlanRowLinkedResc(EnoviaObject object, Method method, Object... args)
			throws Exception {
		List<EnoviaObject> oRetVal = new ArrayList<EnoviaObject>();
		
		String sRowPhysicalID = object.getPhysicalID();
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedResc] sRowPhysicalID: " + sRowPhysicalID);
		// These values are compared below with the connections' symbolic ids, so the attribute
		// must hold symbolic ids rather than physical ids.
		List<String> listPIDsCurLinkedRescRows = DELWKIRGNIndexQueryServicesExpand.GetAttributeValues(sRowPhysicalID, "bo.dellmilinkonrsc.v_linkonrsc", this.context);
		if (!listPIDsCurLinkedRescRows.isEmpty()) {
			try {
				// Let's check and compare Rsc PIDs on the table
				String sDCPPID = (String) object.getAdditionalData("ParentPID");
				this._log.debug("[GetLinkedRescOfDCPRow] sDCPPID: " + sDCPPID);
				// First climb: from the plan to the reference that holds it through a
				// DELWkiPPRInstance; an empty result ends the search with no resources.
				String sDCPParentID = PPRConnectorServices.GetParentRefPID(sDCPPID, "DELWkiPPRInstance", this.context, this, this.config, this.reqInfo);
				this._log.debug("[GetLinkedRescOfDCPRow] sDCPParentID: " + sDCPParentID);
				if (!sDCPParentID.isEmpty()) {
					// Second climb: from that reference to the operation header through a
					// DELLmiOperationPPRInstance; the header's connections are expanded next.
					String sDCPHeaderID = PPRConnectorServices.GetParentRefPID(sDCPParentID, "DELLmiOperationPPRInstance", this.context, this, this.config, this.reqInfo);
					this._log.debug("[GetLinkedRescOfDCPRow] sDCPHeaderID: " + sDCPHeaderID);
										
					List<String> iExpectedAttrs = Arrays.asList("physicalid", "type", "pathsr", "bo.symbolicid.v_symbolicid", "bo.dellmiispositioning.v_ispositioning");
					// Both primary and secondary candidate resource connections are scanned; the
					// type read below decides which role key holds the resource.
					List<String> iConnTypes = Arrays.asList("DELAsmProcessCanUseCnx","SecondaryCandidateResourceLink");
					List<Map<String, List<String>>> listOfConnMaps = DELWKIRGNIndexQueryServicesExpand.LaunchAttributesExpand(sDCPHeaderID, iExpectedAttrs, iConnTypes, this.context);

					if (null != listOfConnMaps) {
						List<String> listAttrValsSymbolicID;
						List<String> listAttrValsIsPositioning;
						for (Map<String, List<String>> curConnAttribVals : listOfConnMaps) {
							if (curConnAttribVals.containsKey("bo.symbolicid.v_symbolicid")) {
								listAttrValsSymbolicID = curConnAttribVals.get("bo.symbolicid.v_symbolicid");

								// In list of DCPRow Linked Resc?
								if (listPIDsCurLinkedRescRows.contains(listAttrValsSymbolicID.get(0))) {
									this._log.debug("[GetLinkedRescOfDCPRow] found match between DCPRow and Resc Connection ");
									String oPositioningName = "";
									// Without a positioning value the name stays empty, and then
									// the first instance of the resource is taken.
									if (curConnAttribVals.containsKey("bo.dellmiispositioning.v_ispositioning")) {
										listAttrValsIsPositioning = curConnAttribVals.get("bo.dellmiispositioning.v_ispositioning");
										oPositioningName = listAttrValsIsPositioning.get(0);
										
									}

									// Resource Connection we're looking for, go on!
									String sCapableRescPID = "";
									String sType = "";
									List<String> listPathSRVals;

									listPathSRVals = (List) curConnAttribVals.get("pathsr");
									sType = curConnAttribVals.get("type").get(0);
									this._log.debug("[GetLinkedRescOfDCPRow] sPathSR: " + listPathSRVals.get(0));
									this._log.debug("[GetLinkedRescOfDCPRow] sType: " + sType);

									Map<Integer, String> mapRoleToPID = DELWKIRGNJSONServices.GetRoleAndPIDPairsFromPathSR(listPathSRVals.get(0));
									if ((mapRoleToPID != null) && !mapRoleToPID.isEmpty()) {
										// Role key 204 is read for the primary connection type and
										// 247 for the secondary one; any other type leaves the PID
										// empty.
										if (sType.equals("DELAsmProcessCanUseCnx")) {
											// source and target roles
											sCapableRescPID = mapRoleToPID.get(204);
										} else if (sType.equals("SecondaryCandidateResourceLink")) {
											// source and target roles
											sCapableRescPID = mapRoleToPID.get(247);
										}
									}

									this._log.debug("[GetLinkedRescOfDCPRow] sCapableRescPID: " + sCapableRescPID);
									// This ref may have several instances; the one matching the
									// positioning value (or the first one if there is none) is returned
									List<String> listRescInstanceIDs =
											PPRConnectorServices.getInstanceIDsForRefID(sCapableRescPID, "VPMInstance", this.context);

									for (String sRescInstID : listRescInstanceIDs) {
										this._log.debug("[GetLinkedRescOfDCPRow] Resc Instance PID: " + sRescInstID);
										String oInstSymbolicID = DELWKIRGNIndexQueryServicesExpand.GetAttributeValue(sRescInstID, "ro.symbolicid.v_symbolicid", this.context);
										this._log.debug("[GetLinkedRescOfDCPRow] sInstSymbID: " + oInstSymbolicID);
										
										// At most one instance is returned per matching connection
										// because of the break below.
										if (oInstSymbolicID.equals(oPositioningName) || oPositioningName.isEmpty()) {
											this._log.debug("[GetLinkedRescOfDCPRow] We found the corresponding Resc Usage!");
											final EnoviaObject rescEnoObj = PPRConnectorServices.CreateEnoviaObjectFromInstPID(sRescInstID,
													method.getType(), this.context, this, this.config);
											if (null != rescEnoObj) {
												oRetVal.add(rescEnoObj);
											}
											break;
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				this._log.debug("[GetLinkedRescOfDCPRow] Exception " + e.getMessage());
			}
		}

		return oRetVal;
	}

	/**
	 * Finds the manufacturing items linked to a row. It reads the row's linked connection PIDs,
	 * climbs to the operation header as getDataCollectPlanRowLinkedResc does, and navigates each
	 * header instance to its production-planning connections. For each connection the row lists,
	 * it expands the connection and takes the item instance PID at role key 51 of its path.
	 */
	public List<EnoviaObject> getDataCollectPlanRowLinkedMfgItems(EnoviaObject object, Method method, Object... args) throws Exception {
		List<EnoviaObject> oRetVal = new ArrayList<EnoviaObject>();
		
		String sRowPhysicalID = object.getPhysicalID();
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedMfgItem] sRowPhysicalID: " + sRowPhysicalID);
		// These values are compared with connection PIDs from navigation, so they must be physical
		// ids of the planning connections.
		List<String> listPIDsCurLinkedItemRows = DELWKIRGNIndexQueryServicesExpand.GetAttributeValues(sRowPhysicalID, "bo.dellmilinkonmbom.v_linkonmbom", this.context);
		if (!listPIDsCurLinkedItemRows.isEmpty()) {
			try {
				// Let's check and compare Item PIDs on the table
				String sDCPPID = (String) object.getAdditionalData("ParentPID");
				this._log.debug("[getDataCollectPlanRowLinkedMfgItem] sDCPPID: " + sDCPPID);
				String sDCPParentID = PPRConnectorServices.GetParentRefPID(sDCPPID, "DELWkiPPRInstance", this.context, this, this.config, this.reqInfo);
				this._log.debug("[getDataCollectPlanRowLinkedMfgItem] sDCPParentID: " + sDCPParentID);
				if (!sDCPParentID.isEmpty()) {
					String plantheaderPID = PPRConnectorServices.GetParentRefPID(sDCPParentID, "DELLmiOperationPPRInstance", this.context, this, this.config, this.reqInfo);
					this._log.debug("[getDataCollectPlanRowLinkedMfgItem] sDCPHeaderID: " + plantheaderPID);
					// A header reference can have several instances; each is tried in turn until
					// one gives results.
					List<String> listRefIDs = PPRConnectorServices.getInstanceIDsForRefID(plantheaderPID, "DELLmiHeaderOperationInstance", this.context);
					for (String sCurPlantInstID : listRefIDs) {
						this._log.debug("[getDataCollectPlanRowLinkedMfgItem] sHeaderInstID: " + sCurPlantInstID);
						
						// Navigation from the header instance, with the "52" and
						// "navigate_from_sr" arguments, filtered on MfgProductionPlanning, gives
						// candidate connection PIDs.
						List<String> plantOperationPIDs = DELWKIRGNIndexQueryServicesNav.NavigatePID(sCurPlantInstID,
								"52", "navigate_from_sr", "MfgProductionPlanning", this.context);
																		
						if ((null != plantOperationPIDs) && !plantOperationPIDs.isEmpty()) {						
							for (String sCurOperationID : plantOperationPIDs) {
								this._log.debug("[getDataCollectPlanRowLinkedMfgItem] sConnectionPID: " + sCurOperationID);
								// if listPIDsCurLinkedItemRows contains the relation instance PID
								if (listPIDsCurLinkedItemRows.contains(sCurOperationID)) 								
								{
									List<String> iExpectedAttrs = Arrays.asList("physicalid", "type", "pathsr", "bo.symbolicid.v_symbolicid");
									List<String> iConnTypes = Arrays.asList("MfgProductionPlanning");
									// Expanding the matching connection itself, filtered to the
									// same type, yields its path; every result map must have
									// "pathsr" and "type" entries or the outer catch ends the
									// search.
									List<Map<String, List<String>>> listOfConnMaps = DELWKIRGNIndexQueryServicesExpand.LaunchAttributesExpand(sCurOperationID, iExpectedAttrs, iConnTypes, this.context);

									if (null != listOfConnMaps) {
										for (Map<String, List<String>> curConnAttribVals : listOfConnMaps) {
											String sLinkedItemInstancePID = "";
											String sType = "";
											List<String> listPathSRVals;

											listPathSRVals = (List) curConnAttribVals.get("pathsr");
											sType = curConnAttribVals.get("type").get(0);
											this._log.debug("[getDataCollectPlanRowLinkedMfgItem] sPathSR: " + listPathSRVals.get(0));
											this._log.debug("[getDataCollectPlanRowLinkedMfgItem] sType: " + sType);

											Map<Integer, String> mapRoleToPID = DELWKIRGNJSONServices.GetRoleAndPIDPairsFromPathSR(listPathSRVals.get(0));
											if ((mapRoleToPID != null) && !mapRoleToPID.isEmpty()) {
												if (sType.equals("MfgProductionPlanning")) {
													// Only MfgProductionPlanning results are read, at
													// role key 51; other types leave the PID empty and
													// add nothing.
													sLinkedItemInstancePID = mapRoleToPID.get(51);
												}

												this._log.debug("[getDataCollectPlanRowLinkedMfgItem] sLinkedItemInstPID: " + sType);
												if (!sLinkedItemInstancePID.isEmpty()) {
													final EnoviaObject itemEnoObj = PPRConnectorServices.CreateEnoviaObjectFromInstPID(sLinkedItemInstancePID,
															method.getType(), this.context, this, this.config);
													if (null != itemEnoObj) {
														oRetVal.add(itemEnoObj);
													}
												}
											}
										}
									}

									// Stop once every linked item has been found
									if (oRetVal.size() == listPIDsCurLinkedItemRows.size()) {
										break;
									}
								}
							}
						}
						// Stop after the first header instance that gave results
						if (!oRetVal.isEmpty()) {
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				this._log.debug("[GetLinkedItemOfDCPRow] Exception " + e.getMessage());
			}
		}
		
		if (!oRetVal.isEmpty()) {
			this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedMfgItem] Enovia object for Linked Item Instance has been created "); 
		}
		else { 
			this._log.debug("[DELWKIRGNDataCollectPlanConnector::getDataCollectPlanRowLinkedMfgItem] failed to create enovia object for Linked Item "); 
		}
		
		return oRetVal;
	}
	
	/**
	 * Delegates the view search to the publishing service with the parent plan object stored by
	 * getDataCollectPlanRows and the row's physical id.
	 */
	public List<EnoviaObject> getDataCollectPlanRowLinkedViews(EnoviaObject object, Method callingMethod,
			Object... args) throws UnsupportedEncodingException, IRGNConnector.ConnectorException, Exception {
		this._log.debug("[getDataCollectPlanRowLinkedViews]");
		List<EnoviaObject> lViews = new ArrayList<EnoviaObject>();

		// Get the published views linked to this row of the parent Data Collect Plan
		final EnoviaObject oDCP = (EnoviaObject) object.getAdditionalData("ParentEObj");
		lViews = DELWKIRGNPublish3DWIService.GetPublishedViewsLinkedToWI(oDCP, object.getPhysicalID(), this.context, this, this.config, this.reqInfo);
		
		return lViews;
	}

	/**
	 * Builds one object per primary capable resource PID found for this object's physical id,
	 * named by a print-select of "name". Each resource is built in its own try, so a failure skips
	 * only that resource.
	 */
	public List<EnoviaObject> getCapableResources(EnoviaObject object, Method method, Object... args)
			throws PLMxModelerException, Exception  {
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getCapableResources] --->");

		List<EnoviaObject> oRetRescEObjs = new ArrayList<EnoviaObject>();

		final String sDataCollectPlanRowPhyID = object.getPhysicalID();
		
		List<String> listPrimaryResources = DELWKIRGNIndexQueryServicesExpand.GetPrimaryCapableResourcePIDs(sDataCollectPlanRowPhyID, this.context);
		
		if (!listPrimaryResources.isEmpty()) {
			for (String sCurPrimaryRescPID : listPrimaryResources) {	
				try {
					final ConfigurationContext oConfContext = object.getConfigurationContext(this.reqInfo);
					String sCurRescName = PLMConnectorServices.MqlPrintBusSelect(this.context, sCurPrimaryRescPID, "name");
					this._log.debug("[DELWKIRGNDataCollectPlanConnector::getCapableResources] Current sRescPID : " + sCurPrimaryRescPID + ", sRescName : " + sCurRescName);
					EnoviaObject curWIEnoObj = new EnoviaObject(this.reqInfo, method.getType(), sCurPrimaryRescPID, sCurRescName,
							this.config, this, oConfContext);
					oRetRescEObjs.add(curWIEnoObj);
				} catch (Exception e) {
					e.printStackTrace();
					this._log.debug("[DELWKIRGNDataCollectPlanConnector::getCapableResources] Exception " + e.getMessage());
				}
			}
		}
		
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getCapableResources] <---");
		return oRetRescEObjs;
	}

	/**
	 * Returns the capable resource connections of the object's reference as reference objects
	 * named from their PLMIDs. There is no per-item try here, so one failing connection fails the
	 * whole invocation through doInvoke.
	 */
	public List<EnoviaObject> getCapableResourcesCnx(EnoviaObject object, Method method, Object... args)
			throws PLMxModelerException, Exception {
		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getCapableResourcesCnx] --->");

		List<EnoviaObject> oRetRescCnxEObjs = new ArrayList<EnoviaObject>();

		// The PLM identifier of the object's reference is turned into a physical id before
		// querying, instead of using object.getPhysicalID().
		final String sOpNameOfDCProw = object.getPLMxReference(this.context).getPLMIdentifier();

		// Convert to PID
		final String sOpPIDOfDCProw = PLMIDAnalyser.getPhysicalID(sOpNameOfDCProw);

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getCapableResourcesCnx] iSysOpName : " + sOpNameOfDCProw + ", sSysOpPID : " + sOpPIDOfDCProw);

		String sCurCapblRescCnxPID;
		String sCurRescCnxPLMID;
		String sCurRescCnxName;

		List<String> listCapblRescUsages = DELWKIRGNIndexQueryServicesExpand.GetCapableRescCnxPIDs(sOpPIDOfDCProw, this.context);

		if (!listCapblRescUsages.isEmpty()) {
			for (String sCurCapblRescCnxPIDLoop : listCapblRescUsages) {
				sCurCapblRescCnxPID = sCurCapblRescCnxPIDLoop;
				
				sCurRescCnxPLMID = PLMConnectorServices.getPLMID(this.context, sCurCapblRescCnxPID, false);
				sCurRescCnxName = PLMConnectorServices.getNameFromPLMID(this.context, sCurRescCnxPLMID);

				this._log.debug("[DELWKIRGNDataCollectPlanConnector::getCapableResourcesCnx] sCnxPLMID : " + sCurRescCnxPLMID
						+ ", sCnxName : " + sCurRescCnxName);
				// Built as a reference object with the PLMID, unlike the rows, which are built
				// with EnoviaObject.newObject.
				EnoviaObject curRescUsageEnoObj = EnoviaObject.newReferenceObject(method.getType(), sCurRescCnxPLMID,
						sCurRescCnxName, this.config, this);
				oRetRescCnxEObjs.add(curRescUsageEnoObj);
			}
		}

		this._log.debug("[DELWKIRGNDataCollectPlanConnector::getCapableResourcesCnx] <---");
		return oRetRescCnxEObjs;
	}

	public String getLabel() {return "WKI - RGN Data Collect Plan Connector";}

	/**
	 * No public properties; Collections.emptyList is immutable, so callers cannot add to it.
	 */
	public Collection<PublicProperty> getPublicProperties(RequestNfo reqInfo) {
		return Collections.emptyList();
	}

}
