/*
 * Creates the production system connector through the ConnectorFactory contract, and names the PLM
 * connector class as its only dependency.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.DELWKIRGNProductionSystemConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

/**
 * Production System Connector provider.
 */
public class DELWKIRGNProductionSystemConnectorFactory implements ConnectorFactory {

	@Override
	public IRGNConnector create() {
		return new DELWKIRGNProductionSystemConnector();
	}

	@Override
	public Set<String> getDependencies() {
		return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
	}

	@Override
	public String getPrefix() {
		// Returns the same constant prefix as the other factories in this package, so all of them
		// report PLM.
		return "PLM";
	}

}
