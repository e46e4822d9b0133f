/*
 * Supplies the functional connector to the connector provider, declaring a dependency on the PLM
 * connector and the "PLM" prefix.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.RFLPLMFunctionalConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

public class RFLPLMFunctionalConnectorFactory implements ConnectorFactory {

	@Override
	public IRGNConnector create() {
		// Each call builds a new connector instance.
		return new RFLPLMFunctionalConnector();
	}

	@Override
	public Set<String> getDependencies() {
		// Names the dependency by fully qualified class name in a one-element immutable set.
		return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
	}

	@Override
	public String getPrefix() {
		return "PLM";
	}

}
