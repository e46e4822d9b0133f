/*
 * Supplies a product connector through ConnectorFactory, sharing the "PLM" prefix and the
 * dependency with the process connector factory; only the type that create builds differs.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.DELWKIRGNProductConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

public class DELWKIRGNProductConnectorFactory implements ConnectorFactory {
	@Override
	public String getPrefix() {
		return "PLM";
	}

	@Override
	public IRGNConnector create() {
		// Like the process factory, this creates a separate connector object on every call.
		return new DELWKIRGNProductConnector();
		}

	@Override
	public Set<String> getDependencies() {
		// This string must match the one in the process factory so that both connectors declare
		// the same dependency.
		return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
		}

}
