package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PPRConnectorServices;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.delmia.DELWebInfrastructureLite.util.ResourceParameterUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The Class DELWKIRGNRescParamConnector is getting called for DELResourcePrmAbstract and
 * returns Attributes related to Resource Parameters
 */
public final class DELWKIRGNRescParamConnector extends AbstractPLMConnector
{

	/** The logger. */
	private final XLogger _log = XLoggerFactory.getXLogger(getClass());

	/** The method name to get the minimum value for given Resource Parameter */
	private static final String METHOD_GET_RESC_PARAM_MINVALUE = "GetRescParamMinValue";
	
	/** The method name to get if Minimum value should be included for given Resource Parameter */
	private static final String METHOD_GET_RESC_PARAM_ISMINVALINCL = "GetRescParamIsMinValueIncluded";
	
	/**
	 * Each of these names must also appear in METHOD_CALL_NAMES, otherwise getMethodIndex throws
	 * when the method is registered or invoked.
	 */
	private static final String METHOD_GET_RESC_PARAM_MAXVALUE = "GetRescParamMaxValue";
	private static final String METHOD_GET_RESC_PARAM_ISMAXVALINCL = "GetRescParamIsMaxValueIncluded";
	private static final String METHOD_GET_RESC_PARAM_INPUT_OUTPUT_TYPE = "GetRescParamInputOutputType";
	private static final String METHOD_GET_RESC_PARAM_UNITS = "GetRescParamUnits";
	private static final String METHOD_GET_RESC_PARAM_DIMENSION = "GetRescParamDimension";
	private static final String METHOD_GET_RESC_PARAM_VVALUES = "GetRescParamVValues";


	/** The method index . Each method has a distinct integer index starting at 0 */
	private static final List<String> METHOD_CALL_NAMES = Arrays.asList(METHOD_GET_RESC_PARAM_MINVALUE,METHOD_GET_RESC_PARAM_ISMINVALINCL,
			METHOD_GET_RESC_PARAM_MAXVALUE,METHOD_GET_RESC_PARAM_ISMAXVALINCL,
			METHOD_GET_RESC_PARAM_VVALUES,
			METHOD_GET_RESC_PARAM_INPUT_OUTPUT_TYPE, METHOD_GET_RESC_PARAM_UNITS, METHOD_GET_RESC_PARAM_DIMENSION);

	/** The session language. */
	protected String sessionLanguage;
	
	/**
	 * The connector configuration for this RGN action.
	 *
	 * @see ConnectorConfigurationItf
	 */
	protected ConnectorConfigurationItf config;


	/**
	 * Gets the NLS value in the session language.
	 *
	 * @param languageVar the language var
	 * @return the translated string
	 */
	private I18nString _GetNLSValue(final String languageVar) {


		// An empty string is passed as the last argument of every label lookup.
		return PPRConnectorServices.GetNLSValue(context, this.sessionLanguage, languageVar, "");
	}

	/**
	 * Fill Types.
	 *
	 * Not required and hence not defined anything inside.
	 */
	@Override public void fillTypes(final RequestNfo nfo, final TypeStructure structure) throws ConnectorException
	{

	}

	/**
	 * Fill Methods.
	 */
	@Override
	public void fillMethodsOfType(final RequestNfo nfo, final Type type) throws ConnectorException
	{
		// The simple name is matched ignoring case. Any other type gets no methods from this
		// connector.
		if (type.getSimpleName().equalsIgnoreCase("DELResourcePrmAbstract"))
		{
			logDebug("DELWKIRGNRescParamConnector::fillMethodsOfType - Adding methods for " + type.getSimpleName());
			this.addMethodsForTypeVPLMtypDELResourcePrmAbstract(type);
		}
	}

	/**
	 * Initialize.
	 */

