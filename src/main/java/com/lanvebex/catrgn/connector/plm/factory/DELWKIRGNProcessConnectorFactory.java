/*
 * Registers a product-side twin of the process factory above, with the same "PLM" prefix and the
 * same single dependency. It differs only in the connector type it builds.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.DELWKIRGNProcessConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

/**
 * Plugs a process connector into the ConnectorFactory contract by reporting the prefix "PLM",
 * building the connector on demand and naming one class name as its only dependency.
 */
public class DELWKIRGNProcessConnectorFactory implements ConnectorFactory {
	@Override
	public String getPrefix() {
		return "PLM";
	}

	@Override
	public IRGNConnector create() {
		// Each call builds a new connector; no instance is cached or shared between callers.
		return new DELWKIRGNProcessConnector();
		}

	@Override
	public Set<String> getDependencies() {
		// Collections.singleton returns an immutable one-element set, so a caller that tries to
		// add dependencies gets an UnsupportedOperationException.
		return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
		}

}
