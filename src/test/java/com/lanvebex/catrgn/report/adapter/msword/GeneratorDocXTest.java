/*
 * Each test turns a DocBook string into a Word file through GeneratorDocX and the template.docx
 * packaged beside it, then reads parts of the resulting zip back as text. body generates out.docx
 * and returns word/document.xml, and part reads any other entry of that same file, so part is only
 * meaningful after body has run in the same test. Most checks are substring or regex matches on
 * the raw XML, so they depend on the exact attribute order and element forms the generator writes;
 * the xref layer test parses document.xml with a namespace-aware DOM instead.
 */
package com.lanvebex.catrgn.report.adapter.msword;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.report.adapter.GeneratorFactory;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentModel;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Word output rules: heading styles, list numbering, row spans, xref layers. */
class GeneratorDocXTest {

	@TempDir
	Path dir;

	/**
	 * Files.copy without a replace option fails when t.docx already exists, so body can run only
	 * once per test; each test gets a fresh temporary directory.
	 */
	String body(String docbook) throws IOException {
		final File template = dir.resolve("t.docx").toFile();
		try (InputStream in = GeneratorDocX.class.getResourceAsStream("template.docx")) {
			Files.copy(in, template.toPath());
		}
		final File out = dir.resolve("out.docx").toFile();
		final DocumentNode doc = DocumentModel.loadXml(new ByteArrayInputStream(docbook.getBytes(StandardCharsets.UTF_8)));
		final GeneratorDocX gen = new GeneratorDocX(out.getPath(), template.getPath(), Collections.emptyMap());
		doc.accept(GeneratorFactory.getSimpleDocBookImpl(gen));
		gen.close();
		return part("word/document.xml");
	}

