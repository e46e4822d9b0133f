/*
 * Builds ConnectorConfiguration objects from hand-made factories wrapping Fake connectors and
 * checks loading, numbering, name qualification, dependencies, the joined data model and default
 * input types. Fake reads its declarations when asked for types and methods and counts those
 * calls, so the tests can see how often the configuration asks. Each test passes its own tenant,
 * because the data model is shared per tenant. base and derived are instance fields, so JUnit's
 * per-method instance gives each test fresh counters and defaults.
 */
package com.lanvebex.catrgn.connector.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.DualListPublicProperty;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.engine.connector.configuration.ConnectorConfiguration;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.Test;

/** The connector configuration's rules, over connectors supplied directly instead of through the service registry. */
class ConnectorConfigurationRulesTest {

    /** A connector declaring input types "name[:supertype[:method]]" and counting the calls it gets. */
    static class Fake implements IRGNConnector {
        /**
         * Each entry is "name[:supertype[:method]]": "Derived.Doc:Base.Item:title" declares
         * Derived.Doc under Base.Item with a method title.
         */
        final List<String> declarations = new ArrayList<>();
        final List<String> defaults = new ArrayList<>();
        final Map<String, Integer> methodFills = new HashMap<>();
        int typeFills;

        Fake declare(String... types) {
            declarations.addAll(List.of(types));
            return this;
        }

        public void initialize(RequestNfo info) throws ConnectorException {
        }

        public Object invoke(UniObject object, Method method, Object... args) {
            return null;
        }

        /**
         * Every declaration yields a type; a supertype is declared only when the second part
         * exists and is not empty, so "Base.Item::name" has no supertype but still a method name.
         */
        public void fillTypes(RequestNfo info, TypeStructure structure) {
            typeFills++;
            for (String d : declarations) {
                String[] p = d.split(":");
                DataModelFactory.newType(p[0], new HardcodedString(p[0]), null, structure, this, true);
                if (p.length > 1 && !p[1].isEmpty())
                    structure.declareSupertype(p[0], p[1]);
            }
        }

        public void fillMethodsOfType(RequestNfo info, Type type) throws ConnectorException {
            methodFills.merge(type.getName(), 1, Integer::sum);
            for (String d : declarations) {
                String[] p = d.split(":");
                if (p[0].equals(type.getName()) && p.length > 2)
                    DataModelFactory.newMethod(type, p[2], new HardcodedString(p[2]), null, null, 0, 1, type, this);
            }
        }

        public long buildTimestampOfObjects(RequestNfo info, Set<String> objectIDs) {
            return 0;
        }

        public List<String> getDefaultInputTypes() {
            return defaults;
        }
    }

    /**
     * Base and Derived add nothing; as distinct classes, their class names serve as dependency
     * names and as keys of the configuration's details.
     */
    static class Base extends Fake {
    }

    static class Derived extends Fake {
    }

    /**
     * The call is recorded through super before the throw, so a failing connector still shows one
     * attempt per type.
     */
    static class Other extends Fake {
        public void fillMethodsOfType(RequestNfo info, Type type) throws ConnectorException {
            super.fillMethodsOfType(info, type);
            throw new ConnectorException("no methods here");
        }
    }

    /**
     * Its message is expected in the details under "Connector initialization Failed for " plus
     * this class name.
     */
    static class NotStarting extends Fake {
        public void initialize(RequestNfo info) throws ConnectorException {
            throw new ConnectorException("cannot start");
        }
    }

    /**
     * create runs the supplier, so a lambda returning a field hands the configuration that very
     * instance and identity checks hold; dependencies are class names and the prefix may be null.
     */
    static ConnectorFactory factory(Supplier<IRGNConnector> create, String prefix, String... dependencies) {
        return new ConnectorFactory() {
            public IRGNConnector create() {
                return create.get();
            }

            public Set<String> getDependencies() {
                return Set.of(dependencies);
            }

            public String getPrefix() {
                return prefix;
            }
        };
    }

    static ConnectorConfiguration config(RequestNfo nfo, ConnectorFactory... factories) {
        return new ConnectorConfiguration(nfo, null, null, List.of(factories)) {
        };
    }

    /**
     * The tenant is a system property, set before the request is made and left set afterwards.
     */
    static RequestNfo request(String tenant) {
        System.setProperty("matrix.tenant", tenant);
        return RequestNfoFactory.newInstance().createRequest(new Context("creator"), null);
    }

