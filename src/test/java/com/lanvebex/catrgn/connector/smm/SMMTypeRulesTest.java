/*
 * Checks static rules of the SMM connector that need no server. These cover mapping RDF URIs to
 * connector names prefixed SMM. and back, choosing a primitive type and a method's return kind,
 * and encoding ids. They also cover guessing a selector from a predicate and a flag, testing
 * whether one URL lies under another, and putting values into MapOptim and SetOptim collections.
 */
package com.lanvebex.catrgn.connector.smm;

import com.lanvebex.catrgn.connector.smm.rdf.RdfConstants;
import static com.lanvebex.catrgn.report.datamodel.Util.STANDARD_BOOLEAN;
import static com.lanvebex.catrgn.report.datamodel.Util.STANDARD_RICHTEXT;
import static com.lanvebex.catrgn.report.datamodel.Util.STANDARD_STRING;
import static com.lanvebex.catrgn.report.datamodel.Util.STANDARD_UNKNOWN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.connector.smm.rdf.SelectorBit;
import com.lanvebex.catrgn.connector.smm.rest.SMMConnection;
import com.lanvebex.catrgn.connector.smm.util.IdUtils;
import com.lanvebex.catrgn.connector.smm.util.MapOptim;
import com.lanvebex.catrgn.connector.smm.util.SetOptim;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Naming, typing, id and URL rules of the SMM connector. */
class SMMTypeRulesTest {

    @Test
    void rdfUrisMapToConnectorNamesAndBack() {
        // the syc/type/ namespace is tried before its parent syc/
        assertEquals("SMM.SycType.Scope", SMMTypeHelper.getRgnName(RdfConstants.NS_SYC_TYPE + "Scope"));
        // A URI in the syc/ namespace takes the SMM.Syc. prefix, while a URI in neither namespace
        // keeps its whole text after SMM.
        assertEquals("SMM.Syc.treeChild", SMMTypeHelper.getRgnName(RdfConstants.NS_SYC + "treeChild"));
        assertEquals("SMM.urn:x", SMMTypeHelper.getRgnName("urn:x"));
        // getRdfType reverses the mapping, turning SMM.SycType.Scope back into the full namespace
        // URI.
        assertEquals(RdfConstants.NS_SYC_TYPE + "Scope", SMMTypeHelper.getRdfType("SMM.SycType.Scope"));
        // Predicate names use a short prefix form, so the Dublin Core terms URI becomes dc:title.
        assertEquals("dc:title", SMMTypeHelper.getRgnPredName("http://purl.org/dc/terms/title"));
    }

    @Test
    void primitiveTypesAndReturnKind() {
        // dateTime maps to the string type, and a class URI gives STANDARD_UNKNOWN.
        assertEquals(STANDARD_STRING, SMMTypeHelper.getPrimitiveType("http://www.w3.org/2001/XMLSchema#dateTime"));
        assertEquals(STANDARD_UNKNOWN, SMMTypeHelper.getPrimitiveType(RdfConstants.NS_SYC_TYPE + "Scope"));
        // An empty set gives null and a single known kind is kept; string with rich text widens to
        // rich text, string with boolean falls to unknown, and unknown alone stays unknown.
        assertNull(SMMTypeHelper.getReturnKind(Set.of()));
        assertEquals(STANDARD_BOOLEAN, SMMTypeHelper.getReturnKind(Set.of(STANDARD_BOOLEAN)));
        assertEquals(STANDARD_RICHTEXT, SMMTypeHelper.getReturnKind(Set.of(STANDARD_STRING, STANDARD_RICHTEXT)));
        assertEquals(STANDARD_UNKNOWN, SMMTypeHelper.getReturnKind(Set.of(STANDARD_STRING, STANDARD_BOOLEAN)));
        assertEquals(STANDARD_UNKNOWN, SMMTypeHelper.getReturnKind(Set.of(STANDARD_UNKNOWN)));
    }

    @Test
    void idsEncodeUnsafeCharacters() {
        // An id is the parent path, a slash and the encoded name, so an empty parent gives a
        // leading slash; the dot is kept as it is.
        assertEquals("/S.T1", IdUtils.constructAbsoluteId("", "S.T1"));
        // Space and ! become ~ followed by two hex digits of their code, 20 and 21.
        assertEquals("/R/a~20b~21", IdUtils.constructAbsoluteId("/R", "a b!"));
        // A code above FF takes a double tilde and four hex digits, as the second character shows,
        // while a code up to FF takes a single tilde and two.
        assertEquals("/~E9~~20AC", IdUtils.constructAbsoluteId("", "\u00e9\u20ac"));
    }

    @Test
    void selectorsAndSubPaths() throws Exception {
        // dc:title gives Minimal; for treeChild the boolean picks Parents when true and Children
        // when false, and an unrecognised predicate gives Details.
        assertEquals(SelectorBit.Minimal, SelectorBit.guess("http://purl.org/dc/terms/title", false));
        assertEquals(SelectorBit.Parents, SelectorBit.guess(RdfConstants.NS_SYC + "treeChild", true));
        assertEquals(SelectorBit.Children, SelectorBit.guess(RdfConstants.NS_SYC + "treeChild", false));
        assertEquals(SelectorBit.Details, SelectorBit.guess("urn:other", false));

        // Host comparison ignores case, and an explicit 443 matches an https URL that has no port.
        assertTrue(SMMConnection.isSubPathUrl(new URL("https://Host/app"), new URL("https://host:443/app/login")));
        assertFalse(SMMConnection.isSubPathUrl(new URL("https://host/app"), new URL("https://host/other")));
        // A different scheme is not a sub-path, even with the same host and path.
        assertFalse(SMMConnection.isSubPathUrl(new URL("https://host/app"), new URL("http://host/app")));
    }

    @Test
    void optimisedCollectionsGrowPastOneElement() {
        // put returns the previous value as a plain Map would, both while the map holds one entry
        // and after it grows to two.
        Map<String, Integer> map = MapOptim.create();
        assertNull(map.put("a", 1));
        assertEquals(1, map.put("a", 2));
        assertNull(map.put("b", 3));
        assertEquals(Map.of("a", 2, "b", 3), map);

        Set<String> set = SetOptim.create();
        assertTrue(set.add("x"));
        assertFalse(set.add("x"));
        assertTrue(set.add("y"));
        assertEquals(Set.of("x", "y"), set);
        // A new SetOptim iterates as no elements.
        assertEquals(List.of(), List.copyOf(SetOptim.<String>create()));
    }
}
