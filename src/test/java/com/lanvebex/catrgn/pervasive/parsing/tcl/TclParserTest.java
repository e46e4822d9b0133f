package com.lanvebex.catrgn.pervasive.parsing.tcl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** Parsing of TCL lists as printed by MQL "select ... tcl" commands. */
class TclParserTest {

    @Test
    void readsNestedListsOfBracedStrings() throws IOException {
        // The trailing newline after the elements is accepted.
        TclArray rows = new TclParser("{{Part} {P-001} {A}} {{Doc} {My doc} {B}}\n").read_array_elements();
        assertEquals(2, rows.size());
        assertEquals("My doc", rows.getArray(1).getString(1));
        // toString prints nested lists in braces and strings in quotes.
        assertEquals("{{\"Part\", \"P-001\", \"A\"}, {\"Doc\", \"My doc\", \"B\"}}", rows.toString());
    }

    @Test
    void stringRules() throws IOException {
        // only \n is translated; any other escaped character is kept, so \} is a literal brace
        assertEquals("a\nb}c", new TclParser("{a\\nb\\}c}").read_string());
        // nested braces are not counted: the first closing brace ends the string
        TclArray array = new TclParser("{{a{b}}").read_array();
        assertEquals("a{b", array.getString(0));
        // Empty input gives an empty array.
        assertTrue(new TclParser("").read_array_elements().isEmpty());
    }

    @Test
    void syntaxErrors() {
        // read_array needs the elements to be braced lists. "{abc}" is a plain string, so it is
        // rejected.
        assertThrows(IOException.class, () -> new TclParser("{abc}").read_array());
        assertThrows(IOException.class, () -> new TclParser("abc").read_string());
        // Text left after the elements is rejected.
        assertThrows(IOException.class, () -> new TclParser("{{a}} x").read_array_elements());
    }
}
