/*
 * Registers attribute methods on a parameter type and implements them by looking up the parameter
 * from the object's id. It uses the Context held in the request info for that lookup. The methods
 * return the parameter's dimension name, its display value, unit or range bounds, its MKS default
 * unit, or its raw value or bounds converted into a unit the caller names. The display and convert
 * methods both go through basicParameterValue: display methods ask for display-formatted values,
 * and convert methods ask for raw values and then pass them through the dictionary unit.
 * Exceptions raised inside their try blocks are printed, logged, and turned into an empty string.
 */
package com.lanvebex.catrgn.connector.plm.commonconnector;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.CommonConnector;
import com.lanvebex.catrgn.connector.plm.context.ConnectorContext;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.parameter_interfaces.IPlmParameter;
import com.lanvebex.parameter_interfaces.IPlmParameterDisplay;
import com.lanvebex.parameter_interfaces.PLMParm_RangeStatus;
import com.lanvebex.parameter_interfaces.ParameterInterfacesServices;

import java.util.Iterator;

import matrix.db.Context;

public final class PlmParameter {

  private PlmParameter() {}
  
  /**
   * Register ENOVIA parameter methods in the connector model
   */
  public static void registerMethods(ConnectorContext ctx, Type from, CommonConnector connector) throws IRGNConnector.ConnectorException {
    connector.registerMethod(from, "parameterType", new I18nString("Method.ParameterType"), new I18nString("Method.ParameterType.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, 0, Util.STANDARD_STRING, PlmParameter::parameterType, new MethodParameter[0]);
    
    connector.registerMethod(from, "displayValue", new I18nString("Method.ParameterValue"), new I18nString("Method.ParameterValue.Help"), I18nUtil.STR_ATTRIBUTE_DISPLAY_CATEGORY, 0, Util.STANDARD_STRING, PlmParameter::displayValue, new MethodParameter[0]);
    connector.registerMethod(from, "displayUnit", new I18nString("Method.ParameterValueUnit"), new I18nString("Method.ParameterValueUnit.Help"), I18nUtil.STR_ATTRIBUTE_DISPLAY_CATEGORY, 0, Util.STANDARD_STRING, PlmParameter::displayUnit, new MethodParameter[0]);
    connector.registerMethod(from, "displayMinValue", new I18nString("Method.ParameterMinValue"), new I18nString("Method.ParameterMinValue.Help"), I18nUtil.STR_ATTRIBUTE_DISPLAY_CATEGORY, 0, Util.STANDARD_STRING, PlmParameter::displayMinValue, new MethodParameter[0]);
    connector.registerMethod(from, "displayMaxValue", new I18nString("Method.ParameterMaxValue"), new I18nString("Method.ParameterMaxValue.Help"), I18nUtil.STR_ATTRIBUTE_DISPLAY_CATEGORY, 0, Util.STANDARD_STRING, PlmParameter::displayMaxValue, new MethodParameter[0]);
    
    connector.registerMethod(from, "defaultUnit", new I18nString("Method.ParameterValueDefaultUnit"), new I18nString("Method.ParameterValueDefaultUnit.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, 0, Util.STANDARD_STRING, PlmParameter::defaultUnit, new MethodParameter[0]);
    
    // One unitParam instance is shared by all three convert registrations.
    final MethodParameter unitParam = DataModelFactory.newMethodParameter("unit", new I18nString("Method.ParameterValueWithTransfo.Unit"), Util.STANDARD_STRING, 1);
    connector.registerMethod(from, "convertValue", new I18nString("Method.ParameterValueWithTransfo"), new I18nString("Method.ParameterValueWithTransfo.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, 0, Util.STANDARD_STRING, PlmParameter::convertValue, new MethodParameter[] {unitParam});
    connector.registerMethod(from, "convertMinValue", new I18nString("Method.ParameterMinValueWithTransfo"), new I18nString("Method.ParameterMinValueWithTransfo.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, 0, Util.STANDARD_STRING, PlmParameter::convertMinValue, new MethodParameter[] {unitParam});
    connector.registerMethod(from, "convertMaxValue", new I18nString("Method.ParameterMaxValueWithTransfo"), new I18nString("Method.ParameterMaxValueWithTransfo.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, 0, Util.STANDARD_STRING, PlmParameter::convertMaxValue, new MethodParameter[] {unitParam});
  }
  
  /* ********* Basic Implementation ********* */
  
  enum ParamDisplayKind { PARAM_VALUE, MIN_VALUE, MAX_VALUE }

  static String parameterType(ConnectorContext ctx, UniObject from, IRGNConnector connector, Method method, Object... parameters) {
    try {
      Context ematrix = getContext(ctx);
      // The dimension's localized name has every "Parameter" substring removed, so a name such as
      // "LengthParameter" is returned as "Length".
      return getParameterType(ematrix, from).getNLSName(ematrix).replace("Parameter", "");
    }
    catch (Exception ex) {
      System.out.println(String.format("Method %s exception: %s", method.getName(), ex.getMessage()));
      Logger.error(ex.getMessage(), new Object[] {ex});
    }
    return "";
  }
  
  /* ********* Display To User Implementation ********* */  

  static String displayValue(ConnectorContext ctx, UniObject from, IRGNConnector connector, Method method, Object... parameters) {
    return basicParameterValue(getContext(ctx), from, method, ParamDisplayKind.PARAM_VALUE, true);
  }

  static String displayUnit(ConnectorContext ctx, UniObject from, IRGNConnector connector, Method method, Object... parameters) {
    try {
      Context ematrix = getContext(ctx);
      // Returns the localized name of the unit the parameter is shown in, not the dictionary's MKS
      // unit.
      return ParameterInterfacesServices.getParameterById(ematrix, from.getId()).getDisplayUnit(ematrix).getNLSName(ematrix);
    }
    catch (Exception ex) {
      System.out.println(String.format("Method %s exception: %s", method.getName(), ex.getMessage()));
      Logger.error(ex.getMessage(), new Object[] {ex});
    }
    return "";
  }

  static String displayMinValue(ConnectorContext ctx, UniObject from, IRGNConnector connector, Method method, Object... parameters) {
    return basicParameterValue(getContext(ctx), from, method, ParamDisplayKind.MIN_VALUE, true);
  }

  static String displayMaxValue(ConnectorContext ctx, UniObject from, IRGNConnector connector, Method method, Object... parameters) {
    return basicParameterValue(getContext(ctx), from, method, ParamDisplayKind.MAX_VALUE, true);
  }

  /* ********* PLM Value Computation Implementation ********* */  

  static String defaultUnit(ConnectorContext ctx, UniObject from, IRGNConnector connector, Method method, Object... parameters) {
    IKweDictionary dict = KweInterfacesServices.getKweDictionary();
    try {
      Context ematrix = getContext(ctx);
      // The magnitude lookup uses the dimension's internal name, not the NLS name, with
      // "Parameter" stripped. If no magnitude matches, an empty string is returned rather than a
      // null dereference.
      IKweMagnitude magn = dict.findMagnitude(ematrix, getParameterType(ematrix, from).getName().replace("Parameter", ""));
      if (magn == null) return "";
      // The default unit is the magnitude's MKS unit, returned under its localized name.
      return magn.getMKSUnit().getNLSName(ematrix);
    }
    catch (Exception ex) {
      System.out.println(String.format("Method %s exception: %s", method.getName(), ex.getMessage()));
      Logger.error(ex.getMessage(), new Object[] {ex});
    }
    return "";
  }

  static String convertValue(ConnectorContext ctx, UniObject from, IRGNConnector connector, Method method, Object... parameters) {
    // Unlike displayValue, this path reads the raw stored value so it can be fed numerically to a
    // unit conversion.
    return basicParameterValueWithTransfo(ctx, from, method, ParamDisplayKind.PARAM_VALUE, parameters);
  }

  static String convertMinValue(ConnectorContext ctx, UniObject from, IRGNConnector connector, Method method, Object... parameters) {
    return basicParameterValueWithTransfo(ctx, from, method, ParamDisplayKind.MIN_VALUE, parameters);
  }

  static String convertMaxValue(ConnectorContext ctx, UniObject from, IRGNConnector connector, Method method, Object... parameters) {
    return basicParameterValueWithTransfo(ctx, from, method, ParamDisplayKind.MAX_VALUE, parameters);
  }

  /* ********* Basic Implementation ********* */  

  private static Context getContext(ConnectorContext ctx) {
    // The database Context is kept in the request info's properties, keyed by its class.
    return ctx.getRequestNfo().getProperty(Context.class); 
  }

  private static IKweType getParameterType(Context ematrix, UniObject from) throws Exception {
    return ParameterInterfacesServices.getParameterById(ematrix, from.getId()).getDimension(ematrix);
  }
  
  /**
   * forDisplay selects the display-formatted getters over the raw ones. The parameter lookup and
   * the cast sit outside the try, so failures there propagate to the caller instead of yielding
   * "".
   */
  private static String basicParameterValue(Context ematrix, UniObject from, Method method, ParamDisplayKind kind, boolean forDisplay) {
    IPlmParameter p = ParameterInterfacesServices.getParameterById(ematrix, from.getId());
    IPlmParameterDisplay pd = (IPlmParameterDisplay)p;

    String result = "";
    try {
      switch (kind) {
      case PARAM_VALUE:
        // An unset value leaves result as "", which the convert path treats as "nothing to
        // convert".
        if (p.isValueSet(ematrix)) result = forDisplay ? pd.getValueForDisplay(ematrix).toString() : p.getValue(ematrix).toString();
        break;
      case MIN_VALUE:
        // A bound whose status is UNDEFINED gives ""; otherwise the numeric bound is stringified
        // with String.valueOf.
        if (p.getMinStatus(ematrix) != PLMParm_RangeStatus.UNDEFINED) result = forDisplay ? String.valueOf(pd.getMinValueForDisplay(ematrix)) : String.valueOf(p.getMinValue(ematrix));
        break;
      case MAX_VALUE:
        if (p.getMaxStatus(ematrix) != PLMParm_RangeStatus.UNDEFINED) result = forDisplay ? String.valueOf(pd.getMaxValueForDisplay(ematrix)) : String.valueOf(p.getMaxValue(ematrix));
        break;
      }
    }
    catch (Exception ex) {
      System.out.println(String.format("Method %s exception: %s", method.getName(), ex.getMessage()));
      Logger.error(ex.getMessage(), new Object[] {ex});
    }
    return result;
  }
  
  /**
   * Both message templates carry a {0} placeholder, which is replaced with the unit text exactly
   * as the caller typed it.
   */
  private static final I18nString I18N_INVALID_UNIT  = new I18nString("Method.ParameterValueWithTransfo.InvalidUnit");
  private static final I18nString I18N_UNIT_NOT_FOUND  = new I18nString("Method.ParameterValueWithTransfo.UnitNotFound");
  
  /**
   * Order matters: fetch the raw value, normalise the unit symbol, resolve it in the dictionary,
   * then check it belongs to the parameter's dimension before converting.
   */
  private static String basicParameterValueWithTransfo(ConnectorContext ctx, UniObject from, Method method, ParamDisplayKind kind, Object... parameters) {
    try {
      Context ematrix = getContext(ctx);
      String value = basicParameterValue(ematrix, from, method, kind, false);
      // With no unit argument, or an unset value or bound, the raw string is returned unconverted.
      if (parameters.length == 0 || value.isEmpty()) return value;
      
      IKweDictionary dict = KweInterfacesServices.getKweDictionary();
      // With the rule below, "m/s" becomes "m_s" and "kg.m" becomes "kgxm". The underscore
      // survives because \W does not match it.
      String display = (String)parameters[0];
      // Dictionary symbols use '_' for '/' and 'x' for any other non-word character
      String unitSym = display.replaceAll("/", "_").replaceAll("\\W", "x");
      IKweUnit unit = dict.findUnitBySymbol(ematrix, unitSym); 
      // A symbol missing from the dictionary returns the localized "not found" message naming the
      // original text, not an empty string.
      if (unit == null) return ctx.getI18nCtx().get(I18N_UNIT_NOT_FOUND).replace("{0}", display);
      
      // Only units related to the parameter's own dimension are accepted, so a mass unit requested
      // for a length parameter falls through to the invalid-unit message.
      Iterator units = ParameterInterfacesServices.getRelatedUnits(ematrix, ParameterInterfacesServices.getParameterById(ematrix, from.getId()).getDimension(ematrix)).iterator();
      while (units.hasNext()) {
        if (unitSym.equalsIgnoreCase(((IKweUnit)units.next()).getSymbol())) {
          // The raw value string is parsed as a double and converted with the dictionary unit
          // found above; a non-numeric value throws and ends in "".
          return String.valueOf(unit.value(new Double(value).doubleValue()));
        }
      }
      
      // Reached when the symbol exists in the dictionary but is not one of the dimension's units.
      return ctx.getI18nCtx().get(I18N_INVALID_UNIT).replace("{0}", display);
    }
    catch (Exception ex) {
      System.out.println(String.format("Method %s exception: %s", method.getName(), ex.getMessage()));
      Logger.error(ex.getMessage(), new Object[] {ex});
    }
    // Any exception in the steps above, including a failed parameter lookup or number parsing,
    // results in an empty string.
    return ""; 
  }

}
