/*
 * Creates PLMProductConnector instances under the "PLM" prefix and declares a single dependency on
 * the PLM connector.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.PLMProductConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

/**
 * Factory for PLM Product Connector.
 *
 */
public class PLMProductConnectorFactory implements ConnectorFactory {

	@Override
	public IRGNConnector create() {
		return new PLMProductConnector ();
	}

	@Override
	public Set<String> getDependencies() {
		// The dependency is named by its fully qualified class name as a string.
		return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
	}

	@Override
	public String getPrefix() {
		return "PLM";
	}
}
