/*
 * Reads JSON text into tokens with JsonLexer and writes them back with JsonPrinter. The tests
 * cover a full document, string escapes on input and output, truncated and malformed text, and
 * input that holds only whitespace.
 */
package com.lanvebex.catrgn.pervasive.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.pervasive.json.tokens.JsonArray;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonObject;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonString;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonValue;

import org.junit.jupiter.api.Test;

/** Reading JSON text into tokens (JsonLexer) and writing tokens back (JsonPrinter). */
class JsonLexerPrinterTest {

    @Test
    void readsAndWritesBackADocument() {
        String text = " { \"name\" : \"Report A\", \"ids\" : [1, 2.5, -3e2], \"ok\" : true, \"none\" : null, \"sub\" : {} } ";
        JsonValue<?> value = new JsonLexer(text).lex();
        JsonObject object = (JsonObject) value;
        assertEquals("Report A", object.get("name").getValue());
        // -3e2 is read as the double -300.0, and every number comes back as a double.
        assertEquals(-300.0, ((JsonArray) object.get("ids")).getValue().get(2).getValue());
        // keys are printed sorted, numbers as doubles, blanks outside strings dropped
        assertEquals("{\"ids\":[1.0,2.5,-300.0],\"name\":\"Report A\",\"none\":null,\"ok\":true,\"sub\":{}}",
                new JsonPrinter().print(value));
    }

    @Test
    void stringEscapes() {
        JsonString s = (JsonString) new JsonLexer("\"a\\\"b\\\\c\\nd\\u00e9\\/ e\"").lex();
        assertEquals("a\"b\\c\nd\u00e9/ e", s.getValue());
        // only quote and backslash are escaped on output; the newline goes out as is
        assertEquals("\"a\\\"b\\\\c\nd\u00e9/ e\"", new JsonPrinter().print(s));
    }

    @Test
    void aTruncatedStringEndsAtTheEndOfData() {
        // The message names the end of data when a string never closes.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> new JsonLexer("{\"name\" : \"Repo").lex());
        assertTrue(e.getMessage().contains("end of data"), e.getMessage());
    }

    @Test
    void malformedInputIsRejected() {
        // Each of these is rejected: a dot without digits, a lone minus, an unclosed array, a
        // cut-off literal, a missing colon.
        assertThrows(IllegalStateException.class, () -> new JsonLexer("1.").lex());
        assertThrows(IllegalStateException.class, () -> new JsonLexer("-").lex());
        assertThrows(IllegalStateException.class, () -> new JsonLexer("[1,2").lex());
        assertThrows(IllegalStateException.class, () -> new JsonLexer("tru").lex());
        assertThrows(IllegalStateException.class, () -> new JsonLexer("{\"a\" 1}").lex());
        // An unknown leading character raises IllegalArgumentException instead of
        // IllegalStateException.
        assertThrows(IllegalArgumentException.class, () -> new JsonLexer("x").lex());
        // end of data gives no token
        assertNull(new JsonLexer("   ").lex());
    }
}
