/*
 * Factory that hands out a new PLMConnector on each create call under the prefix "PLM", the same
 * prefix CommonConnectorFactory reports, and names CommonConnector by its fully qualified class
 * name as its single dependency.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.PLMConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

public class PLMConnectorFactory implements ConnectorFactory {
	
	public IRGNConnector create() {
		return new PLMConnector();
	}
	
	public String getPrefix() {
		return "PLM";
	}
	
	@Override
	public Set<String> getDependencies() {
		return Collections.singleton("com.lanvebex.catrgn.connector.plm.CommonConnector");
	}

}
