/*
 * Checks PLMConnectorServices' naming helpers, where relationships take "rel_", interfaces take
 * "itf_" and paths take "path_" with dots turned into slashes, and how getPLMName reads names
 * back. It also checks the mapping of attribute kinds to Standard types and the common connector's
 * own type names.
 */
package com.lanvebex.catrgn.connector.plm;

import static com.lanvebex.catrgn.report.datamodel.Util.STANDARD_BOOLEAN;
import static com.lanvebex.catrgn.report.datamodel.Util.STANDARD_INTEGER;
import static com.lanvebex.catrgn.report.datamodel.Util.STANDARD_REAL;
import static com.lanvebex.catrgn.report.datamodel.Util.STANDARD_RICHTEXT;
import static com.lanvebex.catrgn.report.datamodel.Util.STANDARD_STRING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;

import org.junit.jupiter.api.Test;

/** How PLM type, relationship, interface and path names are formed and read back, and attribute types. */
class PLMTypeRulesTest {

    @Test
    void kindPrefixesAreAddedAndStripped() {
        assertEquals("rel_EBOM", PLMConnectorServices.getRelationFormattedName("EBOM"));
        assertEquals("itf_Weighted", PLMConnectorServices.getInterfaceFormattedName("Weighted"));
        // Each dot becomes a slash: "a.b.c" gives "path_a/b/c".
        assertEquals("path_a/b/c", PLMConnectorServices.getPathFormattedName("a.b.c"));
        // Only the "rel_" and "itf_" prefixes are stripped.
        assertEquals("EBOM", PLMConnectorServices.getPLMName("rel_EBOM"));
        assertEquals("Weighted", PLMConnectorServices.getPLMName("itf_Weighted"));
        // path names keep their prefix, plain type names are unchanged
        assertEquals("path_a/b", PLMConnectorServices.getPLMName("path_a/b"));
        assertEquals("Part", PLMConnectorServices.getPLMName("Part"));
    }

    @Test
    void attributeTypesMapToPrimitives() {
        // String, boolean, Integer and richText each map to their Standard counterpart.
        assertEquals(STANDARD_STRING, PLMConnectorServices.getPrimitiveType("String"));
        assertEquals(STANDARD_BOOLEAN, PLMConnectorServices.getPrimitiveType("boolean"));
        assertEquals(STANDARD_INTEGER, PLMConnectorServices.getPrimitiveType("Integer"));
        assertEquals(STANDARD_RICHTEXT, PLMConnectorServices.getPrimitiveType("richText"));
        // unknown kinds fall back to the given default, else to string
        assertEquals(STANDARD_REAL, PLMConnectorServices.getPrimitiveType("real", STANDARD_REAL));
        assertEquals(STANDARD_STRING, PLMConnectorServices.getPrimitiveType("timestamp"));
    }

    @Test
    void commonConnectorTypes() {
        // Finder and RGNFile are the common connector's own types; a PLM type name such as Part is
        // not.
        assertTrue(CommonConnector.isRGNType("Finder"));
        assertTrue(CommonConnector.isRGNType("RGNFile"));
        assertFalse(CommonConnector.isRGNType("Part"));
    }
}
