/*
 * Creates a new RequirementConnector on each create call, registers it under the "PLM" prefix, and
 * declares the PLM connector class as its one dependency.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.RequirementConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

public class RequirementConnectorFactory implements ConnectorFactory {

	public RequirementConnectorFactory() {
		// nothing
	}

	@Override
	public IRGNConnector create() {
		return new RequirementConnector();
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
