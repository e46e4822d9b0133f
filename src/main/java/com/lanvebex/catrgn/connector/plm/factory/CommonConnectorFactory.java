/*
 * Factory that hands out a new CommonConnector on each create call, registered under the prefix
 * "PLM" and reporting an empty, immutable dependency set.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.CommonConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

public class CommonConnectorFactory implements ConnectorFactory {
	
	public IRGNConnector create() {
		return new CommonConnector();
	}
	
	public String getPrefix() {
		return "PLM";
	}
	
	public Set<String> getDependencies() {
		return Collections.emptySet();
	}

}
