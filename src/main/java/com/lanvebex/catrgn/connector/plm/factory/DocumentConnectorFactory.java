/*
 * Plugs DocumentConnector into the connector provider: create returns a new instance on every
 * call, getDependencies names the PLM connector as a prerequisite, and getPrefix returns PLM.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.DocumentConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

public class DocumentConnectorFactory implements ConnectorFactory {
    @Override
    public IRGNConnector create() {
        return new DocumentConnector();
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
