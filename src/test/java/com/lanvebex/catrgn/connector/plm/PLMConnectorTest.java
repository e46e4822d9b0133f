/*
 * Checks that the PLM connector exposes objects created in KernelStore.STORE as report inputs. It
 * covers their basic fields and declared attributes, relationships followed in both directions,
 * labelled input queries, file contents read through PLMUtil.FileService, and resource parameter
 * limits with units. Each test creates its objects first and then builds a ConnectorConfiguration
 * from a RequestNfo made for the same Context, so the per-tenant schema caches see the new types.
 * Data then flows from a "PLM."-prefixed Type, through InputData's proxy list, to UniObject.invoke
 * with a Method looked up by name; every test sets the matrix.tenant property before touching the
 * store.
 */
package com.lanvebex.catrgn.connector.plm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.connector.interfaces.InputData;
import com.lanvebex.catrgn.connector.interfaces.InputQueryConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.engine.connector.configuration.ConnectorConfiguration;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The PLM connectors read input objects stored in the kernel stand-in, list their attributes and navigate. */
public class PLMConnectorTest {

    /** The schema caches are per tenant: this test's types are read under a tenant of its own. */
    @BeforeEach
    void ownTenant() {
        // Only listsAttributesAndNavigatesRelations keeps this tenant; the other tests set one of
        // their own before creating anything.
        System.setProperty("matrix.tenant", "plm-connector-test");
    }

    @AfterEach
    void noTenant() {
        // Clearing the property keeps later tests in the same JVM from reading this class's
        // tenant.
        System.clearProperty("matrix.tenant");
    }

    @Test
    void listsAttributesAndNavigatesRelations() throws Exception {
        // The Context's user name is what the owner method returns further down.
        Context context = new Context("creator");
        KernelStore store = KernelStore.STORE;
        // These entries declare Weight on the type and Quantity on the relationship, and the test
        // later calls both as methods; each value sits in a HashMap, a mutable map, rather than
        // the immutable Map.of.
        store.adminProperties.put("type TestAssembly", new HashMap<>(Map.of("attribute", "Weight")));
        store.adminProperties.put("relationship TestComposition", new HashMap<>(Map.of("attribute", "Quantity")));
        // Creates name A-100, revision 1 and Weight 12.5; the child below differs in name and has
        // Weight 3.
        KernelStore.Obj root = store.create(context, "TestAssembly", "A-100", "1", "Design", null, Map.of("Weight", "12.5"));
        KernelStore.Obj child = store.create(context, "TestAssembly", "A-200", "1", "Design", null, Map.of("Weight", "3"));
        // Root is the from end and child the to end, so root sees the link as rel_TestComposition
        // and child sees it as rel_TestComposition_from.
        store.connect("TestComposition", root.id, child.id, Map.of("Quantity", "4"));

        // The configuration must be built after the store holds the types, since its type list
        // comes from them.
        RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(context, null);
        ConnectorConfiguration config = new ConnectorConfiguration(nfo, null, null);
        // Store types appear under a "PLM." prefix, so TestAssembly is looked up as
        // PLM.TestAssembly.
        Type assembly = config.getTypeNamed("PLM.TestAssembly");
        assertTrue(config.getTypeConnector(assembly.getName()) instanceof PLMConnector);

        // the input object, as the generation engine and the template preview build it from its id
        List<?> inputs = (List<?>) InputData.newData(List.of(root.id), assembly).getProxyObject(config);
        // The proxy object is a list with one UniObject per id passed to newData; one id gives one
        // element.
        UniObject input = (UniObject) inputs.get(0);
        // Each method is found by name on the Type and invoked on the object, and values come back
        // as strings: revision is "1", not a number.
        assertEquals("A-100", input.invoke(config.getMethodNamed(assembly, "name")));
        assertEquals("1", input.invoke(config.getMethodNamed(assembly, "revision")));
        assertEquals("creator", input.invoke(config.getMethodNamed(assembly, "owner")));
        // type answers the bare store type name, without the PLM. prefix.
        assertEquals("TestAssembly", input.invoke(config.getMethodNamed(assembly, "type")));
        // the type's declared attribute
        assertEquals("12.5", input.invoke(config.getMethodNamed(assembly, "Weight")));

        // outgoing relationships, their attributes and their other end
        List<?> rels = (List<?>) input.invoke(config.getMethodNamed(assembly, "rel_TestComposition"));
        // One connect call gives exactly one relationship in the list.
        assertEquals(1, rels.size());
        UniObject rel = (UniObject) rels.get(0);
        // A relationship is a type of its own, PLM.rel_<name>; its methods are its attributes plus
        // its ends, named to_ or from_ followed by the end's type.
        Type composition = config.getTypeNamed("PLM.rel_TestComposition");
        assertEquals("4", rel.invoke(config.getMethodNamed(composition, "Quantity")));
        // to_TestAssembly yields the child object, which answers the same PLM.TestAssembly methods
        // as the root.
        UniObject to = (UniObject) rel.invoke(config.getMethodNamed(composition, "to_TestAssembly"));
        assertEquals("A-200", to.invoke(config.getMethodNamed(assembly, "name")));
        assertEquals("3", to.invoke(config.getMethodNamed(assembly, "Weight")));

        // incoming relationships lead back to the input object
        List<?> incoming = (List<?>) to.invoke(config.getMethodNamed(assembly, "rel_TestComposition_from"));
        // From the child, the incoming link's from_TestAssembly end leads back to A-100.
        UniObject from = (UniObject) ((UniObject) incoming.get(0)).invoke(config.getMethodNamed(composition, "from_TestAssembly"));
        assertEquals("A-100", from.invoke(config.getMethodNamed(assembly, "name")));
    }

