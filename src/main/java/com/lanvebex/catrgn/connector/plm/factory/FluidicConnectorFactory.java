/*
 * Creates FluidicConnector instances for the PLM prefix and declares PLMConnector as their only
 * dependency.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.FluidicConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

/**
 * This class is used to create FluidicConnector.
 */
public class FluidicConnectorFactory implements ConnectorFactory {

    @Override
    public IRGNConnector create() {
        return new FluidicConnector();
    }


    @Override
    public Set<String> getDependencies() {
        // The dependency is named by fully qualified class name, so it must match PLMConnector's
        // actual class name.
        return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
    }


    @Override
    public String getPrefix() {
        // Shares the PLM prefix with the HVAC factory.
        return "PLM";
    }
}
