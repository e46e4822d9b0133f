/*
 * Writes one small DocBook document through every output format and checks each result in that
 * format's own terms. The document is built once and holds a section, a styled paragraph with
 * emphasis, a two-item list, a table with a header and a two-column cell, and an inline PNG that
 * carries an xref layer with an anchor, a hyperlink and a text area. For each test the XML is
 * parsed into a fresh model, and GeneratorFactory.makeGenerator picks a generator from the
 * template path's extension. The model is visited into that generator and closed before the output
 * is read. The docx, xlsx, html and rtf templates are copied from classpath resources into the
 * temporary directory. The xml, pdf and csv tests name template paths where no file is written.
 * Word and Excel output is checked as zip parts, PDF as raw bytes plus inflated streams, and the
 * other formats as plain text.
 */
package com.lanvebex.catrgn.report.adapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Hyperlink;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Shape;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.XrefLayer;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentModel;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentNode;
import com.lanvebex.catrgn.report.adapter.text.BasicTextGenerator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each output format writes the same small DocBook document. */
class GeneratorFormatsTest {

	@TempDir
	static Path dir;

	static String docbook;

	@BeforeAll
	static void model() throws IOException {
		// The 8 x 4 size matches the xref layer's viewBox "0 0 8 4". The declared 120pt x 60pt
		// keeps the same 2:1 ratio.
		final BufferedImage img = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		// The meta element's value "Quarterly" becomes the template property "title" that the docx
		// and xlsx tests look for. The PNG bytes are inlined as Base64 text inside imagedata.
		docbook = "<article><articleinfo><meta type=\"TemplateProperty\" name=\"title\">Quarterly</meta></articleinfo>"
			+ "<section><title>Intro</title>"
			+ "<para style=\"Body Text\">Hello <emphasis Role=\"strong\">bold</emphasis> world</para>"
			+ "<itemizedlist><listitem><para>first item</para></listitem><listitem><para>second item</para></listitem></itemizedlist>"
			+ "<table><title>Parts</title><tgroup cols=\"2\"><colspec/><colspec/><thead><row><entry>Name</entry><entry>Qty</entry></row></thead>"
			+ "<tbody><row><entry>bolt</entry><entry>12</entry></row><row><entry colspan=\"2\">total cell</entry></row></tbody></tgroup></table>"
			+ "<para><inlinemediaobject><imageobject><imagedata format=\"png\" width=\"120pt\" height=\"60pt\">"
			+ Base64.getEncoder().encodeToString(png.toByteArray()) + "</imagedata>"
			+ "<xreflayer viewBox=\"0 0 8 4\"><anchor id=\"spot\" rectangle=\"0 0 4 2\"/>"
			+ "<hyperlink url=\"http://example.com/part\" shape=\"Rectangle\" points=\"4 0 4 2\"/>"
			+ "<textarea rectangle=\"0 2 8 2\">Area text</textarea></xreflayer></imageobject></inlinemediaobject></para>"
			+ "</section></article>";
	}

	static DocumentNode load() throws IOException {
		// Each call parses the string again, so no test sees a model another test has visited.
		return DocumentModel.loadXml(new ByteArrayInputStream(docbook.getBytes(StandardCharsets.UTF_8)));
	}