	String part(String name) throws IOException {
		try (ZipFile zip = new ZipFile(dir.resolve("out.docx").toFile())) {
			// ZipFile.getEntry returns null for an absent part and getInputStream then throws, so
			// asking for a part the generator did not write fails with an exception rather than an
			// assertion message.
			return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Counts non-overlapping literal occurrences, because Pattern.quote turns off regex syntax in
	 * part: count("aaa", "aa") is 1, and a "." in part matches only a dot.
	 */
	static int count(String s, String part) {
		int n = 0;
		for (Matcher m = Pattern.compile(Pattern.quote(part)).matcher(s); m.find();)
			n++;
		return n;
	}

	@Test
	void sectionTitlesTakeHeadingStylesByDepth() throws IOException {
		final String body = body("<article><section><title>One</title><section><title>Two</title>"
			+ "<para style=\"Plain Text\">p</para></section></section></article>");
		// The (?s) flag lets . cross line breaks, and the order of the groups checks that the
		// outer title comes before the inner one; the para's style "Plain Text" is expected as the
		// style id PlainText, without its space.
		assertTrue(body.matches("(?s).*Heading1.*One.*Heading2.*Two.*PlainText.*"), body);
	}

	/** An item's first paragraph: its list style and numbering. */
	static String item(String style, int level, int numId, String text) {
		// The expected XML is exact: pStyle, then numPr with ilvl before numId, then one run with
		// preserved spaces; item("ListNumber", 0, 2, "b") is the first paragraph of the first
		// ordered list.
		return "<w:p><w:pPr><w:pStyle w:val=\"" + style + "\"/><w:numPr><w:ilvl w:val=\"" + level + "\"/><w:numId w:val=\"" + numId
			+ "\"/></w:numPr></w:pPr><w:r><w:t xml:space=\"preserve\">" + text + "</w:t></w:r></w:p>";
	}

	@Test
	void listItemsTakeListStylesAndTemplateNumbering() throws IOException {
		// The input holds an ordered list (b with a second paragraph b2 and a nested bullet list
		// c, then d), a bullet list a, and a second ordered list e, f; the nesting gives c level 1
		// and style ListBullet2, and the second ordered list gets numId 3 where the first had 2.
		final String body = body("<article><orderedlist><listitem><para>b</para><para>b2</para><itemizedlist><listitem><para>c</para>"
			+ "</listitem></itemizedlist></listitem><listitem><para>d</para></listitem></orderedlist><itemizedlist><listitem><para>a</para>"
			+ "</listitem></itemizedlist><orderedlist><listitem><para>e</para></listitem><listitem><para>f</para></listitem></orderedlist></article>");
		// the template numbers ListNumber by w:num 2 and ListBullet (levels 0 and 1) by w:num 1; an item's later paragraph is not numbered
		assertTrue(body.contains(item("ListNumber", 0, 2, "b")
			+ "<w:p><w:pPr><w:pStyle w:val=\"ListParagraph\"/></w:pPr><w:r><w:t xml:space=\"preserve\">b2</w:t></w:r></w:p>"
			+ item("ListBullet2", 1, 1, "c") + item("ListNumber", 0, 2, "d") + item("ListBullet", 0, 1, "a") + item("ListNumber", 0, 3, "e")
			+ item("ListNumber", 0, 3, "f")), body);
		// the second numbered list restarts through a new w:num
		final String numbering = part("word/numbering.xml");
		assertTrue(numbering.contains("<w:num w:numId=\"3\"><w:abstractNumId w:val=\"1\"/><w:lvlOverride w:ilvl=\"0\"><w:startOverride w:val=\"1\"/>"
			+ "</w:lvlOverride></w:num>"), numbering);
	}

	@Test
	void footnotesAreAPartOfTheirOwn() throws IOException {
		final String body = body("<article><itemizedlist><listitem><para>text<footnote><para>the note</para></footnote> after</para></listitem>"
			+ "</itemizedlist></article>");
		assertTrue(body.matches("(?s).*text.*<w:footnoteReference w:id=\"1\"/>.*after.*"), body);
		// the note is not an item of the list around its reference
		final String notes = part("word/footnotes.xml");
		assertTrue(notes.matches("(?s)<\\?xml.*xmlns:r=.*<w:footnote w:id=\"1\">.*the note.*") && !notes.contains("w:numPr"), notes);
		// A new part needs both a content type override for its name and a relationship from
		// document.xml; these two checks cover each in turn.
		assertTrue(part("[Content_Types].xml").contains("wordprocessingml.footnotes+xml\" PartName=\"/word/footnotes.xml\""), part("[Content_Types].xml"));
		assertTrue(part("word/_rels/document.xml.rels").contains("Target=\"footnotes.xml\" Type=\"" + WordDocument.SCHEMAS_DOCUMENT_2006_RELATIONSHIPS
			+ "/footnotes\""), part("word/_rels/document.xml.rels"));
	}

	@Test
	void aFootnoteShowsItsNumberBeforeItsText() throws IOException {
		body("<article><para>text<footnote><para>the note</para></footnote></para></article>");
		final String notes = part("word/footnotes.xml");
		assertTrue(notes.matches("(?s).*<w:footnote w:id=\"1\"><w:p>.*<w:footnoteRef/>.*the note.*"), notes);
	}

	@Test
	void spansBecomeGridSpansAndVerticalMerges() throws IOException {
		// The grid has 3 columns: row 1 is a (down 2), b, c; row 2 is a's continuation, then d
		// across 2; row 3 is e across 2 and down 2, then f; row 4 is e's continuation across 2,
		// then g.
		final String body = body("<article><table><tgroup cols=\"3\"><colspec colwidth=\"72pt\"/><tbody>"
			+ "<row><entry rowspan=\"2\">a</entry><entry>b</entry><entry>c</entry></row>"
			+ "<row><entry colspan=\"2\">d</entry></row>"
			+ "<row><entry colspan=\"2\" rowspan=\"2\">e</entry><entry>f</entry></row>"
			+ "<row><entry>g</entry></row></tbody></tgroup></table></article>");
		// Traced from the rows: restart on a and e gives 2, the continuations under a and e give
		// 2, gridSpan 2 on d, e and e's continuation gives 3, and 3 + 2 + 2 + 2 cells give 9.
		assertEquals(2, count(body, "<w:vMerge w:val=\"restart\"/>"), body);
		assertEquals(2, count(body, "<w:vMerge/>"), body);
		assertEquals(3, count(body, "<w:gridSpan w:val=\"2\"/>"), body);
		// Continuation cells are written as empty paragraphs, as the regex below expects; the
		// colspec's 72pt at 20 twips per point gives the gridCol width 1440.
		assertEquals(9, count(body, "<w:tc>"), body);
		// the continuations: a's before d, e's as wide as e before g
		assertTrue(body.matches("(?s).*<w:vMerge/></w:tcPr><w:p/></w:tc><w:tc>.*d.*e.*<w:gridSpan w:val=\"2\"/><w:vMerge/></w:tcPr><w:p/></w:tc><w:tc>.*g.*"), body);
		// the colspec's width (72pt) for the first column
		assertTrue(body.contains("<w:gridCol w:w=\"1440\"/>"), body);
	}

	@Test
	void xrefLayerIsADrawingGroupWithItsLinkAnchorAndText() throws Exception {
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		// 40 x 20: its base64 ends with padding
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		body("<article><para><inlinemediaobject><imageobject><imagedata format=\"png\">" + Base64.getEncoder().encodeToString(png.toByteArray())
			+ "</imagedata><xreflayer viewBox=\"0 0 40 20\"><anchor id=\"fig\" rectangle=\"0 0 10 10\"/>"
			+ "<hyperlink url=\"https://example.com/x\" shape=\"Rectangle\" points=\"10 0 10 10\"/>"
			+ "<textarea rectangle=\"20 10 20 10\">area text</textarea></xreflayer></imageobject></inlinemediaobject></para></article>");
		// Namespace awareness is required, as getElementsByTagNameNS finds nothing in a document
		// parsed without it.
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		final Element group = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(part("word/document.xml").getBytes(StandardCharsets.UTF_8)))
			.getElementsByTagNameNS(WordDocument.SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_GROUP, "wgp").item(0);
		assertEquals(1, group.getElementsByTagNameNS(WordDocument.SCHEMAS_DRAWING_ML_2006_PICTURE, "pic").getLength());
		// The click target is not the URL itself but a relationship id in r:id, which is then
		// looked up in document.xml.rels.
		final String rId = ((Element) group.getElementsByTagNameNS(WordDocument.SCHEMAS_DRAWING_ML, "hlinkClick").item(0))
			.getAttributeNS(WordDocument.SCHEMAS_DOCUMENT_2006_RELATIONSHIPS, "id");
		assertTrue(part("word/_rels/document.xml.rels").contains("Id=\"" + rId + "\" Target=\"https://example.com/x\""), rId);
		// the anchor's bookmark in its text box's one paragraph, the area's text in its text box
		final NodeList boxes = group.getElementsByTagNameNS(WordDocument.SCHEMAS_WORDPROCESSINGML_2006_MAIN, "txbxContent");
		// The anchor's text box comes first and has a single child, its paragraph, whose first
		// child must be the bookmark carrying the anchor id as w:name.
		assertEquals(1, boxes.item(0).getChildNodes().getLength());
		assertEquals("fig", ((Element) boxes.item(0).getFirstChild().getFirstChild()).getAttributeNS(WordDocument.SCHEMAS_WORDPROCESSINGML_2006_MAIN, "name"));
		// The second text box holds the text area's content.
		assertEquals("area text", boxes.item(1).getTextContent());
	}
}
