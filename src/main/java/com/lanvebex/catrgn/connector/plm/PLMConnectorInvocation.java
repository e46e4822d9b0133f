/*
 * Dispatches report data-model method calls to PLM object reads, building typed values, wrapped
 * objects, XML strings or lists from the target object. doInvoke switches on the method's integer
 * kind, one of the constants below, and hands each kind to a handler. Handlers read values through
 * EnoviaObject, MQL commands, the report API and the configuration services, and most wrap their
 * results in EnoviaObject, RelationshipObject, EnumObject or PathObject instances. Three pieces of
 * state are built lazily or grow across calls and are shared by every handler on a connector
 * instance: the generation cache, the configured-entities factory and a string-interning map. Most
 * handlers log a failure and return an empty string, empty list or null, while the path handlers
 * throw ConnectorException.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.cache.generation.GenerationCache;
import com.lanvebex.catrgn.connector.plm.services.ChangeImpacts;
import com.lanvebex.catrgn.connector.plm.services.DimensionObject;
import com.lanvebex.catrgn.connector.plm.services.EffectivityObject;
import com.lanvebex.catrgn.connector.plm.services.EffectivityParsingException;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.EnumObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.PathObject;
import com.lanvebex.catrgn.connector.plm.services.RelationshipObject;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.connector.utils.ConnectorServices;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.constants.RgnConstants;
import com.lanvebex.catrgn.factory.ReportAPIFactory;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclObject;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclParser;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;
import com.lanvebex.catrgn.richText.RichText;
import com.lanvebex.catrgn.richText.TextRAW;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.lanvebex.enovia.changecommon.changeimpact.ECMChangeImpactType;
import com.lanvebex.enovia.changecommon.factory.ECMChangeServiceFactory;
import com.lanvebex.enovia.changecommon.interfaces.IChangeImpact;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.plm.config.entity.itf.ConfiguredEntitiesFactory;
import com.lanvebex.plm.config.entity.itf.IConfiguredEntitiesFactory;
import com.lanvebex.plm.config.entity.itf.IConfiguredEntity;
import com.lanvebex.plm.config.entity.itf.IProductConfiguration;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.apps.domain.util.eMatrixDateFormat;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.PathQuery;
import matrix.db.PathQueryIterator;
import matrix.db.PathQueryParams;
import matrix.db.PathWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class PLMConnectorInvocation extends AbstractPLMConnector {
	
	/*
	 * Common methods specialization
	 */
	protected static final int ATTRIBUTE_VALUE=0; 
	/**
	 * The constants from ATTRIBUTE_VALUE (0) through CHANGE_IMPACTS_GET_CHANGE_ACTION (58) run in
	 * sequence with no gaps, and doInvoke compares each against Method.getKind(). A new kind needs
	 * an unused value and a matching case in doInvoke, or doInvoke's default branch throws
	 * "Unknown Method Kind".
	 */
	protected static final int CAST= 1;
	protected static final int OUTGOING_RELS = 2;
	protected static final int INCOMING_RELS = 3;
	protected static final int ATTRIBUTE_RTE_VALUE = 4;
	protected static final int ATTRIBUTE_DEFAULTVAL = 5;
	protected static final int ATTRIBUTE_AUTHVALS = 6;
	protected static final int VOLATILE_VALUE = 7;
	protected static final int REL_TO_TYPE = 8;
	protected static final int REL_FROM_TYPE = 9;
	protected static final int REL_TO_REL = 10;
	protected static final int REL_FROM_REL = 11;
	protected static final int PLM_REFERENCE = 12;
	protected static final int RELATED_OBJECTS = 13;
	protected static final int FILTER = 14;
	protected static final int PRODUCT_CONFIGURATIONS = 15;
	protected static final int PREDEFINED_CONFIGURATIONS= 16;
	protected static final int BASIC_VALUE=17;
	protected static final int STATES= 18;
	protected static final int CURRENT_STATE_DISPLAY = 19;
	protected static final int RANGE_DISPLAY = 20;
	protected static final int EFFECTIVITY_EXPRESSION = 21;
	protected static final int EFFECTIVITY_XML_EXPRESSION = 22;
	protected static final int ATTACHED_CONFIGURATIONS = 23;
	protected static final int EFFECTIVITY = 24;
	protected static final int VARIANT_EXPRESSION = 25;
	protected static final int VARIANT_XML_EXPRESSION = 26;
	protected static final int EVOLUTION_EXPRESSION = 27;
	protected static final int EVOLUTION_XML_EXPRESSION = 28;
	protected static final int ATTACHED_MODELS_DEFINITION=29;
	protected static final int PERSON_DISPLAY = 30;
	protected static final int DATE_DISPLAY = 31;
	protected static final int TYPE_DISPLAY = 32;
	protected static final int POLICY_DISPLAY = 33;
	protected static final int ATTRIBUTE_DIMENSION = 34;
	protected static final int DIMENSION_DATABASE_VALUE = 35;
	protected static final int DIMENSION_DATABASE_UNIT = 36;
	protected static final int DIMENSION_INPUT_VALUE = 37;
	protected static final int DIMENSION_INPUT_UNIT = 38;
	protected static final int REP_2D_PICTURE=39;
	protected static final int REP_THUMBNAIL_PICTURE = 40;
	protected static final int PATH_OWNER = 41;
	protected static final int PATH_ELEMENTS = 42;
	protected static final int PATH_TYPE = 43;
	protected static final int PATH_ATTRIBUTE_VALUE = 44;
	protected static final int OWNED_PATH = 45;
	protected static final int RELATED_PATH = 46;
	protected static final int DIMENSION_MANIP_VALUE = 47;
	protected static final int DIMENSION_MANIP_UNIT = 48;
	protected static final int DIMENSION_CONVERT_TO_UNIT = 49;
	protected static final int DIMENSION_DISPLAY = 50;
	protected static final int EFFECTIVITY_TO_UNITS = 51;
	protected static final int EFFECTIVITY_TO_UNITS_XML = 52;
	protected static final int FILTER_VIEW_OFFICIAL = 53;
	protected static final int FILTER_VIEW_PROJECTED = 54;
	protected static final int FILTER_ALL_VARIANTS = 55;
	protected static final int CHANGE_IMPACTS = 56;
	protected static final int CHANGE_IMPACT_TYPE = 57;
	protected static final int CHANGE_IMPACTS_GET_CHANGE_ACTION = 58;
	
	// <relation>_<to|from>_<related type>
	private static final Pattern RELATIONSHIP_GROUPS_PATTERN = Pattern.compile("^(.+)_(to|from)_(.+)$");
	/**
	 * Fallback format for displayDimension, used when the caller passes no format, passes a
	 * non-String first parameter or passes an empty string.
	 */
	private static final String DEFAULT_DIMENSION_FORMAT = "%1$s %2$s";
	
	/**
	 * Created on first request by basicGetCache and kept for the life of this connector instance.
	 */
	protected GenerationCache generationCache;
	
	/**
	 * Finds the PLMConnector registered for the request and returns its cache, so static callers
	 * and other classes reach the same instance that basicGetCache builds.
	 */
	public static GenerationCache getCache(RequestNfo reqInfo)
			throws ConnectorException {
		return ConnectorServices.getConnector(reqInfo, PLMConnector.class).basicGetCache(reqInfo);
	}
	
	/**
	 * Get this connector generation cache
	 * @param reqInfo Request context
	 * @return The generation cache
	 * @see PLMConnector#getCache(RequestNfo)
	 */
	GenerationCache basicGetCache(final RequestNfo reqInfo) {
		// The first caller's request seeds the cache, and every later call returns that same
		// instance whatever reqInfo it passes.
		if(this.generationCache == null) {
			this.generationCache = new GenerationCache(reqInfo);
		}
		return this.generationCache;
	}
	
	public void initialize(RequestNfo reqInfo) throws ConnectorException {
		super.initialize(reqInfo);
	}
	
	@Override
	protected Object doInvoke(EnoviaObject target, Method method, Object ... methodParams) throws ConnectorException {
		// A kind with no case here falls to the default branch and raises a ConnectorException
		// that names the method.
		switch (method.getKind())	{
			case ATTRIBUTE_VALUE 			: return getAttributeValue(target, method);
			case CAST 						: return castEntity(target, method);
			case OUTGOING_RELS 				:
			case INCOMING_RELS 				: return getRelationships(target, method);
			case ATTRIBUTE_RTE_VALUE 		: return getAttributeRTEValue(target, method);
			case ATTRIBUTE_DEFAULTVAL 		: return getTypedDefaultValue(target, method);
			case ATTRIBUTE_AUTHVALS 		: return getAttributeAuthorizedValue(target, method);
			case VOLATILE_VALUE		 		: return getVolatileValue(target, method);
			case REL_TO_TYPE				: return getToElement(target, method);
			case REL_FROM_TYPE				: return getFromElement(target, method);
			case REL_TO_REL					: return getToElements(target, method);
			case REL_FROM_REL				: return getFromElements(target, method);
			case PLM_REFERENCE				: return getPLMReference(target, method);
			case RELATED_OBJECTS 			: return getRelatedObjects(target, method);
			case FILTER 			 		: return changeCurrentFilter(target, method, methodParams);
			case PRODUCT_CONFIGURATIONS 	: return getProductConfigurations(target, method);
			case PREDEFINED_CONFIGURATIONS 	: return getPredefinedConfigurations(target, method);
			case BASIC_VALUE				: return getBasicValue(target, method);
			case STATES						: return getStates(target, method, methodParams);
			case CURRENT_STATE_DISPLAY		: return getCurrentStateDisplay(target, method, methodParams);
			case RANGE_DISPLAY				: return getRangeDisplay(target, method, methodParams);
			case EFFECTIVITY_EXPRESSION		: return getEffectivityExpression(target, method, methodParams);
			case EFFECTIVITY_TO_UNITS		: return getEffectivityIntoUnit(target, method, methodParams);
			case EFFECTIVITY_TO_UNITS_XML	: return getEffectivityIntoUnitXML(target, method, methodParams);
			case EFFECTIVITY_XML_EXPRESSION	: return getEffectivityXMLExpression(target, method, methodParams);
			case ATTACHED_CONFIGURATIONS	: return getAttachedConfigurations(target, method, methodParams);
			case EFFECTIVITY				: return getEffectivity(target, method, methodParams);
			case VARIANT_EXPRESSION			: return getVariantExpression(target, method, methodParams);
			case VARIANT_XML_EXPRESSION		: return getVariantXMLExpression(target, method, methodParams);	
			case EVOLUTION_EXPRESSION		: return getEvolutionExpression(target, method, methodParams);
			case EVOLUTION_XML_EXPRESSION	: return getEvolutionXMLExpression(target, method, methodParams);
			case ATTACHED_MODELS_DEFINITION	: return getModelsDefinition(target, method, methodParams);
			case PERSON_DISPLAY				: return getPersonDisplay(target, method);
			case DATE_DISPLAY				: return getDateDisplay(target, method);
			case TYPE_DISPLAY				: return getTypeDisplay(target, method);
			case POLICY_DISPLAY				: return getPolicyDisplay(target, method);
			case ATTRIBUTE_DIMENSION		: return getDimension(target, method); 
			// The dimension cases cast the target without a check, so the target must be a
			// DimensionObject such as the one getDimension returns for ATTRIBUTE_DIMENSION.
			case DIMENSION_DATABASE_VALUE	: return ((DimensionObject)target).getDatabaseValue(this.context); 
			case DIMENSION_DATABASE_UNIT	: return ((DimensionObject)target).getDatabaseUnit(this.context, this.reqInfo.getLanguage()); 
			case DIMENSION_INPUT_VALUE		: return ((DimensionObject)target).getInputValue(this.context); 
			case DIMENSION_INPUT_UNIT		: return ((DimensionObject)target).getInputUnit(this.context, this.reqInfo.getLanguage()); 
			// The thumbnail kind reuses get2DPicture with a fixed "6" as its picture parameter
			// instead of taking one from the caller.
			case REP_THUMBNAIL_PICTURE		: return get2DPicture(target, method, "6");
			case REP_2D_PICTURE				: return get2DPicture(target, method, methodParams);
			case PATH_OWNER					: return getPathOwner(target, method);
			case PATH_ELEMENTS				: return getPathElements(target, method);
			case PATH_TYPE					: return getPathTypeName(target, method);
			case PATH_ATTRIBUTE_VALUE		: return getPathAttributeValue(target, method, methodParams);
			case OWNED_PATH					: return getOwnedPaths(target, method);
			case RELATED_PATH				: return getRelatedPaths(target, method, methodParams);
			case DIMENSION_MANIP_VALUE		: return ((DimensionObject)target).getManipulationValue(this.context);
			case DIMENSION_MANIP_UNIT		: return ((DimensionObject)target).getManipulationUnit(this.context, this.reqInfo.getLanguage());
			case DIMENSION_CONVERT_TO_UNIT	: return ((DimensionObject)target).convertToUnit(this.context, methodParams);
			case DIMENSION_DISPLAY			: return displayDimension((DimensionObject)target, this.reqInfo.getLanguage(), methodParams);
			case FILTER_VIEW_OFFICIAL       :
			case FILTER_VIEW_PROJECTED      : return changeCurrentFilterView(target, method);	
			case FILTER_ALL_VARIANTS		: return considerAllVariants(target, method);
			case CHANGE_IMPACTS				: return getChangeImpacts(target, method, methodParams);
			// These two kinds cast the target to ChangeImpacts, so they apply to elements of the
			// list getChangeImpacts returns.
			case CHANGE_IMPACT_TYPE			: return ((ChangeImpacts)target).impactType();
			case CHANGE_IMPACTS_GET_CHANGE_ACTION : return ((ChangeImpacts)target).getChangeAction(this.context);
			default : 
				throw new ConnectorException("Unknown Method Kind: "+method.toString());
		}		
	}
	
	@Override
	public Object invoke(UniObject target, Method method, Object ... methodParams) throws ConnectorException {
		// Attribute reads need an EnoviaObject, so a target from another connector is rebuilt from
		// its type and id, with an empty name and no configuration filter ids, before dispatch.
		// Every other kind goes to the superclass.
		if(method.getKind() == ATTRIBUTE_VALUE) {
			EnoviaObject enoObject = target instanceof EnoviaObject ? (EnoviaObject) target : 
					UniObjectFactory.makeEnoviaObject(this.reqInfo, target.getType(), target.getId(), "", target.getConnector(), new String[0]);
			return doInvoke(enoObject, method, methodParams);
		}
			
		return super.invoke(target, method, methodParams);
	}
	
	@Deprecated
	public String getAttributeFullName(String attrName, Type objectType) throws ConnectorException
	{
		// Looks the short attribute name up in the generation cache for the given type and returns
		// its full name. getDimension, getAttributeAuthorizedValue and getRangeDisplay all call
		// this method.
		try {
			return getCache(this.reqInfo).getAttributeFullName(objectType, attrName).fullName();
		} catch(ConnectorException attrExcep) {
			// The cache's exception is wrapped in a new ConnectorException instead of being
			// rethrown as is.
			throw new ConnectorException(attrExcep);
		}
	}
	
	/**
	 * Interning table: equal strings map to one shared instance. It is handed to DimensionObject
	 * and to EnoviaObject attribute reads, and nothing shown ever clears it, so it grows with each
	 * distinct value.
	 */
	private final Map<String, String> uniqueStringMap = new HashMap<>();
	
	private String getUniqueString(final String string) {
		// computeIfAbsent with the identity function stores the first instance seen for a value
		// and returns that stored instance for every later equal string.
		return this.uniqueStringMap.computeIfAbsent(string, Function.identity());
	}

	Object getAttributeValue(EnoviaObject eno, Method method){
		try {
			// The method name is used as the attribute name. The raw value is cast to String and
			// then converted to the method's declared type.
			Object result = eno.getAttributeValue(method.getName());
			result =  getTypedValue(method,(String)result );
			return result;
		} catch (Exception e) {
			Logger.error("Failed to get attribute value for {}", eno, e);
			return "";
		}
	}

	Object getBasicValue(EnoviaObject eno, Method method){
		try {
			// Same flow as getAttributeValue, but the method name selects a basic property of the
			// object rather than an attribute.
			Object result = eno.getBasicValue(method.getName());
			result =  getTypedValue(method,(String)result );
			return result;
		} catch (Exception e) {
			Logger.error("Failed to get basic value for {}", eno, e);
			return "";
		}
	}

	String getTypeDisplay(EnoviaObject element, Method m) {
		try {
			// Removing "Display" from the method name gives the basic property to read, so
			// "typeDisplay" reads "type". That value is then localized with the framework's type
			// translations.
			return I18nUtil.getFrameworkTypeNLS(element.getBasicValue(m.getName().replace("Display", ""))).get(getI18nCtx());
		} catch (Exception e) {
			Logger.error("Failed to get type display for {}", e);
			// If the lookup fails, the data-model type label in the current i18n context is
			// returned instead.
			return element.getType().getLabel(getI18nCtx());
		}
	}

	String getPolicyDisplay(EnoviaObject element, Method m) {
		try {
			// Mirrors getTypeDisplay, reading the property named by the method name without
			// "Display" and localizing it with the policy translations. On failure it returns the
			// type label, not a policy label.
			return I18nUtil.getFrameworkPolicyNLS(element.getBasicValue(m.getName().replace("Display", ""))).get(getI18nCtx());
		} catch (Exception e) {
			Logger.error("Failed to get policy display for {}", element, e);
			return element.getType().getLabel(getI18nCtx());
		}	
	}
	
	EnoviaObject getDimension(EnoviaObject eno, Method m) throws ConnectorException {
		
		Type returnType = m.getType();

		// Removing "Dimension" from the method name gives the attribute's short name, so
		// "LengthDimension" looks up the full name of "Length" for the object's type.
		String attName = getAttributeFullName(m.getName().replace("Dimension", ""), eno.getType());
		
		// The DimensionObject gets the physical id, the full attribute name, the object's
		// configuration and the interning map, and the dimension kinds of doInvoke act on it
		// later.
		DimensionObject dimensionObject = new DimensionObject(this.context, returnType, eno.getPhysicalID(), attName, eno.config, this, this.uniqueStringMap);
		return dimensionObject;
	}
	
	String getPersonDisplay(EnoviaObject eno, Method m) {
		try {
			
			Object result="";
			String fieldMname =  m.getName().replace("Display", "");
		
			// Only "owner" is read as a basic property. Any other field, for example
			// "originatorDisplay" giving "originator", is read as an attribute.
			if (fieldMname.equals("owner")) 
				result = eno.getBasicValue(fieldMname);
			else 
				result = eno.getAttributeValue(context, fieldMname);
						
			try {
				// If the full-name lookup fails, the error is logged and the raw stored value,
				// such as a login name, is returned.
				result = PersonUtil.getFullName(context, (String)result);
			} catch (FrameworkException e) {
				Logger.error("Failed to get person display for {}", eno, e);
			}
			return (String)result;

		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
			return "";
		}	
	}	
	
	String getDateDisplay(EnoviaObject eno, Method m) {

		String fieldMname =  m.getName().replace("Display", "");
		
		String outPut=null;
		Locale locale = context.getLocale();
		// One SimpleDateFormat in the database's date format is built per request and stored on
		// reqInfo, so later date reads in the same request reuse it.
		SimpleDateFormat formatter = this.reqInfo.getProperty(SimpleDateFormat.class);
		if(formatter == null) {
			formatter = new SimpleDateFormat(eMatrixDateFormat.getEMatrixDateFormat());
			this.reqInfo.setProperty(SimpleDateFormat.class, formatter);
		}

		String originalDate = null;
		try {
			// If the stored date cannot be read, the method returns an empty string before any
			// formatting.
			originalDate = eno.getBasicValue(fieldMname);
		} catch (Exception e1) {
			Logger.error("Failed to get date for {}", eno, e1);
			return "";
		}
		try {
			Date inputDate = formatter.parse(originalDate);
			
			// The user's preferred date format number is used as both the date style and the time
			// style of the locale-specific formatter.
			int preferedFormat = PersonUtil.getPreferenceDateFormatValue(context);
			
			DateFormat lformatter = DateFormat.getDateTimeInstance(preferedFormat, preferedFormat, locale);
			Optional<String> timeZoneId = Optional.ofNullable(PersonUtil.getActualTimeZonePreference(context))
				                .filter(str -> !str.isEmpty());
			// Falls back to the session time zone when the user has no preference
			String timeZoneName;
			if (timeZoneId.isPresent()) {
				timeZoneName = timeZoneId.get();
			}
			else {
				timeZoneName = context.getSession().getTimezone();
			}
			lformatter.setTimeZone(TimeZone.getTimeZone(timeZoneName));
			// The formatted date is interned, because the same date text tends to appear many
			// times in one report.
			outPut = getUniqueString(lformatter.format(inputDate));

		} catch (ParseException | FrameworkException e) {
			Logger.error(e.getMessage(), e);
			// On a parse or preference failure, the unformatted database string is returned, so
			// the output still shows a date.
			outPut = originalDate;
		}
		
		return outPut;
	}
	
	/**
	 * Converts a raw string by identity comparison of the method's return type. For
	 * STANDARD_BOOLEAN, "TRUE" gives true and any other text, null included, gives false. For
	 * STANDARD_INTEGER, "42" gives 42, but "" or null throws NumberFormatException. Any other type
	 * returns the string unchanged.
	 */
	Object getTypedValue(Method method,String res) {
		
		Type ent = method.getType();
		
		if(ent == Util.STANDARD_BOOLEAN)
			return(Boolean.parseBoolean(res));
		if(ent == Util.STANDARD_INTEGER)
			return(Integer.valueOf(res));

		return(res);
	}
	
	/**
	 * Returns a view of the object typed as the target, or null when the object does not qualify.
	 * An interface target qualifies when the object's interface list contains the interface's PLM
	 * name. Any other target qualifies when the object's real type is a kind of it.
	 */
	EnoviaObject castEntity(EnoviaObject eno, Method castedEntity) {

		EnoviaObject result = null;
		try {
			Type target = castedEntity.getType();
			if(PLMConnectorServices.isInterface(target))
				result = (eno.getInterfaces().contains(PLMConnectorServices.getPLMName(target)) ? 
						(eno.isRelationshipObject() ? new RelationshipObject(target, eno) : new EnoviaObject(target, eno) ) : null );
			else if (eno.getRealType(this.reqInfo).isKindOf(target) )
				result = ( eno.isRelationshipObject() ? new RelationshipObject(target, eno) : new EnoviaObject(target, eno) );

		} catch (Exception e) {
			Logger.error("Failed to cast entity {}", eno, e);
		}

		return(result);
	}	

	List<RelationshipObject> getRelationships(EnoviaObject target, Method m) {
		try {
			Type relType = m.getType();		
			// The direction flag is true only when the method name ends with "_from", so
			// "Owns_from" asks for the opposite side of "Owns_to".
			return target.getRelationships(context,relType,m.getName().endsWith("_from"));
		} catch (Exception e) {
			Logger.error("Failed to get relationships for {}", target, e);
			return Collections.emptyList();
		}		
	}

	RichText getAttributeRTEValue(EnoviaObject eno, Method method){
		try {
			String res = eno.getAttributeValue(method.getName());
			// The stored value is always treated as HTML, and its bytes are passed together with
			// the original string. A failed read gives the literal text "no Rich Text".
			return PLMConnectorServices.getRichText("html", res.getBytes(), res);
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
			return new TextRAW("no Rich Text");
		}
	}

	String getAttributeDefaultValue(EnoviaObject eno, Method method){
		try {
			String fieldMname = method.getName();
			// Removes the "_DefaultValue" suffix, so "Mass_DefaultValue" reads the default of
			// attribute "Mass". Unlike the authorized-values path, this short name goes into the
			// select without a full-name lookup.
			fieldMname = fieldMname.substring(0,fieldMname.length() - "_DefaultValue".length());
			Type eType = eno.getType();
			// Runs one print-select on the type's administrative object and keeps the first
			// returned value.
			String defaultValue = MQLServices.mqlPrintSelect(this.reqInfo.getProperty(Context.class), 
					PLMConnectorServices.getAdministrativeName(eType), PLMConnectorServices.getPLMName(eType), 
					new String[]{ String.format("attribute[%s].default", fieldMname) } )[0];
			return defaultValue;
		} catch (Exception e) {
			Logger.error("Failed to get attribute default value {}", eno, e);
			return "";
		}
	}

	private Object getTypedDefaultValue(EnoviaObject eno, Method method) {
		try {
			// An integer-typed method whose default is empty or non-numeric raises
			// NumberFormatException in getTypedValue, which is caught here and gives an empty
			// string.
			return getTypedValue(method, getAttributeDefaultValue(eno, method));
		} catch (NumberFormatException e) {
			Logger.error("Failed to get typed attribute default value {}", eno, e);
			return "";
		}
	}

	List<EnumObject> getAttributeAuthorizedValue(final EnoviaObject eno, final Method m){

		try {
			String fieldMname = m.getName();
			// Removes the "_AuthorizedValues" suffix and resolves the remainder to its full
			// attribute name before reading the range.
			fieldMname = fieldMname.substring(0, fieldMname.length() - "_AuthorizedValues".length());
			return	getAuthorizedValues(eno, getAttributeFullName(fieldMname, eno.getType()) );
		}	catch (RuntimeException | MatrixException | IOException | ConnectorException e) {
			Logger.error("Failed to get authorized values for {}", eno, e);
			return Collections.emptyList();
		}

	}

	List<EnumObject> getAuthorizedValues(final EnoviaObject eno, 
			final String attributeFullName) throws MatrixException, ConnectorException, ArrayIndexOutOfBoundsException, IOException {

		Context ctx = this.reqInfo.getProperty(Context.class);

		// Reads the attribute's range from the type definition, one entry per element of the
		// returned array.
		String lvs[] = MQLServices.mqlPrintSelect(ctx,  PLMConnectorServices.getAdministrativeName(eno.getType()),  PLMConnectorServices.getPLMName(eno.getType()), 
				new String[]{ String.format("attribute[%s].range", attributeFullName) } );

		List<EnumObject> result = new ArrayList<EnumObject>(lvs.length);

		Type enumType =	DataModelServices.getTypeNamed(this.reqInfo, "EnumValue", "com.lanvebex.catrgn.connector.plm.CommonConnector");    	
		for(int ite=0; ite< lvs.length; ite++) {
			// Each entry is split on "=" followed by whitespace, and the last piece is kept, so "=
			// Red" gives "Red". An entry with no such separator is kept whole.
			String[] parts = lvs[ite].split("\\=\\s+");
			final String plmValue = parts[parts.length-1];
			// Each value becomes an anonymous EnumObject whose getDisplay translates it lazily, in
			// the language requested at display time, through getRangeDisplay.
			result.add(new EnumObject(enumType,  eno.getPhysicalID(), plmValue, this.reqInfo.getProperty(ConnectorConfigurationItf.class), this) {
				@Override
				public String getDisplay(final String language) {
					return getRangeDisplay( ctx, attributeFullName, plmValue, language); 
				}
			});
		}
		return result;
	}

	String getRangeDisplay(final Context ctx, final String attributeFullName, final String plmValue, final String language) {
		try {
			// A null or empty value gives an empty string without a resource lookup.
			String result = StringUtil.nullOrEmpty(plmValue) ? "" : EnoviaResourceBundle.getRangeI18NString(ctx, attributeFullName, plmValue, language);
			// A lookup result that starts with "emxFramework" is replaced by the raw value, as is
			// the result of a MatrixException. With a missing translation, "Red" displays as
			// "Red".
			return result.startsWith("emxFramework") ? plmValue : result;
		} catch (MatrixException e) {
			Logger.warn("Failed to get range display for {} {} {}", attributeFullName, plmValue, language, e);
			return plmValue;
		}
	}

	List<EnumObject> getStates(EnoviaObject eno, Method method, Object ... parameters){
		try {
			return eno.getStates();
		} catch (Exception e) {
			Logger.error("Failed to get states for {}", eno, e);
			return Collections.emptyList();
		}
	}

	String getCurrentStateDisplay(EnoviaObject eno, Method method, Object ... parameters){
		try {
			return eno.getCurrentStateDisplay();
		} catch (Exception e) {
			Logger.error("Failed to get current state display for {}", eno, e);
			return "";
		}
	}

	String getRangeDisplay(EnoviaObject eno, Method method, Object ... parameters){

		String fieldMname =  method.getName();
		// Removes the "_RangeDisplay" suffix to get the attribute's short name.
		fieldMname = fieldMname.substring(0, fieldMname.length() - "_RangeDisplay".length());

		// A non-null first parameter is treated as the single value to translate. Otherwise the
		// object's stored value is read.
		String value = (parameters.length > 0) && (parameters[0]!=null) ? (String)parameters[0] : null;

		try {

			String attributeFullName = getAttributeFullName(fieldMname, eno.getType());
			// A stored multi-value string is split on commas, so "Red,Blue" is translated as two
			// separate values.
			List<String> values = value == null ? Arrays.asList(eno.getAttributeValue(this.context, attributeFullName, this.uniqueStringMap).split(",")) : Collections.singletonList(value);

			// Each value passes through the per-value getRangeDisplay, and the results are joined
			// back with commas, so two inputs give two displays separated by one comma.
			return values.stream()
								 .map(val -> getRangeDisplay(this.context, attributeFullName, val, this.reqInfo.getLanguage()))
								 .collect(Collectors.joining(","));
		} catch (Exception e) {
			Logger.error("Failed to get range display for {}", eno, e);
			return "";
		}
	}

	String getVolatileValue(EnoviaObject eno, Method method){
		try {
			// The method name is passed as the volatile property to read, and any failure gives an
			// empty string.
			return eno.getVolatileValue(context, method.getName());
		} catch (Exception e) {
			Logger.error("Failed to get volatile value for {}", eno, e);
			return "";
		}
	}

	EnoviaObject getToElement(EnoviaObject eno, Method method) {
		// Navigation to the linked object applies only to relationship targets. Any other target,
		// or a lookup failure, gives null.
		if(eno instanceof RelationshipObject) {
			try {
				return ((RelationshipObject)eno).getToLinkedObject(this.reqInfo, method.getType());
			} catch (ConnectorException exception) {
				Logger.error("Failed to get To element for {}", eno, exception);
				return null;
			}
		}
		return null;
	}

	EnoviaObject getFromElement(EnoviaObject eno, Method method) {
		if(eno instanceof RelationshipObject) {
			try {
				return ((RelationshipObject)eno).getFromLinkedObject(this.reqInfo, method.getType());
			} catch (ConnectorException exception) {
				Logger.error("Failed to get From element for {}", eno, exception);
				return null;
			}
		}
		return null;
	}

	List<EnoviaObject> getToElements(EnoviaObject eno, Method method) {
		// Same rule as getToElement: returns null for non-relationship targets or on failure,
		// otherwise the linked relationship objects of the method's return type.
		if(eno instanceof RelationshipObject) {
			RelationshipObject re = (RelationshipObject)eno;
			try {
				Type type = method.getType();		
				return re.getToLinkedRelObjects(this.reqInfo, type);
			} catch (ConnectorException exception) {
				Logger.error("Failed to get To elements for {}", eno, exception);
				return null;
			}
		}
		return null;
	}

	List<EnoviaObject> getFromElements(EnoviaObject eno, Method method) {
		if(eno instanceof RelationshipObject) {
			RelationshipObject re = (RelationshipObject)eno;
			try {
				Type type = method.getType();		
				return re.getFromLinkedRelObjects(this.reqInfo, type);
			} catch (ConnectorException exception) {
				Logger.error("Failed to get From elements for {}", eno, exception);
				return null;
			}
		}
		return null;
	}

	EnoviaObject getPLMReference(EnoviaObject eno, Method method) {
		// Delegates to the object. There is no exception handling here, unlike most other
		// handlers.
		return eno.getPLMReference(this.reqInfo);
	}

	List<EnoviaObject> getRelatedObjects(EnoviaObject eno, Method method) {
		try {
			Context ctx = this.reqInfo.getProperty(Context.class);
			String fieldMname = method.getName();

			// The method name must look like <relation>_<to|from>_<related type>. Because the
			// first group is greedy, "A_to_B_to_Part" splits into relation "A_to_B", direction
			// "to" and type "Part".
			Matcher m = RELATIONSHIP_GROUPS_PATTERN.matcher(fieldMname);
			if(!m.find())			
				throw new ConnectorException(NlsConstants.I18N_INVALID_RELATION_FORMAT.get(getI18nCtx()));
			
			String relation=m.group(1);
			String direction=m.group(2);
			String relatedTypeName = m.group(3);
			Type relatedType = DataModelServices.getPLMTypeNamed(this.reqInfo, relatedTypeName);
			return(eno.getRelatedObjects(ctx, relation,relatedType, direction) );
		} catch (Exception e) {
			Logger.error("Failed to get related objects for {}", eno, e);
			return Collections.emptyList();
		}
	}
	
	/**
	 * The first non-null EnoviaObject among the parameters decides the result. Non-null parameters
	 * of other classes are skipped, and with no usable parameter the original object comes back
	 * unchanged.
	 */
	Object changeCurrentFilter(EnoviaObject eno, Method m, Object ... objects){
		if(objects.length !=0) {
			// The filter is set on a copy typed as the method's return type, so the input object
			// keeps its own filter.
			EnoviaObject result = new EnoviaObject(m.getType(), eno);
			for(Object objet: objects) {
				if (objet!=null) {
					if (objet instanceof EnoviaObject) {
						EnoviaObject obj = (EnoviaObject)objet;
						try {
							// A parameter of kind "Products" sets a model-version filter from its
							// id. Any other object sets a configuration filter from its id.
							if (obj.getType().isKindOf(DataModelServices.getPLMTypeNamed(this.reqInfo, "Products"))) {
								result.setModelVersionConfigurationFilter(this.reqInfo, obj.getId());
							}
							else {
								result.setConfigurationFilter(this.reqInfo, obj.getId());
							}
						} catch (Exception e) {
							Logger.error("Failed to set configuration filter for {}", obj, e);
						}
						// The copy is returned even when setting the filter failed and was only
						// logged.
						return result;
					}
				}
			}			
		}
		return  eno;
	}
	
	EnoviaObject  changeCurrentFilterView(EnoviaObject eno, Method m) {
		// The method's own kind picks the view: FILTER_VIEW_OFFICIAL selects official, and
		// FILTER_VIEW_PROJECTED selects projected.
		EnoviaObject result = new EnoviaObject(m.getType(), eno);
		result.setFilterView(m.getKind() == FILTER_VIEW_OFFICIAL ? ConfigurationContext.FilterView.official : ConfigurationContext.FilterView.projected);
		return result;
	}
	
	EnoviaObject  considerAllVariants(EnoviaObject eno, Method m) {
		// Returns a retyped copy flagged to consider all variants, and the input object is left as
		// it was.
		EnoviaObject result = new EnoviaObject(m.getType(), eno);
		result.considerAllVariants();
		return result;
	}

	List<EnoviaObject> getProductConfigurations(EnoviaObject eno, Method method) {
		return getConfigurationsOfType(eno, "Product Configuration");
	}

	Object getPredefinedConfigurations(EnoviaObject eno, Method m){
		return getConfigurationsOfType(eno, "VPMCfgConfiguration");
	}

	List<EnoviaObject> getConfigurationsOfType(EnoviaObject eno, String typeName) {
		try {

			// Asks the report API for every configuration id attached to this object, then keeps
			// only those whose PLM type is a kind of typeName.
			List<String> ids = ReportAPIFactory.newInstance().createReportAPI(this.reqInfo).getConfigurationsOfInputs(new String[] { eno.getId() });
			if(ids.isEmpty())
				return Collections.emptyList();
			List<EnoviaObject> result = new ArrayList<>();
			Type checkedType = DataModelServices.getPLMTypeNamed(this.reqInfo, typeName);

			for (String id : ids) {
				try {
					// Reads each configuration's name and type in one call: vals[0] is the name
					// and vals[1] is the type.
					String[] vals = PLMConnectorServices.mqlPrintBusSelects(context, id,  "name", "type");
					Type configurationType = DataModelServices.getPLMTypeNamed(reqInfo, vals[1]);
					if(configurationType.isKindOf(checkedType)) {
						result.add(
								UniObjectFactory.makeEnoviaObject(this.reqInfo, configurationType
										, id, vals[0]
										, (IRGNConnector) ConnectorServices.getConnector(this.reqInfo, PLMConnector.class), eno.getConfigurationFilterIds()));
					}
				} catch (FrameworkException exception) {
					Logger.error(exception.toString(), exception);
				} catch (ConnectorException exception) {
					Logger.error(exception.getMessage(), exception);
				}
			}
			return result;
		} catch (ReportAPI.ReportAPIException | ConnectorException e) {
			Logger.error("Failed to get configuration of type for {}", eno, e);
			return Collections.emptyList();
		}
	}
	
	EffectivityObject getEffectivity(EnoviaObject eno, Method method, Object ... parameters) throws ConnectorException {
		
		EffectivityObject effObj = new EffectivityObject(this.reqInfo, eno);
		return effObj;
	}
	
	List<ChangeImpacts> getChangeImpacts(EnoviaObject eno, Method method, Object ... parameters) throws ConnectorException {
		
		try {
			// Requests impacts of every ECMChangeImpactType for the object's physical id and wraps
			// each one in a ChangeImpacts bound to this request and object.
			List<IChangeImpact> changeImpacts = ECMChangeServiceFactory.CreateECMChangeServices().getECMChangeImpactsFromPid(context, eno.getPhysicalID(), EnumSet.allOf(ECMChangeImpactType.class));
			List<ChangeImpacts> result = new ArrayList<ChangeImpacts>();
			for(IChangeImpact changeImpact : changeImpacts) {
				result.add(new ChangeImpacts(this.reqInfo, eno, changeImpact));
			}
			return result;
		}
		catch(Exception e) {
			Logger.error("Failed to load the change impacts {}", eno.getPhysicalID(), e);
		}
		return Collections.emptyList();
	}
	
	String getEffectivityExpression(EnoviaObject eno, Method method, Object ... parameters) {
		// Flags are compared by reference to Boolean.TRUE. Autoboxed true matches, while a missing
		// or false parameter leaves the flag false. Parameter 0 applies the configuration context,
		// and parameter 1 sets the marketing-name flag before the expression is built.
		boolean filtered = parameters.length > 0 && parameters[0] == Boolean.TRUE;
		((EffectivityObject)eno).marketingName = parameters.length > 1 && parameters[1] == Boolean.TRUE;
		if(eno instanceof EffectivityObject)
			return basicExpression((EffectivityObject)eno, EffectivityMode.Legacy, filtered, true);
		return null;
	}	
	
	String getEffectivityXMLExpression(EnoviaObject eno, Method method, Object ... parameters) {
		boolean filtered = parameters.length > 0 && parameters[0] == Boolean.TRUE;
		if(eno instanceof EffectivityObject)
			return basicExpression((EffectivityObject)eno, EffectivityMode.Legacy, filtered, false);
		return null;
	}
	
	String getEffectivityIntoUnit(EnoviaObject eno, Method method, Object ... parameters) {
		// Needs exactly two parameters: a UniObject whose id names the unit reference, and a
		// Boolean flag. Any other shape, or a non-effectivity target, gives null.
		if(parameters.length == 2 && parameters[0] instanceof UniObject) {
			if(eno instanceof EffectivityObject) {
				return((EffectivityObject)eno).getUnitsExpression(this.context, ((UniObject)parameters[0]).getId(), (parameters[1] == Boolean.TRUE ? true : false)  , true);
			}
		}
		return null;
	}

	String getEffectivityIntoUnitXML(EnoviaObject eno, Method method, Object ... parameters) {
		if(parameters.length == 2 && parameters[0] instanceof UniObject) {
			if(eno instanceof EffectivityObject) {
				return((EffectivityObject)eno).getUnitsExpression(this.context, ((UniObject)parameters[0]).getId(), (parameters[1] == Boolean.TRUE ? true : false) , false);
			}
		}
		return null;
	}
	
	String getVariantExpression(EnoviaObject eno, Method method, Object ... parameters) {
		((EffectivityObject)eno).marketingName = parameters.length > 0 && parameters[0] == Boolean.TRUE;
		if(eno instanceof EffectivityObject)
			return basicExpression((EffectivityObject)eno, EffectivityMode.Variant, false, true);
		return null;
	}	
	
	String getVariantXMLExpression(EnoviaObject eno, Method method, Object ... parameters) {
		if(eno instanceof EffectivityObject)
			return basicExpression((EffectivityObject)eno, EffectivityMode.Variant, false, false);
		return null;
	}
	
	String getEvolutionExpression(EnoviaObject eno, Method method, Object ... parameters) {
		boolean filtered = parameters.length > 0 && parameters[0] == Boolean.TRUE;
		((EffectivityObject)eno).marketingName = parameters.length > 1 && parameters[1] == Boolean.TRUE;
		if(eno instanceof EffectivityObject)	
			return basicExpression((EffectivityObject)eno, EffectivityMode.Evolution, filtered, true);
		return null;
	}	
	
	String getEvolutionXMLExpression(EnoviaObject eno, Method method, Object ... parameters) {
		boolean filtered = parameters.length > 0 && parameters[0] == Boolean.TRUE;
		if(eno instanceof EffectivityObject)
			return basicExpression((EffectivityObject)eno, EffectivityMode.Evolution, filtered, false);
		return null;
	}	
	
	/**
	 * Routes to the getter for the requested mode. Variant ignores applyConfigCtx, and a parsing
	 * failure is logged and gives null.
	 */
	String basicExpression(EffectivityObject eno, EffectivityMode type, boolean applyConfigCtx, boolean readable) {
		try {
			switch(type) {
			case Legacy :
				return eno.getLegacyExpression(this.context, applyConfigCtx, readable);
			case Variant :
				return eno.getVariantExpression(this.context, readable);
			case Evolution :
				return eno.getEvolutionExpression(this.context, applyConfigCtx, readable);
			}
		} catch (EffectivityParsingException e) {
			Logger.error("Failed to get effectivity expression for {}", eno, e);
		}
		return null;
	}	
	
	/**
	 * Selects which expression basicExpression builds.
	 */
	enum EffectivityMode {Legacy, Variant, Evolution };

	/**
	 * Built on first use by getConfigEntitiesFactory and reused for later configured-entity
	 * lookups on this connector.
	 */
	private IConfiguredEntitiesFactory confEntFactory;
	
	IConfiguredEntitiesFactory getConfigEntitiesFactory(Context context) throws ClassNotFoundException, NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		if(confEntFactory == null) {
			confEntFactory = ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(context);
		}
		return confEntFactory;
	}

	/**
	 * Produces one line of XML shaped as models, then model with a name, then feature and option
	 * children, each carrying name and display attributes. The declaration is omitted and every CR
	 * and LF is removed. Any failure returns null.
	 */
	String getModelsDefinition(EnoviaObject eno, Method method, Object ... parameters) {
		try {
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document = docBuilder.newDocument();
			Element models = document.createElement("models");
			document.appendChild(models);	
			
			// The physical id is converted to an object id, then to a navigable object, which the
			// configured-entities factory wraps. A null configured entity leaves the models
			// element empty.
			INavBusObject navConfiguredEntity = NavigationServicesProvider.getNavBusProvider().createNavBusObject(context, IdentificationServicesProvider.getOxidService().
					getOxidFromPid(context, (eno.getPhysicalID())));

			IConfiguredEntity confEntity= getConfigEntitiesFactory(context).CreateConfiguredEntity(context, navConfiguredEntity);
			
			if (confEntity != null) {
				for (String attObj: confEntity.getAttachedModels(context))  {

						Element model = document.createElement("model");
						// Each attached model is given as an id, and its name is read with a bus
						// print-select.
						model.setAttribute("name", PLMConnectorServices.MqlPrintBusSelect(context, attObj, "name"));

						parseModelDefinition(context, attObj, model, document);

						models.appendChild(model);				
					}
			}

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			String output = writer.getBuffer().toString().replaceAll("\n|\r", "");
			return output;
		} catch (Exception e) {
			Logger.error("Failed to get models definition for {}", eno, e);
		}
		return null;
	}

	private void parseModelDefinition(Context context, String attModel, Element source, Document target) throws IOException, FrameworkException {
		TclParser parser;
		Element xmlFeature = null;
		Element xmlOption;
		// Expands the model recursively through the three listed relationships in Tcl format,
		// selecting the display name, name and type of each object reached.
		String mqlCommand = "expand bus $1 from rel $2 recurse to all select bus $3 $4 $5 $6";
		
		String relationships = "Main Product,Configuration Features,Configuration Options";
		String selectables = "attribute[Display Name]";
		String selectDB = "name";
		String selectType = "type";
		String formatTcl="tcl";
	
		String tclValue = MqlUtil.mqlCommand(context, mqlCommand, attModel, relationships, selectables,selectDB,selectType,formatTcl); 
		// Fetches the name and derivative types of the feature and option base types,
		// pipe-separated, so kinds and options also match subtypes of those bases.
		String sKinds=MqlUtil.mqlCommand(context, "print type $1 select $2 $3 dump $4", "Configuration Feature", "name", "derivative","|");
		String sOptions=MqlUtil.mqlCommand(context, "print type $1 select $2 $3 dump $4", "Configuration Option", "name", "derivative","|");
		List<String> kinds = Arrays.asList(RgnConstants.PIPE_SPLITTER.split(sKinds));
		List<String> options = Arrays.asList(RgnConstants.PIPE_SPLITTER.split(sOptions));


		parser= new TclParser(tclValue);
		TclArray tarray = null;
		tarray = parser.read_array_elements();
		TclObject result;
		for (int indR=0;indR<tarray.size();indR++) {
			result = tarray.get(indR);
			// Only array rows are examples of objects. The first value of the type, name and
			// display groups is taken from each.
			if (result.isArray()) {
				TclArray relation = (TclArray) result;
				String type = relation.searchGroupNamed("type").collectGroupValues().get(0);
				String name = relation.searchGroupNamed("name").collectGroupValues().get(0);
				String display = relation.searchGroupNamed("attribute[Display Name]").collectGroupValues().get(0);
				// A feature row opens a new feature element under the model. An option row is
				// appended to the most recent feature element, so the expansion must list a
				// feature before its options. Rows of any other type are ignored.
				if (kinds.contains(type)) {
					xmlFeature = target.createElement("feature");
					xmlFeature.setAttribute("name", name);
					xmlFeature.setAttribute("display", display);
					source.appendChild(xmlFeature);
				} else if (options.contains(type)) {
					xmlOption = target.createElement("option");
					xmlOption.setAttribute("name", name);
					xmlOption.setAttribute("display", display);
					xmlFeature.appendChild(xmlOption);
				}
				
			}
		}
	}
	
	/**
	 * Returns the configurations attached to the object, typed as the method's return type and
	 * carrying the object's configuration filter ids.
	 */
	List<EnoviaObject> getAttachedConfigurations(EnoviaObject eno, Method method, Object ... parameters) {

		// Starts as the shared immutable empty list and is replaced by an ArrayList before the
		// first add, since adding to the empty list would throw.
		List<EnoviaObject> result = Collections.emptyList();

		try {
			if(eno.isRelationshipObject()) {
				// For relationship objects, attached configurations are read only when the
				// RGN_INST_ATTACHED_CFG environment variable is exactly "1". Otherwise the result
				// stays empty.
				if("1".equals(System.getenv("RGN_INST_ATTACHED_CFG"))) {
				for (String plm_id: PLMConnectorServices.getVPLMAttachedConfigurations(context, eno.getInstPlmID(context)))  {
					if(result.isEmpty())
						result = new ArrayList<EnoviaObject>();
					try {
						// Each configuration is built from the reference PLM id. One that fails is
						// logged and skipped.
						result.add(UniObjectFactory.makeEnoviaObjectFromReferencePLMID(this.reqInfo, method.getType(), plm_id, this, eno.getConfigurationFilterIds()));
					} catch (ConnectorException e1) {
						Logger.error("Failed to makeEnoviaObjectFromReferencePLMID for {}", plm_id, e1);
					}
				}
				}
					
			}
			else {
				
				INavBusObject navConfiguredEntity = NavigationServicesProvider.getNavBusProvider().createNavBusObject(context, IdentificationServicesProvider.getOxidService().
						getOxidFromPid(context, (eno.getPhysicalID())));
				IConfiguredEntity configuredEntity = getConfigEntitiesFactory(context).CreateConfiguredEntity(context, navConfiguredEntity);
				// For ordinary objects, all configurations of the configured entity are turned
				// into EnoviaObjects by physical id and name.
				List<IProductConfiguration> attObjs= configuredEntity.getListOfAllConfigurations(context);
				for (IProductConfiguration attachedObject: attObjs)  {
				
					if(result.isEmpty())
						result = new ArrayList<EnoviaObject>();
					try {
						result.add(UniObjectFactory.makeEnoviaObject(this.reqInfo, method.getType(), 
								attachedObject.getPhysicalId(context), attachedObject.getName(context), 
								this,  eno.getConfigurationFilterIds()));
					} catch (ConnectorException e1) {
						Logger.error("Failed to makeEnoviaObject for {}", eno, e1);
					}
				}
			}

		} catch (Exception e) {
			Logger.error("Failed to getAttachedConfigurations for {}", eno, e);
		}
		return result;
	}
	
	protected ImageObject get2DPicture(EnoviaObject eno, Method method, Object ... parameters){
		try {
			// The optional first parameter is lowercased and passed as the picture selector, and a
			// missing or null one passes null. The image is looked up through the reference PLM
			// id.
			return PLMConnectorServices.get2DImage(this.context, eno.getRefPlmID(context), parameters.length > 0 && parameters[0] != null ? ((String)parameters[0]).toLowerCase() : null);
		} catch (Exception e) {
			Logger.error("Failed to get 2D picture for {}", eno, e);
			return null;
		}
	}
	
	protected EnoviaObject getPathOwner(final EnoviaObject eno, final Method method) throws ConnectorException {
		if (eno instanceof PathObject) {
			try {
				PathObject pathObject = (PathObject) eno;
				String ownerId = pathObject.getOwnerId();
				// The owner's name is read from the database so the returned object carries both
				// id and name. A MatrixException becomes a ConnectorException.
				String ownerName = new BusinessObject(ownerId).getName(this.context);
				return UniObjectFactory.makeEnoviaObject(
			            this.reqInfo, 
			            method.getType(), 
			            ownerId, 
			            ownerName, 
			            this,
			            eno.getConfigurationFilterIds());
			} catch (MatrixException e) {
				throw new ConnectorException(e);
			}
		} else {
			throw new ConnectorException(
			            "PlmConnectorPath::owner() input object is not a PathObject");
		}	
	}
	
	private List<EnoviaObject> getPathElements(EnoviaObject eno, Method method) throws ConnectorException {
		if (eno instanceof PathObject) {
			Type elementsType = method.getType();
			List<EnoviaObject> elementList = new ArrayList<EnoviaObject>();
			PathObject pathObject = (PathObject) eno;
			String[] configurationFilterIds = eno.getConfigurationFilterIds();
			// Keeps only path elements whose type is a kind of the method's return type. Each
			// element that fails to build is logged and skipped, and every kept element gets the
			// path's configuration filter ids.
			pathObject.getPathElements(this.context).forEach((elementId, element) -> {
				try {
					if(PLMConnectorServices.isKindOf(this.reqInfo, element.type, elementsType)) {
						elementList.add(UniObjectFactory.makeEnoviaObject(
								this.reqInfo, 
								elementsType, 
								elementId, 
								element.name, 
								this,
								configurationFilterIds));
					}		
				} catch (ConnectorException e) {
					Logger.error("Failed to get path elements for {}", eno, e);
				}
			});
			return elementList;
		} else {
			throw new ConnectorException(
			            "PlmConnectorPath::owner() input object is not a PathObject");
		}
	}
	
	private String getPathTypeName(EnoviaObject eno, Method method) throws ConnectorException {
		if (eno instanceof PathObject) {
			PathObject pathObject = (PathObject) eno;
			// Returns the PathObject's own name as the path type name. A non-path target throws.
			return pathObject.getName();
		} else {
			throw new ConnectorException(
			            "PlmConnectorPath::owner() input object is not a PathObject");
		}
	}
	
	private Object getPathAttributeValue(EnoviaObject eno, Method method,
			Object[] parameters) throws ConnectorException {
		// Requires exactly one non-null parameter, which is converted to text with String.valueOf
		// and used as the attribute name.
		if (parameters.length == 1 && parameters[0] != null) {
			try {
				return eno.getAttributeValue(this.context, String.valueOf(parameters[0]), this.uniqueStringMap);
			} catch (Exception e) {
				throw new ConnectorException(e);
			}
		} else {
			throw new ConnectorException("The name parameter of Path getAttributeValue must be defined");
		}
	}
	
	private List<PathObject> getOwnedPaths(final EnoviaObject eno, final Method method) throws ConnectorException {
		try {
			// Removes "ownpath_" from the method name to build the selectable, so "ownpath_Wire"
			// reads "paths[Wire].path.id".
			String pathSelectable = "paths[" + method.getName().replace("ownpath_", "") + "].path.id";

			List<String> pathIds = MatrixUtils.boSelect(this.context, eno.getPhysicalID(), new String[] {pathSelectable}).getSelectDataList(pathSelectable);
			// A null or empty id list returns an empty list without running a path query.
			if(pathIds == null || pathIds.isEmpty())
				return Collections.emptyList();
			return createPathObjects(eno, method.getType(), pathIds);
		} catch (MatrixException exception) {
			throw new ConnectorException("Failed to get owned paths from "+eno.getId(),exception);
		}	
	}
	
	/**
	 * Matching ignores case and accepts names with or without the space, so "Ending With" gives
	 * ENDS_WITH. "containing", and any unrecognized word, gives CONTAINS.
	 */
	private static PathQuery.QueryKind getPathQueryKind(final String kind) {
		switch(kind.toLowerCase(Locale.ROOT)) {
		case "endingwith" :
		case "ending with" : return PathQuery.QueryKind.ENDS_WITH;
		case "startingwith" :
		case "starting with" : return PathQuery.QueryKind.STARTS_WITH;
		case "containing" :
		default : return PathQuery.QueryKind.CONTAINS;
		}
	}
	
	private List<PathObject> getRelatedPaths(final EnoviaObject eno, final Method method, final Object[] params) throws ConnectorException {
		try {
			// Removing "relpath_" from the method name gives the type pattern, and the query finds
			// paths of that pattern whose elements relate to this object's physical id.
			String typePattern = method.getName().replace("relpath_", "");

			// With no parameter, or a null first parameter, the kind defaults to "containing".
			String kind = params.length > 0 && params[0] != null ? String.valueOf(params[0]) : "containing";
			PathQueryParams pathQueryParams = PathQueryParams.getParams().setTypePattern(typePattern).setCriteria(getPathQueryKind(kind), StringList.create(eno.getPhysicalID()));

			return createPathObjects(eno, method.getType(), pathQueryParams);
		} catch (ConnectorException exception) {
			throw new ConnectorException("Failed to get related paths from "+eno.getId(),exception);
		}
	}

	private List<PathObject> createPathObjects(final EnoviaObject eno, Type type, final List<String> pathIds) throws ConnectorException {
		// Converts a list of path ids into an id-based query so both owned and related paths go
		// through one loader.
		return createPathObjects(eno, type, PathQueryParams.getParams().setIds(StringList.create(pathIds)));
	}
	
	private List<PathObject> createPathObjects(final EnoviaObject eno, Type type, final PathQueryParams pathQueryParam) throws ConnectorException {
		// Selects the id, type, owner and element data for each path. The try-with-resources
		// closes the iterator even when building a PathObject throws.
		try (PathQueryIterator pqi = pathQueryParam.setSelectStatements(new String[] {"id", "type.owner", "type.name", "owner.physicalid", "owner.type", "element.physicalid", "element.kind"}).exec(this.context)) {
			List<PathObject> result = new ArrayList<>();
			for (PathWithSelect path : pqi) {
				result.add(createPathObjects(eno, type, path));
			}
			return result;
		} catch (MatrixException | RuntimeException exception) {
			throw new ConnectorException("Failed to load paths", exception);
		}
	}
	
	private PathObject createPathObjects(final EnoviaObject eno, Type type, final PathWithSelect path) throws ConnectorException {
		String id = path.getSelectData("id");
		String typeOwner = path.getSelectData("type.owner");
		String typeName = path.getSelectData("type.name");
		String ownerPid = path.getSelectData("owner.physicalid");
		String ownerType = path.getSelectData("owner.type");
		
		List<String> elementPids = new ArrayList<>();
		List<String> elementKinds = new ArrayList<>();
		// Reads indexed element selects until the first null or empty physical id. If element[0]
		// and element[1] are present and element[2] is empty, two elements are read, and the kinds
		// list stays in step with the ids.
		for(int i = 0; ; i++) {
			String elementPid = path.getSelectData("element["+i+"].physicalid");
			if(StringUtil.nullOrEmpty(elementPid))
				break;
			elementPids.add(elementPid);
			elementKinds.add(path.getSelectData("element["+i+"].kind"));
		}
		if(elementPids.isEmpty()) {
			// Abnormal case, should be an error
			throw new ConnectorException("Unexpected path data");
		}

		// The new PathObject keeps the requesting object's configuration filter ids.
		return UniObjectFactory.makePathObject(this.reqInfo, id, type, typeOwner, typeName, ownerPid, ownerType, elementPids, elementKinds, this, eno.getConfigurationFilterIds());
	}
	
	
	
	private String displayDimension(final DimensionObject dimensionObject, final String language, final Object[] parameters) throws ConnectorException{
		// Takes the format from a String first parameter. A null array, an empty array or a
		// non-String first parameter uses the default.
		String format = parameters == null || parameters.length == 0 || !(parameters[0] instanceof String) ? DEFAULT_DIMENSION_FORMAT : (String)parameters[0];
		// An empty format string also falls back to the default "%1$s %2$s".
		return dimensionObject.display(this.context, language, !format.isEmpty() ? format : DEFAULT_DIMENSION_FORMAT);
	}

}
