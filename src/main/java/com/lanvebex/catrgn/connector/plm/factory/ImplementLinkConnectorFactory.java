/*
 * Implements ConnectorFactory so that each create call returns a new ImplementLinkConnector,
 * listed under the prefix "PLM" with exactly one dependency.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.ImplementLinkConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

public class ImplementLinkConnectorFactory implements ConnectorFactory {

	@Override
	public IRGNConnector create() {
		return new ImplementLinkConnector();
	}

	@Override
	public Set<String> getDependencies() {
		// The dependency is one fully qualified class name in an immutable singleton set, so
		// listing more dependencies needs a different set.
		return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
	}

	@Override
	public String getPrefix() {
		return "PLM";
	}

}
