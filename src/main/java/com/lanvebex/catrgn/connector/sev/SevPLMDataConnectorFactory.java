/*
 * Plugs the SEV connector into the connector providers under the "PLM" prefix; each create call
 * returns a new SevPLMDataConnector, declared as depending on the PLM connector class.
 */
package com.lanvebex.catrgn.connector.sev;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

public class SevPLMDataConnectorFactory implements ConnectorFactory
{
  @Override
	public IRGNConnector create() {
		return new SevPLMDataConnector();
	}

  @Override
	public String getPrefix() 
	{
		return "PLM";
	}

  @Override
	public Set<String> getDependencies() {
		return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
	}
}