	@Override
	public void initialize(RequestNfo nfo)
	{
		try
		{
			super.initialize(nfo);
		}
		catch (ConnectorException e)
		{
			// The overridden signature cannot throw the checked ConnectorException, so a failure
			// in the parent's initialization is rethrown unchecked, with the original as its
			// cause.
			throw new RuntimeException(e.getMessage(),e);
		}
		// The language is read only after super.initialize succeeds. Every NLS label and
		// ResourceParameterUtil call reads sessionLanguage, so it must be set before methods are
		// filled or invoked.
		this.sessionLanguage = nfo.getLanguage();
		this.config = nfo.getProperty(ConnectorConfigurationItf.class);
		// This check runs only when assertions are enabled. Otherwise a missing configuration
		// leaves config null without any error.
		assert this.config != null;
	}


	/**
	 * Adds the Methods For Type VPLMtyp.DELResourcePrmAbstract Type.
	 *
	 * @param type the type
	 * @throws ConnectorException the connector exception
	 */
	public void addMethodsForTypeVPLMtypDELResourcePrmAbstract(Type type) throws ConnectorException
	{


		/**
		 * GetRescParamMinValue
		 * */
		DataModelFactory.newMethod(type, "GetRescParamMinValueMethod",this._GetNLSValue("GetRescParamMinValueMethodNLS"),
				this._GetNLSValue("GetRescParamMinValueMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,getMethodIndex(METHOD_GET_RESC_PARAM_MINVALUE), 0,Util.STANDARD_STRING, this);

		/**
		 * Is Min Value for Res Params Included or not
		 * */
		DataModelFactory.newMethod(type, "GetRescParamIsMinIncludedMethod",this._GetNLSValue("GetRescParamIsMinIncludedMethodNLS"),
				this._GetNLSValue("GetRescParamIsMinIncludedMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,getMethodIndex(METHOD_GET_RESC_PARAM_ISMINVALINCL), 0,Util.STANDARD_STRING, this);

		/**
		 * GetRescParamMaxValue
		 * */
		DataModelFactory.newMethod(type, "GetRescParamMaxValueMethod",this._GetNLSValue("GetRescParamMaxValueMethodNLS"),
				this._GetNLSValue("GetRescParamMaxValueMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,getMethodIndex(METHOD_GET_RESC_PARAM_MAXVALUE), 0,Util.STANDARD_STRING, this);

		/**
		 * Is Max Value for Res Params Included or not
		 * */
		DataModelFactory.newMethod(type, "GetRescParamIsMaxIncludedMethod",this._GetNLSValue("GetRescParamIsMaxIncludedMethodNLS"),
				this._GetNLSValue("GetRescParamIsMaxIncludedMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,getMethodIndex(METHOD_GET_RESC_PARAM_ISMAXVALINCL), 0,Util.STANDARD_STRING, this);
		
		/**
		 * InputOutputType
		 * */
		DataModelFactory.newMethod(type, "GetRescParamInputOutputTypeMethod",this._GetNLSValue("GetRescParamInputOutputTypeMethodNLS"),
				this._GetNLSValue("GetRescParamInputOutputTypeMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,getMethodIndex(METHOD_GET_RESC_PARAM_INPUT_OUTPUT_TYPE), 0,Util.STANDARD_STRING, this);
		
		/**
		 * Units
		 * */
		DataModelFactory.newMethod(type, "GetRescParamUnitsMethod",this._GetNLSValue("GetRescParamUnitsMethodNLS"),
				this._GetNLSValue("GetRescParamUnitsMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,getMethodIndex(METHOD_GET_RESC_PARAM_UNITS), 0,Util.STANDARD_STRING, this);
		
		/**
		 * Dimension
		 * */
		DataModelFactory.newMethod(type, "GetRescParamDimensionMethod",this._GetNLSValue("GetRescParamDimensionMethodNLS"),
				this._GetNLSValue("GetRescParamDimensionMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,getMethodIndex(METHOD_GET_RESC_PARAM_DIMENSION), 0,Util.STANDARD_STRING, this);

		/**
		 * Predetermined Values For Res Params
		 * */
		DataModelFactory.newMethod(type, "GetRescParamVValuesMethod",this._GetNLSValue("GetRescParamVValuesMethodNLS"),
				this._GetNLSValue("GetRescParamVValuesMethodNLS_Desc"), I18nUtil.STR_ATTRIBUTE_CATEGORY,getMethodIndex(METHOD_GET_RESC_PARAM_VVALUES), 0,Util.STANDARD_STRING, this);
	}


	/**
	 * Do invoke.
	 *
	 * @param obj the obj
	 * @param method the method
	 * @param args the args
	 * @return the object
	 * @throws ConnectorException the connector exception
	 */
	@Override public Object doInvoke(final EnoviaObject obj, final Method method, final Object... args) throws ConnectorException
	{
		// Retrieve the method kind
		logDebug("[DELWKIRGNRescParamConnector::doInvoke] doInvoke called....");
		try
		{
			// The kind here is the index that addMethodsForTypeVPLMtypDELResourcePrmAbstract
			// passed to DataModelFactory.newMethod, looked up again through getMethodIndex.
			int methodIndex = method.getKind();
			logDebug("[DELWKIRGNRescParamConnector::doInvoke] methodIndex: " + methodIndex);
			if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_MINVALUE))
			{
				return GetRescParamMinValue(obj, method, args);
			}
			else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_ISMINVALINCL))
			{
				return GetRescParamIsMinValueIncluded(obj, method, args);
			}
			else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_MAXVALUE))
			{
				return GetRescParamMaxValue(obj, method, args);
			}
			else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_ISMAXVALINCL))
			{
				return GetRescParamIsMaxValueIncluded(obj, method, args);
			}
			else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_INPUT_OUTPUT_TYPE))
			{
				return getRescParamInputOutputTypeMethod(obj, method, args);
			}
			else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_UNITS))
			{
				return getRescParamUnitsMethod(obj, method, args);
			}
			else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_DIMENSION))
			{
				return getRescParamDimensionMethod(obj, method, args);
			}
			else if (methodIndex == getMethodIndex(METHOD_GET_RESC_PARAM_VVALUES))
			{
				return GetRescParamVValuesMethod(obj, method, args);
			}
			else
			{
				// This exception is thrown inside the try, so the catch below replaces it with the
				// generic "Failed to invoke" exception before it leaves this method.
				throw new ConnectorException("[DELWKIRGNRescParamConnector::doInvoke] Unknown Method Kind: " + method.toString());
			}

		}
		catch (Exception e) {
			// Every failure, checked or unchecked, leaves doInvoke as a ConnectorException that
			// carries only the method's text.
			logDebug("[DELWKIRGNRescParamConnector::doInvoke] Error invoking method");
			e.printStackTrace();
			throw new ConnectorException("[DELWKIRGNRescParamConnector::doInvoke] Failed to invoke: " + method.toString());
		}
	}

