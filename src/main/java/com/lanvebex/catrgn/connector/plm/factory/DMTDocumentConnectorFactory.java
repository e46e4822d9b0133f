/*
 * Creates DMTDocumentConnector instances under the "PLM" prefix.
 */
package com.lanvebex.catrgn.connector.plm.factory;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.DMTDocumentConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

public class DMTDocumentConnectorFactory implements ConnectorFactory {

    @Override
    public IRGNConnector create() {
        return new DMTDocumentConnector();
    }

    @Override
    public Set<String> getDependencies() {
        // The single dependency is the PLM connector, named by its full class name as a string.
        return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
    }

    @Override
    public String getPrefix() {
        return "PLM";
    }

}
