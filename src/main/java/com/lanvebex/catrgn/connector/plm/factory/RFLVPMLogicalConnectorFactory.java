/*
 * Implements ConnectorFactory to build RFLVPMLogicalConnector instances under the "PLM" prefix.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.RFLVPMLogicalConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

/**
 * RFLVPMLogicalConnector factory
 * 
 */
public class RFLVPMLogicalConnectorFactory implements ConnectorFactory {
	
	@Override
	public IRGNConnector create() {
		// Each call returns a new connector rather than a shared one.
		return new RFLVPMLogicalConnector();
	}
	
	@Override
	public String getPrefix() {
		return "PLM";
	}

	@Override
	public Set<String> getDependencies() {
		// The single dependency is given as a fully qualified class name, in an immutable
		// one-element set.
		return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
	}

}