	/**
	 * Gets the method index.
	 *
	 * @param iMethodName the i method name
	 * @return the method index
	 * @throws ConnectorException the connector exception
	 */
	private int getMethodIndex(final String iMethodName) throws ConnectorException
	{
		logDebug("[DELWKIRGNRescParamConnector::getMethodIndex] iMethodName - " + iMethodName);

		// A method's kind is its position in METHOD_CALL_NAMES. The same position is stored at
		// registration through newMethod and compared in doInvoke, so reordering or inserting
		// names changes every later kind. For example, GetRescParamVValues is kind 4 even though
		// it is registered last.
		final int index = METHOD_CALL_NAMES.indexOf(iMethodName);
		// indexOf returns -1 for a name missing from the list. That case is turned into a
		// ConnectorException instead of yielding a negative kind.
		if (index < 0)
		{
			throw new ConnectorException(
					String.format("No such method %s in connector %s", iMethodName, this.getClass().getName()));
		}
		logDebug("[DELWKIRGNRescParamConnector::getMethodIndex] index - " + index);

		return index;
	}


	/**
	 * GetRescParamMinValue Method
	 *
	 * @param obj the obj
	 * @param method the method
	 * @param args the args
	 * @return the object
	 * @throws ConnectorException the connector exception
	 */

