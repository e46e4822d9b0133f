/*
 * Factory that hands out a new PLMUtilConnector on each create call under the prefix "PLMUtil" and
 * names PLMConnector as its single dependency. PLMConnector in turn depends on CommonConnector, so
 * the three factories form a chain by class name.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.PLMUtilConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

public class PLMUtilConnectorFactory implements ConnectorFactory {
	
	public IRGNConnector create() {
		return new PLMUtilConnector();
	}
	
	public String getPrefix() {
		return "PLMUtil";
	}
	
	@Override
	public Set<String> getDependencies() {
		return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
	}

}
