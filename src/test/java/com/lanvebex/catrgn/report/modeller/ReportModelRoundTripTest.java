/*
 * Builds a small report Document in code and checks that it survives writing to XML and JSON and
 * being read back. XML round-trips whole documents and must reproduce its own output byte for
 * byte. JSON works on a paragraph subtree, in both compact and pretty forms, and its reader
 * refuses empty input, objects without a model class and whole documents. The remaining tests read
 * an older XML layout and check which Context a SectionTitle accepts as a child.
 */
package com.lanvebex.catrgn.report.modeller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Text;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.ExprCode;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.ExprLiteral;
import com.lanvebex.catrgn.report.modeller.documentmodel.expression.ExprVoid;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Context;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Paragraph;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.SectionTitle;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;
import com.lanvebex.catrgn.report.modeller.json.JsonDeserializer;
import com.lanvebex.catrgn.report.modeller.json.JsonSerializer;
import com.lanvebex.catrgn.report.modeller.xml.XmlReader;
import com.lanvebex.catrgn.report.modeller.xml.XmlWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The report model written to XML or JSON and read back. */
class ReportModelRoundTripTest {

    /** Document "Main": a paragraph with a bold method text obj.getAttributeValue(code, VOID) and an italic text. */
    private static Document document(boolean literal) {
        // "Main" is the name checked after the XML read.
        Document doc = new Document("Main");
        Variable obj = new Variable(doc, "obj", "PLMEntity");
        // The variable is registered in the document before it becomes a method receiver; the XML
        // read resolves the receiver back to it by name.
        doc.add(obj);
        Paragraph paragraph = new Paragraph();
        // Children are inserted by index, so indexes 0 and 1 fix the order that the tests read
        // back.
        doc.addChild(0, paragraph);
        Text method = new Text();
        method.setReceiver(obj);
        method.setMethodName("getAttributeValue");
        // The flag picks the parameter kind: ExprLiteral holds the bare value V_Name and is used
        // by the JSON test, while ExprCode holds source text with its quotes and is used by the
        // XML test.
        method.getCallParameters().add(literal ? new ExprLiteral("V_Name") : new ExprCode("\"V_Name\""));
        // An ExprVoid typed String fills the second parameter; only its type is checked after
        // reading.
        method.getCallParameters().add(new ExprVoid("String"));
        method.getStyle().setBold(true);
        paragraph.addChild(0, method);
        // Two classes share the simple name Text: this one holds plain text, while the imported
        // one calls a method on a receiver, hence the full name.
        com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text text =
                new com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text();
        text.setText("Hello");
        text.getStyle().setItalic(true);
        paragraph.addChild(1, text);
        return doc;
    }

    private static String xml(List<Document> docs) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XmlWriter().write(docs, out);
        // The written bytes are decoded as UTF-8, the same charset the reader is fed.
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void xmlRoundTrip() throws Exception {
        String written = xml(List.of(document(false)));
        List<Document> read = new XmlReader().read(new ByteArrayInputStream(written.getBytes(StandardCharsets.UTF_8)));

        assertEquals(1, read.size());
        Document doc = read.get(0);
        assertEquals("Main", doc.getName());
        // The method text is the first child of the paragraph, which is the document's first
        // child.
        Text method = (Text) doc.getChildren().get(0).getChildren().get(0);
        assertEquals("obj", method.getReceiver().getName());
        // The code expression keeps its quotes exactly as written.
        assertEquals("\"V_Name\"", ((ExprCode) method.getCallParameters().get(0)).getExpression());
        assertEquals("String", ((ExprVoid) method.getCallParameters().get(1)).getType());
        assertTrue(method.getStyle().isBold());
        // Italic was never set on the method text, so it must stay false and not take the style of
        // its italic sibling.
        assertFalse(method.getStyle().isItalic());
        // Writing the read model again must give the same string, so no field is lost or
        // reordered.
        assertEquals(written, xml(read));
    }

