package com.lanvebex.catrgn.connector.smm;

import com.lanvebex.catrgn.connector.smm.rdf.RdfConstants;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.engine.connector.configuration.ConnectorConfiguration;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The SMM connector reads its types and objects from a replacement SMM server on this machine. */
class SMMConnectorTest {

    static final String RES = "http://www.w3.org/2000/01/rdf-schema#Resource";
    static final String SCOPE = RdfConstants.NS_SYC_TYPE + "Scope";
    static final String TITLE = "http://purl.org/dc/terms/title";
    static final String CHILD = RdfConstants.NS_SYC + "treeChild";
    static final String XSD_STRING = "http://www.w3.org/2001/XMLSchema#string";

    /** Minimal request: a tenant (the connector caches are per tenant) and its properties. */
    static class TestNfo implements RequestNfo {
        final String tenant;
        final Map<Class<?>, Object> props = new HashMap<>();

        TestNfo(String tenant) {
            this.tenant = tenant;
        }

        public Object getSession() {
            return null;
        }

        public String getSessionId() {
            return "session-" + tenant;
        }

        public String getLanguage() {
            return "en";
        }

        public String getTenant() {
            return tenant;
        }

        public <T> T getProperty(Class<T> c) {
            return c.cast(props.get(c));
        }

        public <T> void setProperty(Class<T> c, T p) {
            props.put(c, p);
        }
    }

    static String stmt(String s, String p, String key, String o, String type) {
        return "{\"subjectId\":\"" + s + "\",\"predicate\":\"" + p + "\",\"" + key + "\":\"" + o + "\""
                + (type == null ? "" : ",\"objectType\":\"" + type + "\"") + "}";
    }

    @Test
    void readsObjectsAndNavigatesFromTheServer() throws Exception {
        try (SmmReplacementServer server = new SmmReplacementServer()) {
            server.answer("/syc/service/ontology", "[{\"subclass\":\"" + SCOPE + "\",\"range\":\"" + RES + "\"},"
                    + "{\"dataprop\":\"" + TITLE + "\",\"range\":\"" + SCOPE + "\",\"rangeType\":\"" + XSD_STRING + "\"},"
                    + "{\"objectprop\":\"" + CHILD + "\",\"range\":\"" + SCOPE + "\",\"rangeClass\":\"" + SCOPE + "\"}]");
            server.answer("/syc/rest/resource/R/root", "[" + stmt("/R/root", TITLE, "objectValue", "Root scope", XSD_STRING)
                    + "," + stmt("/R/root", CHILD, "objectId", "/R/child", null) + "]");
            server.answer("/syc/rest/resource/R/child", "[" + stmt("/R/child", TITLE, "objectValue", "Child scope", XSD_STRING) + "]");
            System.setProperty(SMMConnector.RGN_SMM_CONNECTOR_ROOTURI, server.url());

            RequestNfo nfo = new TestNfo("smm-connector-test");
            // The connectors are those registered for the connector registry; the input type selects the
            // SMM connector, whose types come from the server's ontology.
            ConnectorConfiguration config = new ConnectorConfiguration(nfo, null, null);
            Type scope = config.getTypeNamed("SMM.SycType.Scope");
            IRGNConnector connector = config.getTypeConnector(scope.getName());
            assertTrue(connector instanceof SMMConnector);

            UniObject root = connector.getProxyOfObject("/R/root");
            Method title = config.getMethodNamed(scope, "dc:title");
            assertEquals(List.of("Root scope"), root.invoke(title));

            List<?> children = (List<?>) root.invoke(config.getMethodNamed(scope, "getTreeChildren"));
            assertEquals(1, children.size());
            assertEquals(List.of("Child scope"), ((UniObject) children.get(0)).invoke(title));

            // The client asked for the tree children selector and named the tenant on each request.
            assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/syc/rest/resource/R/root?selector=")
                    && r.contains("children") && r.contains("syc_curr_platform=smm-connector-test")), server.requests.toString());
        } finally {
            System.clearProperty(SMMConnector.RGN_SMM_CONNECTOR_ROOTURI);
        }
    }
}
