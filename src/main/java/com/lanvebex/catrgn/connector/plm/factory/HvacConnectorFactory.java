/*
 * Creates HvacConnector instances for the PLM prefix and declares PLMConnector as their only
 * dependency.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.HvacConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

/**
 * This class is used to create HvacConnector.
 */
public class HvacConnectorFactory implements ConnectorFactory {

    @Override
    public IRGNConnector create() {
        // Each call returns a new connector, so no state is shared between created instances.
        return new HvacConnector();
    }


    @Override
    public Set<String> getDependencies() {
        // The dependency is named by its fully qualified class name, as in the fluidic factory.
        return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
    }


    @Override
    public String getPrefix() {
        return "PLM";
    }
}
