/*
 * Creates the entity path type connector through the ConnectorFactory contract, and declares one
 * dependency, the PLM connector class, along with the PLM prefix.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.DELWKIRGNEntityPathTypeConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

/**
 * Entity Path Type Connector provider.
 */
public class DELWKIRGNEntityPathTypeConnectorFactory implements ConnectorFactory {

	@Override
	public IRGNConnector create() {
		return new DELWKIRGNEntityPathTypeConnector();
	}

	@Override
	public Set<String> getDependencies() {
		// The dependency is a class name held as a string, so renaming that class is not caught at
		// compile time.
		return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
	}

	@Override
	public String getPrefix() {
		return "PLM";
	}

}
