/*
 * Creates the scripting runtime's system object as an OtsUniModelSystem, built from each call's
 * context together with the connector configuration given once at construction.
 */
package com.lanvebex.catrgn.otscript.unimodel.system;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.otscript.core.OtsSystem;
import com.lanvebex.catrgn.otscript.meta.OtsContext;
import com.lanvebex.catrgn.otscript.startup.OtsSystemFactory;

public class OtsUniModelSystemFactory implements OtsSystemFactory {
    ConnectorConfigurationItf config;
    public OtsUniModelSystemFactory(ConnectorConfigurationItf config) { this.config = config; }
    @Override
    public OtsSystem makeSystem(OtsContext otCtx) {
        try {
            return new OtsUniModelSystem(otCtx, config);
        } catch (IRGNConnector.ConnectorException e) {
            // This override declares no checked exceptions, so a connector failure during
            // construction is rethrown unchecked with the original exception as its cause.
            throw new RuntimeException(e);
        }
    }
}