    /**
     * derived shares Base.Shared with base and puts Derived.Doc under base's Base.Item, which the
     * model test uses for cross-connector lookups.
     */
    final Base base = (Base) new Base().declare("Base.Item::name", "Base.Shared");
    final Derived derived = (Derived) new Derived().declare("Derived.Doc:Base.Item:title", "Base.Shared", "Derived.Alpha");

    @Test
    void failingConnectorsAreLeftOutAndTheOthersNumberedInLoadOrder() throws Exception {
        // Only two of the four factories survive: X's creation throws, Y's connector fails to
        // initialize, and derived depends on Base plus a class name no loaded connector has.
        ConnectorConfiguration config = config(request("rules-loading"),
                factory(() -> base, "Base"),
                factory(() -> { throw new IllegalStateException("no connector"); }, "X"),
                factory(NotStarting::new, "Y"),
                factory(() -> derived, null, Base.class.getName(), "com.example.Missing"));

        assertEquals(Set.of(base, derived), Set.copyOf(config.getConnectors()));
        Map<String, String> details = config.getDetails();
        assertEquals("Loaded", details.get(Derived.class.getName()));
        assertEquals("cannot start", details.get("Connector initialization Failed for " + NotStarting.class.getName()));
        assertTrue(details.containsValue("no connector"));

        // ids follow the load order of the connectors kept; a method's kind names its connector when the method does not
        assertEquals(100000, config.getConnectorID(base));
        // Ids step by 100000 over the kept connectors only, so derived, the fourth factory, is the
        // second connector.
        assertEquals(200000, config.getConnectorID(derived));
        Type t = new Type();
        // Kind 200042 lies in derived's range from 200000, and 199999 falls just below it in
        // base's range. Kind 42 is below every range, so it fails when the method has no
        // connector; with derived on the method, the kind is not needed.
        assertSame(derived, config.getConnectorDefiningMethod(DataModelFactory.newMethod(t, "m", new HardcodedString("m"), null, null, 200042, 1, t, null)));
        assertSame(base, config.getConnectorDefiningMethod(DataModelFactory.newMethod(t, "n", new HardcodedString("n"), null, null, 199999, 1, t, null)));
        assertThrows(IRGNConnector.ConnectorException.class,
                () -> config.getConnectorDefiningMethod(DataModelFactory.newMethod(t, "o", new HardcodedString("o"), null, null, 42, 1, t, null)));
        assertSame(derived, config.getConnectorDefiningMethod(DataModelFactory.newMethod(t, "p", new HardcodedString("p"), null, null, 42, 1, t, derived)));

        // type names are qualified by the factory's prefix, else the connector's own, else PLM; unknown dependencies drop
        assertEquals("Base.Part", config.getQualifiedTypeName("Part", base));
        // derived's factory has a null prefix and Fake supplies no qualification property, so PLM
        // is used; the anonymous Fake is in no factory, yet its own QUALIFICATION_PREFIX property
        // "Q" applies.
        assertEquals("PLM.Part", config.getQualifiedTypeName("Part", derived));
        assertEquals("Q.Part", config.getQualifiedTypeName("Part", new Fake() {
            public String getProperty(String name) {
                return ConnectorConfiguration.QUALIFICATION_PREFIX.equals(name) ? "Q" : null;
            }
        }));
        // Base's class name resolves to base, while com.example.Missing matches no loaded
        // connector and is dropped.
        assertEquals(Set.of(base), config.getConnectorDependencies(derived));
        assertEquals(Set.of(), config.getConnectorDependencies(base));
    }

