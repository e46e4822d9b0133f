/*
 * Builds the data model for one request: the constructor takes the ConnectorConfigurationItf
 * registered on the request, asks each connector, after the connectors it depends on, to fill
 * types into a shared DataModelTypeStructure, then links every type to its declared supertypes by
 * name. The filled structure is then published on the request as its TypeStructure. Later queries
 * delegate to that structure or to the types themselves.
 */
package com.lanvebex.catrgn.engine.connector.configuration;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.constants.RgnConstants;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.DataModel;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class DataModelCache {
	public final DataModelTypeStructure typeStructure = new DataModelTypeStructure();
	private final ConnectorConfigurationItf config;
	private final Map<String, IRGNConnector> treatedConnectors = new HashMap<>();

	/* package protected */ DataModelCache(RequestNfo reqInfo) throws ConnectorException {
		long start = 0;
		// Timing output is printed only when debug is on, so start stays 0 otherwise.
		if(RgnConstants.IS_DEBUG){
			System.out.println("=========================================================================");
			System.out.println("== Compute DataModel Cache: ");
			start = System.currentTimeMillis();
		}
		// A configuration must already be registered on the request, or fillTypes has no
		// configuration to read.
		config = reqInfo.getProperty(ConnectorConfigurationItf.class);
		fillTypes(reqInfo);
		buildTypeInheritance();
		if(RgnConstants.IS_DEBUG){
			System.out.println("== Compute DataModel Cache took: " + (System.currentTimeMillis() - start));
			System.out.println("=========================================================================");
		}
		typeStructure.dataModel.addDependency(Util.STANDARD);
		reqInfo.setProperty(TypeStructure.class, typeStructure);
	}

	private void fillTypes(RequestNfo reqInfo) throws ConnectorException {
		for (IRGNConnector connect : config.getConnectors()) {
			// Dependencies fill first, so their types are added before the dependent connector's,
			// and addType gives a type name to the first connector that adds it.
			for (IRGNConnector dependee : config.getConnectorDependencies(connect)) {
				fillTypesOfConnector(reqInfo, dependee);
			}
			fillTypesOfConnector(reqInfo, connect);
		}
	}

	private void fillTypesOfConnector(RequestNfo reqInfo, IRGNConnector connect) throws ConnectorException {
		String connectorName = connect.getClass().getName();
		// Keyed by class name, so a connector needed by several others fills its types only once.
		if (treatedConnectors.get(connectorName) == null) {
			try {
				Logger.trace("Start of fill types of connector {}", connectorName);
				connect.fillTypes(reqInfo, typeStructure);
				Logger.trace("End of fill types of connector {}", connectorName);
			} catch (Exception e) {
				Logger.error("Failed to fill types of connector {}", connectorName, e);
			}
			// Recorded even after a failure, so a failing connector is not asked to fill again.
			treatedConnectors.put(connectorName, connect);
		}
	}

	private void buildTypeInheritance() {
		// Runs only after every connector has filled, so a supertype name can refer to a type
		// added by any connector.
		for (final Type each : typeStructure.getTypes()) {
			for (final String typename : typeStructure.getSupertypes(each)) {
				each.addSupertype(typeStructure.getTypeNamed(typename));
			}
		}
	}

	public String getTypeConnector(String typeName) {
		return typeStructure.getTypeConnector(typeName);
	}

	public Collection<Type> getConnectorTypes(IRGNConnector connect) {
		return typeStructure.getConnectorTypes(connect);
	}

	public Set<Type> getSubTypes(Type type) {
		return type.getSubtypes();
	}

	public DataModel getDataModel() {
		return typeStructure.dataModel;
	}
}
