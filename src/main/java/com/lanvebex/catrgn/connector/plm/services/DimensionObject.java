/*
 * Represents a dimensioned attribute, named by getName(), on a business object or a connection.
 * Its database values and unit, input values and units, explicit-unit flag and manipulation unit
 * are loaded together by one MQL print-select the first time any getter needs them, then cached in
 * fields. display picks one source. It uses manipulation values when a manipulation unit exists,
 * otherwise input values with their units when a unit was entered explicitly, otherwise database
 * values with the single database unit. Manipulation values come from converting database values
 * through a unit looked up in the knowledge dictionary. Loaded strings pass through a
 * caller-supplied map so that equal strings share one instance.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.BaseKind;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import java.io.IOException;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import matrix.db.Context;
import matrix.util.MatrixException;

public class DimensionObject extends EnoviaObject {
	/**
	 * Raised by convertValues when the knowledge dictionary has no unit with the given name.
	 */
	public static class UnitNotFoundException extends IRGNConnector.ConnectorException {
		private static final long serialVersionUID = -2364433881516755603L;
		
		public UnitNotFoundException( String unit) {
			super( String.format( "The %s unit has not been found in unit dictionary", unit));
		}
		
	}
	
	/**
	 * Nothing is loaded here. The first getter call triggers loadObjectValuesAndUnits.
	 */
	public DimensionObject(Context context, Type type, String id, String type2,
			ConnectorConfigurationItf config, IRGNConnector connector, Map<String, String> uniqueStringMap) {
		super( type, id, type2, config, connector);
		this.uniqueStringMap = uniqueStringMap;
	}

	@Override
	protected boolean isKindOfImplementLinkReference() { return false; }

	/**
	 * Formats each value with its unit using the given format and joins the results with commas.
	 */
	public String display(Context context, String language, String attributeFormat) throws IRGNConnector.ConnectorException {
		// A null or empty format becomes "%1$s", which prints only the value and ignores the unit
		// argument. With "%1$s %2$s", the value "2.5" and the unit label "mm" give "2.5 mm".
		final String format = StringUtil.nullOrEmpty( attributeFormat) ? "%1$s" : attributeFormat;
		if( getManipulationUnit( context).isEmpty()) {
			if( hasExplicitUnit( context)) {
				List<String> inputValues = getInputValues( context);
				List<String> i18nUnits = inputUnits.stream().map( unit -> getDimensionI18NString(context, unit, language))
						.collect(Collectors.toList());
		        // Value i is paired with unit i. inputUnits is read directly because the earlier
		        // getManipulationUnit call has already run the full load.
		        return IntStream.range(0, inputValues.size()).mapToObj( i -> String.format(format, prettifyValue( inputValues.get( i)), i18nUnits.get( i)))
		                .collect(Collectors.joining(","));
			} else {
				String i18nDbUnit = getDatabaseUnit(context, language);
				List<String> dbValues = getDatabaseValues( context);
		        // Every database value shares the one database unit label.
		        return IntStream.range( 0, dbValues.size()).mapToObj( i -> String.format( format, prettifyValue( dbValues.get( i)), i18nDbUnit))
		                .collect(Collectors.joining(","));
			}
		}
		List<String> manipulationValues = getManipulationValues( context);
		String manipulatoinIntUnit = getManipulationUnit( context, language);
        // These values were already prettified in convertValues, so they are formatted as they
        // are.
        return IntStream.range(0, manipulationValues.size()).mapToObj( i -> String.format(format, manipulationValues.get( i), manipulatoinIntUnit))
                .collect(Collectors.joining(","));
	}

	public String getDatabaseValue(Context context) throws IRGNConnector.ConnectorException {
		return String.join(",", getDatabaseValues(context));
	}
	
	public List<String> getDatabaseValues(Context context) throws IRGNConnector.ConnectorException {
		if (dbValues == null)
			loadObjectValuesAndUnits(context);
		return dbValues;
	}

	private void loadObjectValuesAndUnits(Context context) throws IRGNConnector.ConnectorException {
		String name = getName();
		try {
			String type;
			// Attributes on relationships are queried with "connection" and attributes on business
			// objects with "bus".
			if( PLMConnectorServices.getOxid( context, getId()).getKind() == BaseKind.businessobject)
				type = "bus";
			else
				type= "connection";
			// The reads below depend on this select order: 0 database values, 1 database unit, 2
			// input values, 3 input units, 4 explicit unit, 5 manipulation unit.
			TclArray a = MQLServices.tclPrintSelect( context, type, getId(),
					new String[] { String.format("attribute[%s].%s", name, "dbvalue"),
							String.format("attribute[%s].%s", name, "dbunit"),
							String.format("attribute[%s].%s", name, "inputvalue"),
							String.format("attribute[%s].%s", name, "inputunit"),
							String.format("attribute[%s].%s", name, "explicitenteredunit"),
							String.format(MANIPULATION_UNIT, name) });
	        // computeIfAbsent with the identity function returns the string already stored for an
	        // equal key, which deduplicates instances.
	        dbValues = a.getArray(0).stream().map( (v) -> uniqueStringMap.computeIfAbsent( v.asString(), s -> s)).collect( Collectors.toList());
	        dbUnit = uniqueStringMap.computeIfAbsent( a.getString( 1), s -> s);
	        inputValues = a.getArray(2).stream().map( (v) -> uniqueStringMap.computeIfAbsent( v.asString(), s -> s)).collect(Collectors.toList());
	        inputUnits = a.getArray(3).stream().map( (v) -> uniqueStringMap.computeIfAbsent( v.asString(), s -> s)).collect(Collectors.toList());
	        // An explicit unit counts as present only when the explicitenteredunit select returns
	        // non-empty text.
	        hasExplicitUnit = ! a.getString(4).isEmpty();
	        // The manipulation unit may be an empty string, and callers treat that as "no
	        // manipulation unit".
	        manipulationUnit = uniqueStringMap.computeIfAbsent( a.getString( 5), s -> s);
		} catch (MatrixException me) {
			throw new IRGNConnector.ConnectorException(me.toString(), me);
		} catch( IOException ioe) {
			throw new IRGNConnector.ConnectorException( ioe.getMessage(), ioe);
		}
	}

	/**
	 * Rounds to 14 significant figures and trims trailing zeros. "2.5" becomes "2.5000000000000"
	 * and then "2.5", "3" becomes "3", and 1.5e20 becomes "1.5E+20". Text that is not a number
	 * makes Double.parseDouble throw NumberFormatException.
	 */
	private String prettifyValue( String value) {
		if( StringUtil.nullOrEmpty( value))
			return "";
		
		// formatted with 14 significant figures
		StringBuilder sb = new StringBuilder();
		try( Formatter f = new Formatter( sb)) {
			f.format( Locale.ROOT, "%.14G", Double.parseDouble( value));
		}
		// suppress useless zeros
		if( sb.indexOf( ".") != -1) {
			// In scientific form the zeros to trim sit just before the exponent, so trimming stops
			// at "E".
			int end = sb.lastIndexOf( "E");
			if( end == -1)
				end = sb.length();
			int i = end;
			while( sb.charAt( i - 1) == '0')
				i--;
			// The decimal point is dropped only when every fractional digit was a zero.
			if( i < end && sb.charAt( i - 1) == '.')
				i--;
			sb.delete( i, end ); 
		}
		return sb.toString();
	}

	public List<String> getInputValues(Context context) throws IRGNConnector.ConnectorException {
		// Without an explicitly entered unit, the input values are the database values.
		if( hasExplicitUnit(context)) {
			if (inputValues == null)
				loadObjectValuesAndUnits(context);
			return this.inputValues;
		}
		return getDatabaseValues(context);
	}

	public String getInputValue( Context context) throws IRGNConnector.ConnectorException {
		return String.join(",", getInputValues(context));
	}
	
	public String getDatabaseUnit(Context context, String language) throws IRGNConnector.ConnectorException {
		if (dbUnit == null)
			loadObjectValuesAndUnits(context);
		return getDimensionI18NString(context, dbUnit, language);
	}

	public String getInputUnit(Context context, String language) throws IRGNConnector.ConnectorException {
		// Explicit units are localized one by one and joined with commas. Otherwise the single
		// database unit is returned.
		if( hasExplicitUnit( context)) {
			if (inputUnits == null)
				loadObjectValuesAndUnits(context);
			return inputUnits.stream().map( (unit) -> getDimensionI18NString(context, unit, language)).collect(Collectors.joining(","));
		} else
			return getDatabaseUnit(context, language);
	}

	private boolean hasExplicitUnit(Context context) throws IRGNConnector.ConnectorException {
		if (hasExplicitUnit == null)
			loadObjectValuesAndUnits(context);
		return hasExplicitUnit;
	}

	public String getManipulationUnit( Context context, String language) throws IRGNConnector.ConnectorException {
		if( manipulationUnit == null)
			loadObjectValuesAndUnits( context);
		return getDimensionI18NString( context, manipulationUnit, language);
	}
	
	public String getManipulationUnit( Context context) throws IRGNConnector.ConnectorException {
		if( manipulationUnit == null)
			loadObjectValuesAndUnits( context);
		return manipulationUnit;
	}
	
	private List<String> convertValues(Context context, List<String> values, String unitName) throws UnitNotFoundException {
		IKweUnit realUnit = KweInterfacesServices.getKweDictionary().findUnit(context, unitName);
		if( realUnit == null)
			throw new UnitNotFoundException( unitName);
		// Empty values stay empty, so positions stay aligned with the database values. Each other
		// value is passed through the unit's value method and then prettified.
		return values.stream().map( v -> StringUtil.nullOrEmpty( v) ? "" : prettifyValue( String.valueOf(realUnit.value( Double.parseDouble( v)))) ).collect(Collectors.toList());
	}

	private String getDimensionI18NString(Context context, String unit, String language) {
		// A null or empty unit gives an empty label without querying the resource bundle.
		if( unit == null || unit.isEmpty())
			return "";
		try {
			return EnoviaResourceBundle.getDimensionI18NString(context, unit, language);
		} catch (MatrixException e) {
			// If the lookup fails, the error is logged and the raw unit name is returned, so
			// display still produces text.
			Logger.error("Cannot get dimension internationalisation: {}", e.toString(), e);
			return unit;
		}
	}

	public String getManipulationValue(Context context) throws IRGNConnector.ConnectorException {
		return String.join( ",", getManipulationValues(context));
	}

	public List<String> getManipulationValues(Context context) throws IRGNConnector.ConnectorException {
		// Computed once. An empty manipulation unit caches an empty list without any dictionary
		// lookup.
		if( manipulationValues == null) {
			try {
				String unit = getManipulationUnit( context);
				manipulationValues = unit.isEmpty() ? Collections.emptyList() : convertValues(context, getDatabaseValues(context), unit);
			} catch( UnitNotFoundException unfe) {
				throw new IRGNConnector.ConnectorException( unfe.getMessage(), unfe);
			}
		}
        return manipulationValues;
    }
	
	public String convertToUnit( Context context, Object... args) throws IRGNConnector.ConnectorException {
		// Exactly one non-empty String argument names the target unit, for example
		// convertToUnit(ctx, "mm"). Any other argument list returns the database values joined
		// with commas.
		if( args != null && args.length == 1 && args[0] instanceof String && ! ((String) args[0]).isEmpty())
			return String.join( ",", convertValues(context, getDatabaseValues( context), (String) args[0]));
		else
			return getDatabaseValue(context);
	}
	
	/**
	 * Null means not loaded yet, and an empty string means the attribute defines no manipulation
	 * unit.
	 */
	protected String manipulationUnit;

	private List<String> dbValues;
	private String dbUnit;
	private List<String> inputValues;
	private List<String> inputUnits;
	/**
	 * A Boolean object is used so that null can mark "not loaded yet".
	 */
	private Boolean hasExplicitUnit;

	private List<String> manipulationValues;
	private Map<String, String> uniqueStringMap;

	/**
	 * Filled with the attribute name to read the ManipulationUnit property of the attribute
	 * through its interface.
	 */
	private static final String MANIPULATION_UNIT = "interface.attribute[%s].property[ManipulationUnit].value";
}
