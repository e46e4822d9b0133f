/*
 * Creates the resource parameter plan connector through the ConnectorFactory contract, and
 * declares the PLM connector class and the PLM prefix.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.DELWKIRGNRescParamPlanConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

/**
 * Params Connector provider.
 */
public class DELWKIRGNRescParamPlanConnectorFactory implements ConnectorFactory {

	@Override
	public IRGNConnector create() {
		return new DELWKIRGNRescParamPlanConnector();
	}

	@Override
	public Set<String> getDependencies() {
		// Collections.singleton returns an immutable one-element set, so callers cannot add to it,
		// and a second dependency needs a different set here.
		return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
	}

	@Override
	public String getPrefix() {
		return "PLM";
	}

}
