/*
 * Builds DELWKIRGNRescParamConnector instances under the "PLM" prefix and names one dependency,
 * PLMConnector, by its class name; each create call returns a new connector.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.DELWKIRGNRescParamConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

/**
 * The factory of {@link DELWKIRGNRescParamConnector}
 */
public class DELWKIRGNRescParamConnectorFactory implements ConnectorFactory
{
    @Override
    public String getPrefix()
    {
        return "PLM";
    }

    @Override
    public Set<String> getDependencies()
    {
        // The dependency is a plain string, so renaming or moving PLMConnector is not caught at
        // compile time.
        return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
    }

    @Override
    public IRGNConnector create()
    {
        return new DELWKIRGNRescParamConnector();
    }
}