    @Test
    void jsonRoundTrip() {
        // Only the paragraph is serialized, since the reader refuses a whole Document.
        Paragraph paragraph = (Paragraph) document(true).getChildren().get(0);
        String json = new JsonSerializer().serialize(paragraph);

        Paragraph read = (Paragraph) new JsonDeserializer().deserialize(json);
        Text method = (Text) read.getChildren().get(0);
        assertEquals("V_Name", ((ExprLiteral) method.getCallParameters().get(0)).getValue());
        assertEquals("String", ((ExprVoid) method.getCallParameters().get(1)).getType());
        // The receiver's type name survives even though the Document that declared the variable is
        // not serialized.
        assertEquals("PLMEntity", method.getReceiver().getTypeName());
        assertTrue(method.getStyle().isBold());
        com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text text =
                (com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text) read.getChildren().get(1);
        assertEquals("Hello", text.getText());
        assertTrue(text.getStyle().isItalic());
        // Reserializing the read paragraph gives the same compact JSON.
        assertEquals(json, new JsonSerializer().serialize(read));
        // the pretty form, blanks after each value, reads back the same
        String pretty = new JsonSerializer(true).serialize(paragraph);
        // The pretty form only adds blanks, so it reads back to the same model and reserializes to
        // the compact text.
        assertEquals(json, new JsonSerializer().serialize(new JsonDeserializer().deserialize(pretty)));
    }

    @Test
    void jsonReaderRules() {
        JsonDeserializer reader = new JsonDeserializer();
        // Empty input is refused with IllegalArgumentException rather than yielding null.
        assertThrows(IllegalArgumentException.class, () -> reader.deserialize(""));
        // an object without its model class cannot be built
        assertThrows(IllegalArgumentException.class, () -> reader.deserialize("{\"type\":\"paragraph\"}"));
        // a whole document is not read from JSON
        assertThrows(UnsupportedOperationException.class, () -> reader.deserialize("{\"RGN_CLASS\":\"Document\"}"));
    }

    @Test
    void anOlderFileKeepsPrintIfEmptyBeforeOtherParametersAndEachAttributeReference() throws Exception {
        // a file without dmVersion, whose printIfEmpty parameter comes before numbered
        String older = "<DocumentList><Document name1=\"Main\" lastDataId=\"1\">"
                + "<Structure condition=\"VPLMatt/PLMEntity/V_Name == VPLMatt/PLMEntity/V_description\" type=\"itemizedlist\">"
                + "<StructParameter name=\"printIfEmpty\" value=\"false\"/><StructParameter name=\"numbered\" value=\"true\"/>"
                + "</Structure></Document></DocumentList>";

        // The older file has no dmVersion and lists printIfEmpty before numbered; both parameters
        // must still be read.
        Document read = new XmlReader().read(new ByteArrayInputStream(older.getBytes(StandardCharsets.UTF_8))).get(0);
        com.lanvebex.catrgn.report.modeller.documentmodel.structure.List readList =
                (com.lanvebex.catrgn.report.modeller.documentmodel.structure.List) read.getChildren().get(0);
        assertTrue(readList.isNumbered());
        // printIfEmpty false is read as isIgnoredIfEmpty true.
        assertTrue(readList.isIgnoredIfEmpty());
        // The VPLMatt/PLMEntity/ prefix is stripped from every attribute reference, both before
        // and after the ==.
        assertEquals("V_Name == V_description", readList.getCondition());
    }

    @Test
    void aSectionTitleTakesAContextOfInlineData() {
        Context context = new Context();
        context.addChild(0, new com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text());
        // A Context holding only inline text is accepted, but once a Paragraph is added the same
        // Context is refused.
        assertTrue(new SectionTitle().acceptChild(context));
        context.addChild(1, new Paragraph());
        assertFalse(new SectionTitle().acceptChild(context));
    }
}
