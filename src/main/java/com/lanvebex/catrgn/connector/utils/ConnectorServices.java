package com.lanvebex.catrgn.connector.utils;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

/**
 * Provide static helpers to access Connector
 */
public class ConnectorServices {

	public static final String PLMCONNECTOR_CLASSNAME = "com.lanvebex.catrgn.connector.plm.PLMConnector"; //$NON-NLS-1$
	public final static String COMMONCONNECTOR_CLASSNAME = "com.lanvebex.catrgn.connector.plm.CommonConnector"; //$NON-NLS-1$


	/**
	 * Get connector from specified class name
	 * 
	 * @param request
	 * @param className
	 * @return The connector
	 * @throws ConnectorException
	 *             if connector not found
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getConnector(RequestNfo request, Class<T> className) throws ConnectorException {

		// No null check on the configuration here, unlike DataModelServices.getConfig, so a
		// request without one fails with a NullPointerException.
		ConnectorConfigurationItf config = request.getProperty(ConnectorConfigurationItf.class);

		// Lookup is by the class's fully qualified name; the unchecked cast only fails later, at
		// the caller's use site, if the registered connector is not a T.
		return (T) config.getConnectorNamed(className.getName());
	}

	/**
	 * Same lookup keyed directly by a class name string, such as PLMCONNECTOR_CLASSNAME, so the
	 * class need not be on the caller's classpath.
	 */
	public static IRGNConnector getConnector(RequestNfo request, String className) throws ConnectorException {
		ConnectorConfigurationItf config = request.getProperty(ConnectorConfigurationItf.class);

		return config.getConnectorNamed(className);
	}
}
