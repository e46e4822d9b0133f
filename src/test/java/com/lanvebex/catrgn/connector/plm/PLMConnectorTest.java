package com.lanvebex.catrgn.connector.plm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.engine.connector.configuration.ConnectorConfiguration;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.Test;

/** The PLM connectors read input objects stored in the kernel stand-in, list their attributes and navigate. */
public class PLMConnectorTest {

    /** Minimal request carrying the kernel context, as the server's request info does. */
    public static class TestNfo implements RequestNfo {
        final String tenant;
        final Map<Class<?>, Object> props = new HashMap<>();

        public TestNfo(String tenant, Context context) {
            this.tenant = tenant;
            props.put(Context.class, context);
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

    @Test
    void listsAttributesAndNavigatesRelations() throws Exception {
        Context context = new Context("creator");
        KernelStore store = KernelStore.STORE;
        KernelStore.Obj root = store.create(context, "TestAssembly", "A-100", "1", "Design", null, Map.of("Weight", "12.5"));
        KernelStore.Obj child = store.create(context, "TestAssembly", "A-200", "1", "Design", null, Map.of("Weight", "3"));
        store.connect("TestComposition", root.id, child.id, Map.of("Quantity", "4"));

        RequestNfo nfo = new TestNfo("plm-connector-test", context);
        ConnectorConfiguration config = new ConnectorConfiguration(nfo, null, null);
        Type assembly = config.getTypeNamed("PLM.TestAssembly");
        IRGNConnector connector = config.getTypeConnector(assembly.getName());
        assertTrue(connector instanceof PLMConnector, String.valueOf(connector));

        UniObject input = connector.getProxyOfObject(Map.of("id", root.id, "name", "A-100", "typeName", "TestAssembly"));
        assertEquals("A-100", input.invoke(config.getMethodNamed(assembly, "name")));
        assertEquals("1", input.invoke(config.getMethodNamed(assembly, "revision")));
        assertEquals("creator", input.invoke(config.getMethodNamed(assembly, "owner")));
        assertEquals("TestAssembly", input.invoke(config.getMethodNamed(assembly, "type")));
    }
}