	public String GetRescParamMinValue(EnoviaObject obj,
			Method method, Object... args) throws ConnectorException,
			Exception
	{
		// The physical id identifies the resource parameter for every ResourceParameterUtil lookup
		// below.
		final String objectId = obj.getPhysicalID();
		String minValue = "";
		// A new ResourceParameterUtil is built from the connector's context on each call, so no
		// state is kept between invocations.
		ResourceParameterUtil rescParamUtil = new ResourceParameterUtil(context,null,null);

		Map<String, String> rangeMap = rescParamUtil.getMinRangeFromPhysicalid(objectId, sessionLanguage);
		minValue = rangeMap.get("value");

		// "Not defined" marks a missing bound. In that case the translated "nlsValue" is returned
		// on its own, with no units. Otherwise the units are appended after a space, so a value
		// "5" with units "mm" gives "5 mm".
		if("Not defined".equals(minValue))
			minValue = rangeMap.get("nlsValue");
		else
		{
			minValue = minValue + " " +rescParamUtil.getUnitsFromPhysicalid(objectId, sessionLanguage);
		}
		return minValue;
	}

	
	/**
	 * GetRescParamIsMinValueIncluded Method
	 *
	 * @param obj the obj
	 * @param method the method
	 * @param args the args
	 * @return the object
	 * @throws ConnectorException the connector exception
	 */

	public String GetRescParamIsMinValueIncluded(EnoviaObject obj,
			Method method, Object... args) throws ConnectorException,
			Exception
	{
		// The inclusion flag is returned already translated into the session language.
		final String objectId = obj.getPhysicalID();
		String isMinValueIncluded = "";
		ResourceParameterUtil rescParamUtil = new ResourceParameterUtil(context,null,null);

		isMinValueIncluded = rescParamUtil.isMinLimitIncludedNLS(objectId,sessionLanguage);

		return isMinValueIncluded;
	}


	/**
	 * GetRescParamMaxValue Method
	 *
	 * @param obj the obj
	 * @param method the method
	 * @param args the args
	 * @return the object
	 * @throws ConnectorException the connector exception
	 */

	public String GetRescParamMaxValue(EnoviaObject obj,
			Method method, Object... args) throws ConnectorException,
			Exception
	{
		final String objectId = obj.getPhysicalID();
		String maxValue = "";
		ResourceParameterUtil rescParamUtil = new ResourceParameterUtil(context,null,null);

		Map<String, String> rangeMap = rescParamUtil.getMaxRangeFromPhysicalid(objectId, sessionLanguage);
		maxValue = rangeMap.get("value");

		// Same rule as for the minimum: the "Not defined" marker returns the translated text, and
		// any other value gets the units appended.
		if("Not defined".equals(maxValue))
			maxValue = rangeMap.get("nlsValue");
		else
		{
			maxValue = maxValue + " " +rescParamUtil.getUnitsFromPhysicalid(objectId, sessionLanguage);
		}
		return maxValue;
	}

	/**
	 * GetRescParamIsMaxValueIncluded Method
	 *
	 * @param obj the obj
	 * @param method the method
	 * @param args the args
	 * @return the object
	 * @throws ConnectorException the connector exception
	 */

	public String GetRescParamIsMaxValueIncluded(EnoviaObject obj,
			Method method, Object... args) throws ConnectorException,
			Exception
	{
		final String objectId = obj.getPhysicalID();
		String isMaxValueIncluded = "";
		ResourceParameterUtil rescParamUtil = new ResourceParameterUtil(context,null,null);

		isMaxValueIncluded = rescParamUtil.isMaxLimitIncludedNLS(objectId,sessionLanguage);

		return isMaxValueIncluded;
	}
	
