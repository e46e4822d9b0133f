/*
 * Creates the data collect plan connector through the ConnectorFactory contract, and declares one
 * dependency, the PLM connector class, along with the PLM prefix.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.DELWKIRGNDataCollectPlanConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

/**
 * Data Collect Connector provider.
 */
public class DELWKIRGNDataCollectPlanConnectorFactory implements ConnectorFactory {

	@Override
	public IRGNConnector create() {
		// Builds a new connector on every call, so two calls never get the same instance.
		return new DELWKIRGNDataCollectPlanConnector();
	}

	@Override
	public Set<String> getDependencies() {
		return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
	}

	@Override
	public String getPrefix() {
		return "PLM";
	}

}
