/*
 * Checks the SMM client's parsers on inline strings: the generic JSON parser, the RDF statement
 * reader, the ontology reader that fills an RdfOntologyImpl, and the preview reader. Each input is
 * wrapped in a StringReader, so no server is involved, and malformed input is expected to raise
 * IOException.
 */
package com.lanvebex.catrgn.connector.smm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.catrgn.connector.smm.json.JsonParser;
import com.lanvebex.catrgn.connector.smm.json.JsonReader;
import com.lanvebex.catrgn.connector.smm.preview.Preview;
import com.lanvebex.catrgn.connector.smm.preview.io.PreviewJsonReader;
import com.lanvebex.catrgn.connector.smm.rdf.OntologySerializer;
import com.lanvebex.catrgn.connector.smm.rdf.RdfOntologyImpl;
import com.lanvebex.catrgn.connector.smm.rdf.Statement;
import com.lanvebex.catrgn.connector.smm.rdf.io.RdfJsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** JSON and RDF reading rules of the SMM client. */
class SMMReadingRulesTest {

    /**
     * Builds a JsonReader over an in-memory string for the JsonParser calls.
     */
    static JsonReader json(String text) {
        return new JsonReader(new StringReader(text));
    }

    @Test
    void jsonValuesAndEscapes() throws IOException {
        // Numbers come back as Double whatever their form, so 1 becomes 1.0 and -2.5e1 becomes
        // -25.0; JSON null becomes a Java null in the list, which is why Arrays.asList is used
        // below, as List.of rejects null elements.
        Map<String, Object> obj = JsonParser.readObject(json(" {\"a\": [1, -2.5e1, true, null], \"b\": {\"c\": \"x\\\"y\\u00e9\\n\"}} "));
        assertEquals(Arrays.asList(1.0, -25.0, true, null), obj.get("a"));
        assertEquals(Map.of("c", "x\"y\u00e9\n"), obj.get("b"));
    }

    @Test
    void malformedJsonIsRejected() {
        // Each case breaks one rule: a trailing comma, a leading comma, a missing comma, a missing
        // colon, an unterminated string, a misspelt literal and an unclosed object; the input is
        // the assertion message, so a failure names it.
        for (String bad : new String[] { "[1,]", "[,1]", "[1 2]", "{\"a\" 1}", "[\"open", "[tru]", "{\"a\":1" }) {
            assertThrows(IOException.class, () -> JsonParser.readValue(json(bad)), bad);
        }
    }

    @Test
    void statementsTakeResourceTypeFromObjectIdAndRejectTrailingContent() throws IOException {
        // Three statements: one linking to a resource, one with a typed literal and an unknown
        // extra field, and one giving objectType before objectId.
        List<Statement> bag = RdfJsonReader.readStatements(new StringReader("["
                + "{\"subjectId\":\"/s\",\"predicate\":\"p\",\"objectId\":\"/o\"},"
                + "{\"subjectId\":\"/s\",\"predicate\":\"q\",\"objectValue\":\"v\",\"objectType\":\"T\",\"extra\":[1]},"
                + "{\"objectType\":\"T2\",\"subjectId\":\"/s\",\"predicate\":\"r\",\"objectId\":\"/x\"}]"),
                new HashMap<>(), new ArrayList<>());
        assertEquals(3, bag.size());
        assertEquals("/o", bag.get(0).object);
        // With an objectId and no objectType, the reader fills in rdfs:Resource as the object type
        // and marks the object as a resource.
        assertEquals("http://www.w3.org/2000/01/rdf-schema#Resource", bag.get(0).objectType);
        assertEquals(true, bag.get(0).isResourceObject);
        assertEquals("T", bag.get(1).objectType);
        // The extra array field on the second statement is skipped without error.
        assertEquals("v", bag.get(1).object);
        // an objectType given before objectId wins
        assertEquals("T2", bag.get(2).objectType);

        // A second top-level value after the array counts as trailing content and fails the read.
        assertThrows(IOException.class, () -> RdfJsonReader.readStatements(new StringReader("[] []"), new HashMap<>(), new ArrayList<>()));
    }

    @Test
    void ontologyFactsNamePropertyFirstThenSubjectClass() throws IOException {
        RdfOntologyImpl ontology = new RdfOntologyImpl();
        // In a subclass fact, range names the parent; in a property fact, range names the subject
        // class, while rangeClass or rangeType names the target.
        OntologySerializer.readerToOntologyBuilder(new StringReader("["
                + "{\"subclass\":\"A\",\"range\":\"B\"},"
                + "{\"objectprop\":\"link\",\"range\":\"A\",\"rangeClass\":\"C\"},"
                + "{\"dataprop\":\"title\",\"range\":\"A\",\"rangeType\":\"http://www.w3.org/2001/XMLSchema#string\"}]"), ontology);
        assertEquals(Set.of("B"), Set.copyOf(ontology.getSuperTypes("A")));
        assertEquals(Set.of("A"), Set.copyOf(ontology.getSubTypes("B")));
        // getStatements maps each property of a subject class to its target classes, and
        // getReverseStatements holds the same link indexed from the target class.
        assertEquals(Set.of("C"), Set.copyOf(ontology.getStatements("A").get("link")));
        assertEquals(Set.of("A"), Set.copyOf(ontology.getReverseStatements("C").get("link")));

        // parentless names get rdfs:Resource as parent; literal types and types with a parent do not
        ontology.autoInheritResourceType();
        assertEquals(Set.of("http://www.w3.org/2000/01/rdf-schema#Resource"), Set.copyOf(ontology.getSuperTypes("B")));
        assertEquals(Set.of("http://www.w3.org/2000/01/rdf-schema#Resource"), Set.copyOf(ontology.getSuperTypes("C")));
        assertEquals(Set.of("B"), Set.copyOf(ontology.getSuperTypes("A")));
        // The XML Schema string type, used only as a literal rangeType, gets no parent.
        assertEquals(Set.of(), Set.copyOf(ontology.getSuperTypes("http://www.w3.org/2001/XMLSchema#string")));
    }

    @Test
    void previewLayersBoundsAndAnchor() throws IOException {
        // The unknown top-level key other is skipped; bounds are read as floats, and the anchor's
        // type and point are kept while its z value is not asserted.
        Preview preview = PreviewJsonReader.readPreview(new StringReader("{\"other\":{\"x\":[1]},\"bounds\":[0,0,10,20],"
                + "\"layers\":[{\"format\":\"svg\",\"representation\":\"<svg/>\",\"bounds\":[1,2,3,4],"
                + "\"anchor\":{\"type\":\"center\",\"point\":[5,6],\"z\":0}}]}"));
        assertArrayEquals(new float[] { 0, 0, 10, 20 }, preview.bounds);
        assertEquals(1, preview.layers.size());
        assertEquals("svg", preview.layers.get(0).format);
        assertEquals("<svg/>", preview.layers.get(0).representation);
        assertArrayEquals(new float[] { 1, 2, 3, 4 }, preview.layers.get(0).bounds);
        assertEquals("center", preview.layers.get(0).anchorType);
        assertArrayEquals(new float[] { 5, 6 }, preview.layers.get(0).anchor);

        // A bounds array of three numbers is rejected with IOException.
        assertThrows(IOException.class, () -> PreviewJsonReader.readPreview(new StringReader("{\"bounds\":[1,2,3]}")));
    }
}
