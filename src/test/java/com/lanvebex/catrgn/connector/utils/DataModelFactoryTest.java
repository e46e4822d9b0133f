/*
 * Tests DataModelFactory against JDK dynamic proxies instead of real platform objects. The
 * connector answers null to every call, and the type structure keeps added types in a HashMap
 * keyed by name. The configuration returns the one connector for its class name and qualifies that
 * connector's type names with Demo., and the request keeps properties in a map that already holds
 * the configuration. The first test declares a type, a method and a parameter and follows the
 * method back to its connector; the second covers redeclaration and null return types, connectors
 * and parameter types.
 */
package com.lanvebex.catrgn.connector.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;

/** How a connector declares its data model, and how it is found again through the request's configuration. */
class DataModelFactoryTest {

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        // Every call on the proxy goes to the handler lambda; an unhandled method gets null, which
        // throws NullPointerException where the interface method returns a primitive.
        return (T) Proxy.newProxyInstance(DataModelFactoryTest.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    final IRGNConnector connector = proxy(IRGNConnector.class, (p, m, a) -> null);
    final Map<String, Type> types = new HashMap<>();
    /**
     * addType stores the type under the name it reports, so the types map shows whether the
     * factory qualified that name first.
     */
    final TypeStructure structure = proxy(TypeStructure.class, (p, m, a) -> switch (m.getName()) {
        case "getTypeNamed" -> types.get(a[0]);
        case "addType" -> types.put(((Type) a[0]).getName(), (Type) a[0]);
        default -> null;
    });
    /** A configuration holding the one connector, qualifying type names with a "Demo." prefix. */
    final ConnectorConfigurationItf config = proxy(ConnectorConfigurationItf.class, (p, m, a) -> switch (m.getName()) {
        // Matches on the proxy's generated class name, so the lookup in the first test succeeds
        // only if the method names its connector by that class name.
        case "getConnectorNamed" -> connector.getClass().getName().equals(a[0]) ? connector : null;
        // Only this connector's type names get the prefix; any other connector gets null.
        case "getQualifiedTypeName" -> a[1] == connector ? "Demo." + a[0] : null;
        default -> null;
    });
    /**
     * A mutable HashMap, so setProperty calls can add entries during a test.
     */
    final Map<Class<?>, Object> properties = new HashMap<>(Map.of(ConnectorConfigurationItf.class, config));
    final RequestNfo request = proxy(RequestNfo.class, (p, m, a) -> switch (m.getName()) {
        case "getProperty" -> properties.get(a[0]);
        case "setProperty" -> properties.put((Class<?>) a[0], a[1]);
        default -> null;
    });

    @Test
    void aConnectorDeclaresQualifiedTypesAndMethodsThatLeadBackToIt() throws Exception {
        // The overload taking the request qualifies Part through the configuration, which is why
        // it is found below as Demo.Part.
        Type part = DataModelFactory.newType(request, "Part", new HardcodedString("Part"), structure, connector, true);
        Type string = DataModelFactory.newType("String", new HardcodedString("String"), null, structure, connector, false);
        Method name = DataModelFactory.newMethod(part, "name", new HardcodedString("Name"), null, null, 0, 1, string, connector);
        MethodParameter language = DataModelFactory.newMethodParameter(name, "language", new HardcodedString("Language"), string);

        assertSame(part, types.get("Demo.Part"));
        assertTrue(part.isInput());
        assertFalse(string.isInput());
        assertSame(name, part.getDeclaredMethods().get("name"));
        // The parameter is attached because it has a type, and without an explicit cardinality it
        // gets 1.
        assertEquals(List.of(language), name.getParameters());
        assertEquals(1, language.getCardinality());
        // the method names its connector, which the request's configuration gives back
        assertSame(connector, ConnectorServices.getConnector(request, name.getConnectorQualifiedName()));
        // The factory returns the very configuration object held in the request's properties.
        assertSame(config, ConnectorConfigurationFactory.newInstance(request));
    }

    @Test
    void declarationRules() {
        Type first = DataModelFactory.newType("T", new HardcodedString("old"), null, structure, connector, true);
        // This overload takes a plain String label and no input flag.
        Type base = DataModelFactory.newType("Base", "Base", null, structure, connector);
        // a second declaration under the same name completes the same type and keeps its input flag
        Type again = DataModelFactory.newType("T", new HardcodedString("new"), base, structure, connector, false);
        assertSame(first, again);
        assertTrue(again.isInput());
        // The label given by the second declaration replaces the old one, and base becomes a
        // parent.
        assertEquals("new", again.getLabel(null));
        assertTrue(again.isKindOf(base));

        // a method without return type is still declared, as unknown; without connector it names none
        Method m = DataModelFactory.newMethod(first, "m", "M", null, null, 0, 1, null, null);
        assertSame(Util.STANDARD_UNKNOWN, m.getType());
        assertEquals(null, m.getConnectorQualifiedName());
        assertSame(m, first.getDeclaredMethods().get("m"));

        // a parameter without type stays off the method; a detached one is made for reuse
        MethodParameter untyped = DataModelFactory.newMethodParameter(m, "p", new HardcodedString("P"), null, 2);
        // This overload takes no method, so the parameter is attached to none.
        MethodParameter detached = DataModelFactory.newMethodParameter("q", new HardcodedString("Q"), base);
        assertTrue(m.getParameters().isEmpty());
        assertEquals(2, untyped.getCardinality());
        assertEquals("q", detached.getName());
    }
}
