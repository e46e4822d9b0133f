package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;

/**
 * Dedicated subclass of EnoviaObject that should be used to report a PortEntity or its subclass.
 * They use the PortEntity ID as physicalId to support navigation from a dedicated connection to its port entities. 
 */
public class PortEntityObject extends EnoviaObject {
	/**
	 * Create a {@link PortEntityObject}.
	 * @param oParentRequest Current request parameters.
	 * @param objectType Report object type. ({@link com.lanvebex.catrgn.report.datamodel.Type Constants.Type})
	 * @param kObjectIdentifier Unique 3DExperience ID to identify the PLMEntity. (It should be the Port ID)
	 * @param plmEntityOrVName PLMEntity (v_name preferred) that can be used to name objects.
	 * @param connectorConfig The configuration parameters of the connector.
	 * @param connectorContext The Connector instance creating the object.
	 * @param oFilterConfigurationContext The configuration context
	 */
	public PortEntityObject(RequestNfo oParentRequest, Type objectType, String kObjectIdentifier, String plmEntityOrVName, ConnectorConfigurationItf connectorConfig, IRGNConnector connectorContext, ConfigurationContext oFilterConfigurationContext) {
		// kObjectIdentifier becomes the object's physicalId. Passing the port id here is what lets
		// a connection navigate to its port entities.
		super(oParentRequest, objectType, kObjectIdentifier, plmEntityOrVName, connectorConfig, connectorContext, oFilterConfigurationContext);
	}
	
	/**
	 * Create a {@link PortEntityObject}.
	 * The first element of the properties parameter is used as configuration filter.
	 * @param objectType Report object type. ({@link com.lanvebex.catrgn.report.datamodel.Type Constants.Type})
	 * @param kObjectIdentifier Unique 3DExperience ID to identify the PLMEntity. (It should be the Port ID)
	 * @param plmEntityOrVName PLMEntity (v_name preferred) that can be used to name objects.
	 * @param connectorConfig The configuration parameters of the connector.
	 * @param connectorContext The Connector instance creating the object.
	 * @param properties The configuration filter (report request options)
	 */
	public PortEntityObject(Type objectType, String kObjectIdentifier, String plmEntityOrVName, ConnectorConfigurationItf connectorConfig, IRGNConnector connectorContext, String[] properties) {
		// This constructor takes no request info and uses the parent's default configuration
		// handling.
		super(objectType, kObjectIdentifier, plmEntityOrVName, connectorConfig, connectorContext);
		// Only properties[0] is used as the configuration filter; further entries are ignored. An
		// empty array leaves the default filter in place.
		if (properties.length > 0)
			setConfigurationFilter(connectorConfig.getRequestInfo(), properties[0]);
	}

}
