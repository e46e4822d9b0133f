/*
 * Builds the full connector set with ConnectorConfigurationFactory and checks it against the
 * ServiceLoader registration file, then turns ids into input objects through InputData. The PLM
 * connector reads a type created here in KernelStore, while the SMM connector talks to a local
 * WebContainer whose address is passed in a system property. A Standard type value is parsed
 * without any connector. Both system properties are cleared afterwards so later tests do not
 * inherit them.
 */
package com.lanvebex.catrgn.connector.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.InputData;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.PLMConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;
import com.lanvebex.catrgn.connector.sev.SevPLMDataConnector;
import com.lanvebex.catrgn.connector.smm.SMMConnector;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.log.Information;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.service.WebContainer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The connector registry loads every registered connector, and each template input type is served by its own connector. */
class ConnectorRegistryTest {

    /** The kernel's schema caches are per tenant: this test's types are read under a tenant of its own. */
    @BeforeEach
    void ownTenant() {
        System.setProperty("matrix.tenant", "connector-registry-test");
    }

    @AfterEach
    void noTenant() {
        System.clearProperty("matrix.tenant");
    }

    /**
     * Counts the non-blank lines of the ServiceLoader file for ConnectorFactory, one registered
     * factory class per line, as the number of connectors expected.
     */
    static long registeredFactories() throws Exception {
        try (InputStream in = ConnectorFactory.class.getResourceAsStream("/META-INF/services/" + ConnectorFactory.class.getName())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().filter(l -> !l.isBlank()).count();
        }
    }

    @Test
    void loadsTheRegisteredConnectorsAndEachInputTypeSelectsItsConnector() throws Exception {
        Context context = new Context("creator");
        // Declares the type RegistryWidget in the admin properties; the input type check below
        // expects it as PLM.RegistryWidget.
        KernelStore.STORE.adminProperties.put("type RegistryWidget", new HashMap<>(Map.of("attribute", "")));
        KernelStore.Obj widget = KernelStore.STORE.create(context, "RegistryWidget", "W-1", "1", "Design", null, Map.of());
        try (WebContainer smm = new WebContainer()) {
            // The SMM root URI is the local container's base plus /smm, set before the request and
            // configuration are built.
            System.setProperty(SMMConnector.RGN_SMM_CONNECTOR_ROOTURI, smm.base + "/smm");
            RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(context, null);

            // built by the factory the servers use, then found again on the request
            ConnectorConfigurationItf config = new ConnectorConfigurationFactory().getConfig(nfo, "rgn/connectors", "rgn/custom/otscript");
            assertSame(config, ConnectorConfigurationFactory.newInstance(nfo));
            Set<String> loaded = config.getConnectors().stream().map(c -> c.getClass().getName()).collect(Collectors.toSet());
            // Connector class names are collected in a set, so the count matches only if each
            // registered factory yields a connector of its own class.
            assertEquals(registeredFactories(), loaded.size());
            assertTrue(loaded.containsAll(List.of(PLMConnector.class.getName(), SMMConnector.class.getName(), SevPLMDataConnector.class.getName())));
            // Every details value is "Loaded", so no connector failed to start.
            assertEquals(Set.of("Loaded"), Set.copyOf(((Information) config).getDetails().values()));
            assertTrue(config.getInputTypeNames().containsAll(List.of("PLM.RegistryWidget", "SMM.SycType.Scope", "Standard.Integer")));

            // a template's inputs, as the generation engine turns them into objects
            UniObject plm = (UniObject) only(InputData.newData(List.of(widget.id), "PLM.RegistryWidget", new String[0], true), config);
            assertTrue(plm.getConnector() instanceof PLMConnector);
            assertEquals(widget.id, plm.getId());
            UniObject rdf = (UniObject) only(InputData.newData(List.of("/R/s1"), "SMM.SycType.Scope", new String[0], true), config);
            assertTrue(rdf.getConnector() instanceof SMMConnector);
            assertEquals("/R/s1", rdf.getId());
            // Standard.Integer has no connector; the value " 7 " is trimmed and parsed to the
            // Integer 7.
            assertNull(config.getTypeConnector("Standard.Integer"));
            assertEquals(7, only(InputData.newData(List.of(" 7 "), "Standard.Integer", new String[0], false), config));
        } finally {
            System.clearProperty(SMMConnector.RGN_SMM_CONNECTOR_ROOTURI);
        }
    }

    static Object only(InputData input, ConnectorConfigurationItf config) throws IRGNConnector.ConnectorException {
        // getProxyObject returns a list; each call here must yield exactly one element.
        List<?> objects = (List<?>) input.getProxyObject(config);
        assertEquals(1, objects.size());
        return objects.get(0);
    }
}