	/**
	 * getRescParamInputOutputTypeMethod Method
	 *
	 * @param obj the obj
	 * @param method the method
	 * @param args the args
	 * @return the object
	 * @throws ConnectorException the connector exception
	 */

	public String getRescParamInputOutputTypeMethod(EnoviaObject obj,
			Method method, Object... args) throws ConnectorException,
			Exception
	{
		final String objectId = obj.getPhysicalID();
		String inOutType = "";
		ResourceParameterUtil rescParamUtil = new ResourceParameterUtil(context,null,null);

		// The input/output kind is returned as translated text, not as a code.
		inOutType = rescParamUtil.getInputOrOutputNLS(objectId,sessionLanguage);

		return inOutType;
	}

	
	/**
	 * getRescParamUnitsMethod Method
	 *
	 * @param obj the obj
	 * @param method the method
	 * @param args the args
	 * @return the object
	 * @throws ConnectorException the connector exception
	 */

	public String getRescParamUnitsMethod(EnoviaObject obj,
			Method method, Object... args) throws ConnectorException,
			Exception
	{
		final String objectId = obj.getPhysicalID();
		String units = "";
		ResourceParameterUtil rescParamUtil = new ResourceParameterUtil(context,null,null);

		// Units are returned in the session language. The min and max getters reuse the same call
		// to build their suffix.
		units = rescParamUtil.getUnitsFromPhysicalid(objectId,sessionLanguage);

		return units;
	}
	

	
	/**
	 * getRescParamDimensionMethod Method
	 *
	 * @param obj the obj
	 * @param method the method
	 * @param args the args
	 * @return the object
	 * @throws ConnectorException the connector exception
	 */

	public String getRescParamDimensionMethod(EnoviaObject obj,
			Method method, Object... args) throws ConnectorException,
			Exception
	{
		final String objectId = obj.getPhysicalID();
		String dimension = "";
		ResourceParameterUtil rescParamUtil = new ResourceParameterUtil(context,null,null);

		// Unlike the other lookups, the dimension is requested without the session language.
		dimension = rescParamUtil.getDimensionNLS(objectId);

		return dimension;
	}

	

	/**
	 * RescParamVValues Method
	 *
	 * @param obj the obj
	 * @param method the method
	 * @param args the args
	 * @return the object
	 * @throws ConnectorException the connector exception
	 */

	public String GetRescParamVValuesMethod(EnoviaObject obj,
			Method method, Object... args) throws ConnectorException,
			Exception
	{
		final String objectId = obj.getPhysicalID();
		String string = "";
		ResourceParameterUtil rescParamUtil = new ResourceParameterUtil(context,null,null);
		// The predetermined values come back as one string, exactly as the utility formats them.
		string = rescParamUtil.getVValues(objectId, sessionLanguage);
		return	string;
	}

	/**
	 * After Report Generation Method.
	 * @throws ConnectorException 
	 */

	@Override
	public void afterReportGeneration() throws ConnectorException {

	}

	/**
	 * Overrides @see com.lanvebex.catrgn.connector.interfaces.IRGNConnector#getLabel()
	 *
	 * @return Connector label.
	 */

	@Override
	public String getLabel()
	{
		// This fixed label does not depend on the session language.
		return "WKI - RGN Resource Parameter Connector";
	}



	/**
	 * This connector exposes no configurable public properties.
	 */
	@Override
	public Collection<PublicProperty> getPublicProperties(RequestNfo nfo) {
		return Collections.emptyList();
	}
	
	/**
	 * Debug messages go to standard output, not to the class logger _log.
	 */
	private static void logDebug(String msg) {
		System.out.println(msg);
	}


}
