package com.lanvebex.catrgn.report.adapter.msword;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.report.adapter.GeneratorFactory;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentModel;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Word output rules: heading styles, list numbering, row spans. */
class GeneratorDocXTest {

	@TempDir
	Path dir;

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
			return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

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
		assertTrue(body.matches("(?s).*Heading1.*One.*Heading2.*Two.*PlainText.*"), body);
	}

	/** An item's first paragraph: its list style and numbering. */
	static String item(String style, int level, int numId, String text) {
		return "<w:p><w:pPr><w:pStyle w:val=\"" + style + "\"/><w:numPr><w:ilvl w:val=\"" + level + "\"/><w:numId w:val=\"" + numId
			+ "\"/></w:numPr></w:pPr><w:r><w:t xml:space=\"preserve\">" + text + "</w:t></w:r></w:p>";
	}

	@Test
	void listItemsTakeListStylesAndTemplateNumbering() throws IOException {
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
		assertTrue(part("[Content_Types].xml").contains("wordprocessingml.footnotes+xml\" PartName=\"/word/footnotes.xml\""), part("[Content_Types].xml"));
		assertTrue(part("word/_rels/document.xml.rels").contains("Target=\"footnotes.xml\" Type=\"" + WordDocument.SCHEMAS_DOCUMENT_2006_RELATIONSHIPS
			+ "/footnotes\""), part("word/_rels/document.xml.rels"));
	}

	@Test
	void rowSpansBecomeVerticalMerges() throws IOException {
		final String body = body("<article><table><tgroup cols=\"3\"><tbody>"
			+ "<row><entry rowspan=\"2\">a</entry><entry>b</entry><entry>c</entry></row>"
			+ "<row><entry>d</entry><entry>e</entry></row></tbody></tgroup></table></article>");
		assertEquals(1, count(body, "<w:vMerge w:val=\"restart\"/>"), body);
		assertEquals(1, count(body, "<w:vMerge/>"), body);
		assertEquals(6, count(body, "<w:tc>"), body);
	}
}