    @Test
    void inputQueryMatchesNamesAndTitles() throws Exception {
        // This tenant replaces the one set before each test, so the P-* query is expected to
        // return exactly the two parts made here.
        System.setProperty("matrix.tenant", "plm-connector-query");
        Context context = new Context("picker");
        KernelStore store = KernelStore.STORE;
        KernelStore.Obj bracket = store.create(context, "TestPart", "P-100", "B", "Design", null, Map.of("Title", "Bracket"));
        KernelStore.Obj bolt = store.create(context, "TestPart", "P-200", "A", "Design", null, Map.of());

        RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(context, null);
        // The connector is taken from the configuration by type name; no input object is needed to
        // query.
        PLMConnector connector = (PLMConnector) new ConnectorConfiguration(nfo, null, null).getTypeConnector("PLM.TestPart");
        // label: title (or nothing) then [name revision]
        assertEquals(Map.of(bracket.id, "Bracket [P-100 B]", bolt.id, " [P-200 A]"), connector.queryElements(nfo, "PLM.TestPart", "P-*"));
        // A pattern matches either the name or the Title: "Brack*" finds only the part whose Title
        // is Bracket, and "P-2*" finds only P-200 by name.
        assertEquals(Map.of(bracket.id, "Bracket [P-100 B]"), connector.queryElements(nfo, "PLM.TestPart", "Brack*"));
        assertEquals(Map.of(bolt.id, " [P-200 A]"), connector.queryElements(nfo, "PLM.TestPart", "P-2*"));
        // patterns must not start with a wildcard
        assertThrows(InputQueryConnector.QueryException.class, () -> connector.queryElements(nfo, "PLM.TestPart", "*100"));
    }

    /** NEW(PLMUtil.FileService).getFiles(input)[0].FileStringContents, for a document holding one file */
    private static Object fileStringContents(String tenant, String docName, String fileName, byte[] contents) throws Exception {
        // Each caller passes a distinct tenant, so documents with the same type name do not
        // collide between tests.
        System.setProperty("matrix.tenant", tenant);
        Context context = new Context("reader");
        KernelStore.Obj doc = KernelStore.STORE.create(context, "TestDocument", docName, "1", "Design", null, Map.of());
        // The file is checked in under the format "generic" with the given bytes before the
        // configuration is built.
        new BusinessObject(doc.id).checkinFile(context, "generic", fileName, contents);

        ConnectorConfiguration config = new ConnectorConfiguration(RequestNfoFactory.newInstance().createRequest(context, null), null, null);
        Type documents = config.getTypeNamed("PLM.TestDocument"), service = config.getTypeNamed("PLMUtil.FileService");
        UniObject input = (UniObject) ((List<?>) InputData.newData(List.of(doc.id), documents).getProxyObject(config)).get(0);
        // FileService has no stored object behind it; it is created directly, and getFiles takes
        // the input document as its argument.
        UniObject files = config.createObject(service);
        UniObject file = (UniObject) ((List<?>) files.invoke(config.getMethodNamed(service, "getFiles"), input)).get(0);
        // FileStringContents on the first PLM.RGNFile decodes the checked-in bytes into text.
        return file.invoke(config.getMethodNamed(config.getTypeNamed("PLM.RGNFile"), "FileStringContents"));
    }

    @Test
    void aFileContentIsRead() throws Exception {
        assertEquals("Plain notes", fileStringContents("plm-connector-file", "D-100", "notes.txt", "Plain notes".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void aLatin1TextFileWithoutByteOrderMarkIsReadAsLatin1() throws Exception {
        // The bytes are ISO-8859-1 with no byte order mark, and they must come back as the same
        // text rather than being read as UTF-8.
        assertEquals("Caf\u00e9", fileStringContents("plm-connector-latin1", "D-200", "menu.txt", "Caf\u00e9".getBytes(StandardCharsets.ISO_8859_1)));
    }

    @Test
    void aResourceParameterGivesItsMaximumWithUnits() throws Exception {
        System.setProperty("matrix.tenant", "plm-connector-resc-param");
        Context context = new Context("planner");
        // minValue, maxValue and unit are stored as plain strings on the parameter object.
        KernelStore.Obj param = KernelStore.STORE.create(context, "DELResourcePrmAbstract", "RP-1", "1", "Design", null,
                Map.of("minValue", "2", "maxValue", "8", "unit", "mm"));

        ConnectorConfiguration config = new ConnectorConfiguration(RequestNfoFactory.newInstance().createRequest(context, null), null, null);
        Type params = config.getTypeNamed("PLM.DELResourcePrmAbstract");
        UniObject input = (UniObject) ((List<?>) InputData.newData(List.of(param.id), params).getProxyObject(config)).get(0);
        // Each method joins the value and the unit with one space: "2" and "mm" give "2 mm".
        assertEquals("2 mm", input.invoke(config.getMethodNamed(params, "GetRescParamMinValueMethod")));
        assertEquals("8 mm", input.invoke(config.getMethodNamed(params, "GetRescParamMaxValueMethod")));
    }
}