	static String template(String resource, String name) throws IOException {
		final File f = dir.resolve(name).toFile();
		// The resource name has no leading slash, so it resolves relative to this class's package.
		try (InputStream in = GeneratorFormatsTest.class.getResourceAsStream(resource)) {
			// REPLACE_EXISTING lets the copy overwrite a file already in the shared directory.
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f.getPath();
	}

	/** Runs the model through the generator chosen by the template's extension. */
	static File generate(String outName, String templatePath) throws IOException {
		final File out = dir.resolve(outName).toFile();
		final DocumentNode doc = load();
		// The properties are copied into a mutable map and handed to the generator, which uses
		// them in place of the template's properties.
		final Map<String, String> props = new HashMap<>(doc.templateProperties());
		final SimpleDocBookInterface gen = GeneratorFactory.makeGenerator(out.getPath(), templatePath, props);
		doc.accept(gen);
		// The output file is read only after close, which ends the generator's output.
		gen.close();
		return out;
	}

	static String text(File f) throws IOException {
		// ISO-8859-1 maps every byte to one character, so any output decodes without error.
		return Files.readString(f.toPath(), StandardCharsets.ISO_8859_1);
	}

	static String zipEntry(File f, String entry) throws IOException {
		try (ZipFile zip = new ZipFile(f)) {
			// The entry name doubles as the failure message when the part is missing.
			assertNotNull(zip.getEntry(entry), entry);
			return new String(zip.getInputStream(zip.getEntry(entry)).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void xmlRoundTrips() throws IOException {
		final File out = generate("out.xml", dir.resolve("t.xml").toString());
		final String xml = text(out);
		assertTrue(xml.contains("<title>Intro</title>"), xml);
		// The writer puts attributes in single quotes, although the input used double quotes.
		assertTrue(xml.contains("<emphasis Role='strong'>bold</emphasis>"), xml);
		assertTrue(xml.contains("colspan='2'"), xml);
		// read back by the project's own reader: same text, same properties
		final DocumentNode back = DocumentModel.loadXml(out);
		assertEquals("Quarterly", back.templateProperties().get("title"));
		final StringBuilder sb = new StringBuilder();
		// A one-element array lets the anonymous generator store the image object, since a local
		// variable it captures cannot be reassigned.
		final ImageObject[] image = { null };
		back.accept(GeneratorFactory.getSimpleDocBookImpl(new BasicTextGenerator(sb) {
			@Override
			public void putImageObject(ImageObject object) {
				image[0] = object;
			}
		}));
		// The paragraph's pieces "Hello ", "bold" and " world" join into one run of text.
		assertTrue(sb.toString().contains("Hello bold world"), sb.toString());
		// and the same xref layer on the image
		final XrefLayer layer = image[0].xrefLayer;
		assertEquals("spot", layer.anchors.get(0).id);
		assertArrayEquals(new float[] { 0, 0, 4, 2 }, layer.anchors.get(0).rectangle);
		final Hyperlink link = layer.hyperlinks.get(0);
		assertEquals("http://example.com/part", link.url);
		assertEquals(Shape.Rectangle, link.shape);
		assertArrayEquals(new float[] { 4, 0, 4, 2 }, link.points);
		final StringBuilder area = new StringBuilder();
		// The text area's content is its own node tree, so a second text generator renders it.
		layer.textAreas.get(0).xrefText.accept(GeneratorFactory.getSimpleDocBookImpl(new BasicTextGenerator(area)));
		assertEquals("Area text", area.toString().trim());
	}

	@Test
	void docxIsWordPackageWithContent() throws IOException {
		final File out = generate("out.docx", template("msword/template.docx", "t.docx"));
		final String body = zipEntry(out, "word/document.xml");
		assertTrue(body.contains("Intro") && body.contains("Hello ") && body.contains("second item"), body);
		// The entry with colspan 2 appears as w:gridSpan, and the image appears as w:drawing.
		assertTrue(body.contains("<w:tbl>") && body.contains("w:gridSpan"), body);
		assertTrue(body.contains("<w:drawing>"), body);
		// the template's property and markers are replaced
		assertTrue(body.contains("Quarterly") && !body.contains("%endheader"), body);
		// The image becomes a media part that the document's relationships point to.
		assertTrue(zipEntry(out, "word/_rels/document.xml.rels").contains("media/image"));
	}

	@Test
	void xlsxIsSpreadsheetPackageWithContent() throws IOException {
		final File out = generate("out.xlsx", template("msexcel/template.xlsx", "t.xlsx"));
		final String sheet = zipEntry(out, "xl/worksheets/sheet1.xml");
		final String strings = zipEntry(out, "xl/sharedStrings.xml");
		// The list items appear with an "o " prefix in the shared strings.
		assertTrue(strings.contains("Hello bold world") && strings.contains("o second item") && strings.contains("bolt"), strings);
		// the template's property is replaced, the quantity is a number, the spanned entry a merge
		assertTrue(strings.contains("Quarterly") && !strings.contains("$title"), strings);
		// The quantity "12" is stored as a cell value, not a shared string. The cell spanning two
		// columns becomes a merge starting in column A.
		assertTrue(sheet.contains("<v>12</v>") && sheet.contains("<mergeCell ref=\"A"), sheet);
		// The image is reached through the sheet's drawing, whose relationships point to
		// media/image1.png.
		assertTrue(sheet.contains("<drawing ") && zipEntry(out, "xl/drawings/_rels/drawing1.xml.rels").contains("media/image1.png"), sheet);
	}

	@Test
	void pdfIsRendered() throws IOException {
		final File out = generate("out.pdf", dir.resolve("t.pdf").toString());
		final byte[] pdf = Files.readAllBytes(out.toPath());
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
		// the image's layer: its link annotation and, in a (deflated) content stream, its text area's text
		final StringBuilder all = new StringBuilder(new String(pdf, StandardCharsets.ISO_8859_1));
		// The matcher runs on a snapshot taken before any append, so inflated text is never
		// scanned for further streams.
		for (Matcher m = Pattern.compile("stream\r?\n").matcher(all.toString()); m.find();) {
			// Inflation starts right after each stream keyword and stops where the deflate data
			// ends, so the trailing bytes of the file are not read.
			try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(pdf, m.end(), pdf.length - m.end()))) {
				all.append(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
			} catch (IOException e) {
				// not a deflated stream
			}
		}
		// indexOf must be above 0 because offset 0 holds "%PDF".
		assertTrue(all.indexOf("/URI (http://example.com/part)") > 0, "link");
		assertTrue(all.indexOf("(Area text)") > 0, "text area");
	}

	@Test
	void htmlHoldsTable() throws IOException {
		final String html = text(generate("out.html", template("html/template.html", "t.html")));
		assertTrue(html.contains("<table") && html.contains("bolt") && html.contains("Hello"), html);
		assertTrue(html.contains("<li") && html.contains("first item"), html);
		// The template's %endheader marker must not reach the output.
		assertFalse(html.contains("%endheader"), html);
	}

	@Test
	void rtfHoldsText() throws IOException {
		final String rtf = text(generate("out.rtf", template("rtf/template.rtf", "t.rtf")));
		assertTrue(rtf.startsWith("{\\rtf1"), rtf);
		// \trowd starts an RTF table row, so the table was written as a table, not as loose text.
		assertTrue(rtf.contains("Hello") && rtf.contains("bolt") && rtf.contains("\\trowd"), rtf);
	}

	@Test
	void csvHoldsTableRows() throws IOException {
		final String csv = text(generate("out.csv", dir.resolve("t.csv").toString()));
		assertTrue(csv.contains("bolt") && csv.contains("12"), csv);
	}

	@Test
	void csvDoublesAQuoteInACell() throws IOException {
		final File out = dir.resolve("quote.csv").toFile();
		// No file is written at q.csv.
		final SimpleDocBookInterface gen = GeneratorFactory.makeGenerator(out.getPath(), dir.resolve("q.csv").toString(), new HashMap<>());
		DocumentModel.loadXml(new ByteArrayInputStream(("<article><table><tgroup cols=\"2\"><tbody><row><entry>pipe 2\"</entry><entry>3</entry></row>"
			+ "</tbody></tgroup></table></article>").getBytes(StandardCharsets.UTF_8))).accept(gen);
		gen.close();
		// Every cell is quoted and separated by a comma. The quote inside `pipe 2"` is doubled,
		// and the row ends with LF.
		assertTrue(text(out).contains("\"pipe 2\"\"\",\"3\"\n"), text(out));
	}

	@Test
	void articleinfoMayHoldATitleBesideItsMeta() throws IOException {
		// The articleinfo holds both a title and a meta element with the same name.
		final DocumentNode doc = DocumentModel.loadXml(new ByteArrayInputStream(("<article><articleinfo><title>Quarterly</title>"
			+ "<meta type=\"TemplateProperty\" name=\"title\">Q3</meta></articleinfo><para>body text</para></article>").getBytes(StandardCharsets.UTF_8)));
		// Only the meta element sets the property, so the value is "Q3" and not the title text.
		assertEquals("Q3", doc.templateProperties().get("title"));
		final StringBuilder sb = new StringBuilder();
		doc.accept(GeneratorFactory.getSimpleDocBookImpl(new BasicTextGenerator(sb)));
		// Neither articleinfo's meta value nor its title is written into the body text.
		assertTrue(sb.toString().contains("body text") && !sb.toString().contains("Q3"), sb.toString());
	}

	@Test
	void textHoldsText() throws IOException {
		final StringBuilder sb = new StringBuilder();
		// The text generator needs no template, so the parsed model is visited straight into it.
		load().accept(GeneratorFactory.getSimpleDocBookImpl(new BasicTextGenerator(sb)));
		assertTrue(sb.toString().contains("Intro") && sb.toString().contains("second item"), sb.toString());
	}
}
