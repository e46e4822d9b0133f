/*
 * Connector factory registered under the "PLM" prefix; it builds DIFConnector instances and
 * declares a single dependency by fully qualified class name.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.DIFConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

public class DIFConnectorFactory implements ConnectorFactory {

    @Override
    public String getPrefix() {
        return "PLM";
    }

    @Override
    public IRGNConnector create() {
        // Each call returns a new connector, with nothing cached or shared between calls.
        return new DIFConnector();
    }

    @Override
    public Set<String> getDependencies() {
        // The singleton set is immutable, so callers cannot add to it.
        return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
    }

}
