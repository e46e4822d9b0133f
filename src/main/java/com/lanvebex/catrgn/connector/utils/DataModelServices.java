package com.lanvebex.catrgn.connector.utils;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;

/**
 * Provide static helpers to access data model types
 */
@Deprecated
public class DataModelServices {


	/**
	 * connectorName is resolved to a connector instance first, because qualification is computed
	 * per connector.
	 */
	public static String getQualifiedTypeName(RequestNfo request, String typeName, String connectorName) throws ConnectorException {
		ConnectorConfigurationItf config = getConfig(request);
		return config.getQualifiedTypeName(typeName, ConnectorServices.getConnector(request, connectorName));
	}

	/**
	 * Falls back to building a configuration from the request when none is attached; the new one
	 * is not stored on the request, so every call without a configuration builds another.
	 */
	protected static ConnectorConfigurationItf getConfig(RequestNfo request) { 
		ConnectorConfigurationItf config = request.getProperty(ConnectorConfigurationItf.class);
		if(config==null){
			config = new ConnectorConfigurationFactory().getRGNConfig(request);
		}
		return config;
	}


	public static Type getTypeNamed(RequestNfo request, String fullName) throws ConnectorException {
		// fullName must already be qualified; no connector-based qualification is done here.
		return getConfig(request).getDataModel().getTypeForName(fullName);
	}


	/**
	 * Look for a type of the configuration, should be already catalog, or in the current configuration DataModel
	 * 
	 * @param request
	 * @param typeName
	 * @param connectorQualifiedName
	 * @return null if not found
	 * @throws ConnectorException
	 */
	public static Type getTypeNamed(RequestNfo request, String typeName, String connectorQualifiedName) throws ConnectorException{
		// Resolves the connector by its qualified class name, then lets the configuration qualify
		// and look up typeName; null is returned when no type matches.
		ConnectorConfigurationItf config = getConfig(request);
		return config.getTypeNamed(typeName, ConnectorServices.getConnector(request, connectorQualifiedName));		
	}


	/**
	 * Look for the base plm type of the configuration
	 * Should be already defined by the PLM connector 
	 * @throws ConnectorException 
	 */
	public static Type getPLMTypeNamed(RequestNfo request, String typeName) throws ConnectorException{
		ConnectorConfigurationItf config = getConfig(request);
		// Always resolves against PLMCONNECTOR_CLASSNAME, so a ConnectorException results if that
		// connector is not configured.
		return config.getTypeNamed(typeName, ConnectorServices.getConnector(request, ConnectorServices.PLMCONNECTOR_CLASSNAME));		
	}

}
