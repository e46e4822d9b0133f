/*
 * Implements ConnectorFactory to build ElectricalConnector instances under the "PLM" prefix,
 * declaring one dependency by its fully qualified class name.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.ElectricalConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

public class ElectricalLogicalConnectorFactory implements ConnectorFactory {

	@Override
	public String getPrefix() {
		return "PLM";
	}

	@Override
	public Set<String> getDependencies() {
		// Collections.singleton gives an immutable one-element set, so callers cannot add
		// dependencies to it.
		return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
	}

	@Override
	public IRGNConnector create() {
		// Each call builds a new connector; none is cached or shared.
		return new ElectricalConnector();
	}
}
