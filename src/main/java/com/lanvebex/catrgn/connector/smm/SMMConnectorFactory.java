/*
 * Registers the connector under the prefix "SMM", the same prefix SMMTypeHelper puts on type
 * names. Each create call builds a new SMMConnector, and the factory declares no dependencies.
 */
package com.lanvebex.catrgn.connector.smm;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

public class SMMConnectorFactory implements ConnectorFactory {

    @Override
    public IRGNConnector create() {
        return new SMMConnector();
    }

    @Override
    public Set<String> getDependencies() {
        return Collections.emptySet();
    }

    @Override
    public String getPrefix() {
        return "SMM";
    }
}