    @Test
    void theDataModelJoinsTheConnectorsTypesAndFillsMethodsOnce() throws Exception {
        // Other.Note sits under derived's Derived.Doc, which sits under base's Base.Item: a
        // two-level chain across three connectors.
        Other other = (Other) new Other().declare("Other.Note:Derived.Doc:body");
        RequestNfo nfo = request("rules-model");
        // derived is listed first yet depends on Base, so base still declares its types first.
        ConnectorConfiguration config = config(nfo, factory(() -> derived, "Derived", Base.class.getName()),
                factory(() -> base, "Base"), factory(() -> other, "Other"));

        // a dependency declares its types first, so a name both declare stays with it
        assertSame(base, config.getTypeConnector("Base.Shared"));
        assertSame(derived, config.getTypeConnector("Derived.Doc"));
        // Built-in Standard types are filtered out; Base.Shared appears once although two
        // connectors declare it.
        assertEquals(List.of("Derived.Alpha", "Derived.Doc", "Base.Item", "Other.Note", "Base.Shared"),
                config.getInputTypes().stream().filter(x -> !x.getName().startsWith("Standard.")).map(Type::getName).collect(Collectors.toList()));
        assertEquals(List.of("Derived.Doc"), config.getInputTypes(List.of("Derived.Doc", "Nowhere.Doc")).stream().map(Type::getName).collect(Collectors.toList()));

        // supertypes are joined across connectors; methods are looked up through them
        Type note = config.getTypeNamed("Other.Note");
        Type doc = config.getTypeNamed("Derived.Doc");
        Type item = config.getTypeNamed("Base.Item");
        assertTrue(note.isKindOf(item));
        // Only direct subtypes are returned: Other.Note is a kind of Base.Item but is not listed.
        assertEquals(Set.of(doc), config.getSubTypes(item));
        // Found through two supertype steps, and the very Method object declared on Base.Item is
        // returned.
        Method name = config.getMethodNamed(note, "name");
        assertSame(item.getDeclaredMethods().get("name"), name);
        assertSame(base, config.getConnectorDefiningMethod(name));
        // All methods include the inherited title and name; the declared ones are Other.Note's own
        // body only.
        assertEquals(Set.of("body", "title", "name"), config.getMethodsOfType(note).stream().map(Method::getName).collect(Collectors.toSet()));
        assertEquals(List.of("body"), config.getDeclaredMethodsOfType(note).stream().map(Method::getName).collect(Collectors.toList()));
        assertNull(config.getMethodNamed(note, "missing"));

        // each connector is asked once per type, even when another one fails on it
        config.getMethodsOfType(note);
        assertEquals(1, base.methodFills.get("Other.Note"));
        assertEquals(1, other.methodFills.get("Base.Item"));
        assertEquals(1, base.typeFills);

        // the data model is shared by the configurations of a tenant until its caches are cleared
        config(nfo, factory(() -> base, "Base")).getDataModel();
        assertEquals(1, base.typeFills);
        config.clearCaches(nfo);
        config(nfo, factory(() -> base, "Base")).getDataModel();
        assertEquals(2, base.typeFills);
    }

    @Test
    void defaultInputTypesComeFromThePublicPropertyElseFromTheConnectors() throws Exception {
        // Base.Shared is a default of both connectors and must come out once.
        base.defaults.addAll(List.of("Base.Item", "Base.Shared"));
        derived.defaults.addAll(List.of("Base.Shared", "Derived.Doc"));
        RequestNfo nfo = request("rules-defaults");
        ConnectorConfiguration config = config(nfo, factory(() -> base, "Base"), factory(() -> derived, "Derived"));
        DualListPublicProperty defaults = (DualListPublicProperty) config.getPublicProperties(nfo).stream()
                .filter(p -> p.getName().equals("preference_DefaultInputTypes")).findFirst().get();
        // Records whether the admin entry existed, so the finally block removes only what this
        // test added.
        boolean noReportModel = !KernelStore.STORE.adminProperties.containsKey("type Report Model");
        Map<String, String> reportModel = KernelStore.STORE.adminProperties.computeIfAbsent("type Report Model", k -> new LinkedHashMap<>());
        try {
            // without the administrator's choice, each connector's defaults, once each
            assertEquals(List.of("Base.Item", "Base.Shared", "Derived.Doc"), defaults.getSelectedValues().stream().sorted().collect(Collectors.toList()));
            assertTrue(defaults.getReferenceValues().keySet().containsAll(List.of("Base.Item", "Derived.Doc", "Derived.Alpha")));

            // A comma list with spaces comes back trimmed and in the given order. clearCaches is
            // needed for the new value to be read, and the same property object then reports it.
            reportModel.put("preference_DefaultInputTypes", "Derived.Doc , Base.Item");
            config.clearCaches(nfo);
            assertEquals(List.of("Derived.Doc", "Base.Item"), defaults.getSelectedValues());
        } finally {
            reportModel.remove("preference_DefaultInputTypes");
            if (noReportModel)
                KernelStore.STORE.adminProperties.remove("type Report Model");
        }
    }
}
