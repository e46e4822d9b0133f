/*
 * Registers a fixed set of common types with the data model, then attaches their methods by
 * handing each qualified type name to a helper class that registers invocation lambdas on this
 * connector. Method calls reach those lambdas through the inherited invocable dispatch. New
 * objects get ids from basicNewId, which wraps a per-type counter or a fixed value in an internal
 * id.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.plm.commonconnector.EnumValue;
import com.lanvebex.catrgn.connector.plm.commonconnector.ImageHolder;
import com.lanvebex.catrgn.connector.plm.commonconnector.MqlUtil;
import com.lanvebex.catrgn.connector.plm.commonconnector.PlmFinder;
import com.lanvebex.catrgn.connector.plm.commonconnector.PlmParameter;
import com.lanvebex.catrgn.connector.plm.commonconnector.RgnFile;
import com.lanvebex.catrgn.connector.plm.context.ConnectorContext;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CommonConnector extends AbstractPLMConnectorWithObjectFactory {
	
	/**
	 * Retrieve the current version of the connector.
	 * 
	 * @return the version of this connector
	 */
	public String getVersion() {
		return "R425"; //NOSONAR
	}
	
	private static final String[] COMMON_CONNECTOR_TYPES = { "EnumValue", "RGNFile", "AbstractObject", "Finder", "MqlUtil" };
	private static final List<String> RGN_TYPES = Arrays.asList(COMMON_CONNECTOR_TYPES);

	
	/**
	 * Tells whether the given type name is one of the common connector types.
	 * @param type the type name within connector context
	 * @return true if the type is a common connector type
	 */
	@Deprecated
	public static boolean isRGNType(String type) {
		// The match is exact and case-sensitive, so "finder" returns false.
		return RGN_TYPES.indexOf(type) >= 0;
	}
	
	@Override
	public void fillTypes(RequestNfo req, TypeStructure structure) throws ConnectorException {
		// Checks the stored reqInfo, not the req argument, and throws ConnectorException when it
		// has no context.
		checkContext(reqInfo);
		
		for (String typeName : COMMON_CONNECTOR_TYPES) {
			DataModelFactory.newType(reqInfo, typeName, new I18nString("Type." + typeName), structure, this, false);
		}
	}

	@Override
	public void fillMethodsOfType(RequestNfo req, Type type) throws ConnectorException {
	    // The request must be stored first, because getConnectorContext builds the context from
	    // reqInfo on its first call and caches it afterwards.
	    this.reqInfo = req;
	    ConnectorContext context = getConnectorContext(reqInfo);
		
	    // A type name matching no case registers no methods and raises no error.
	    switch (type.getName()) {
	    case "PLM.EnumValue":
	    	EnumValue.registerMethods(context, type, this);
	    	break;
		case "PLM.RGNFile":
	    	RgnFile.registerMethods(context, type, this);
			break;
		case "PLM.Finder":
	    	PlmFinder.registerMethods(context, type, this);
			break;
		case "PLM.MqlUtil":
	    	MqlUtil.registerMethods(context, type, this);
			break;
		case "PLM.PlmParameter":
			PlmParameter.registerMethods(context, type, this);
			break;
		case "PLM.Image Holder":
			ImageHolder.registerMethods(context, type, this);
			break;
	    }
	}

	@Override
	public void afterReportGeneration() throws ConnectorException {
	}


	@Override
	public String getLabel() {
		return "Common Connector";
	}

	@Override
	public Collection<PublicProperty> getPublicProperties(RequestNfo req) {
		return Collections.emptyList();
	}

	@Override
	IRGNConnector basicGetConnector() {
		return this;
	}

	@Override
	String basicNewId(String dataSimpleType) {
	    String innerId;
		switch (dataSimpleType) {
		// Finder and MqlUtil always get inner id "0", so any two objects of one of these types
		// share an id and compare equal.
		case "Finder":
		case "MqlUtil":
			innerId = "0";
			break;
		default:
			// The counter starts at 0 for each type: the first call for "EnumValue" yields "0",
			// the second "1".
			innerId = newDataId(dataSimpleType);
			break;
		}
		
		return PLMConnectorServices.buildRGNInternalId(innerId);
	}
}
