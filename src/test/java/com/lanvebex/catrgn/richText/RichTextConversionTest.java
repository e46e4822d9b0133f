/*
 * Converts RTF, HTML and XLSX rich text into a DocBook document model and checks the resulting
 * elements, text and colours. Each conversion goes through model, which lets a RichText visit a
 * DocBookModelGeneratorImpl that fills an empty document. elements and text then flatten that
 * document so the tests can check tag sequences and joined text. Lower-level checks cover RTF
 * lexer tokens, style indexes, font charsets in extracts, and colour parsing by name, hex and CSS
 * rgb().
 */
package com.lanvebex.catrgn.richText;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.report.adapter.Colors;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.Emphasis;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Enums;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentModel;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.Node;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl.DocBookModelGeneratorImpl;
import com.lanvebex.catrgn.richText.html.TextHTML;
import com.lanvebex.catrgn.richText.html.css.CssColors;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfDocument;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfStyle;
import com.lanvebex.catrgn.richText.rtf.lexer.RtfLexer;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfByte;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfControlWord;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfText;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfToken;
import com.lanvebex.catrgn.richText.rtf.types.TextRTF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/** RTF and HTML rich text to DocBook, and the colours they carry. */
class RichTextConversionTest {

	/**
	 * The generator writes into doc as the text is visited; close ends the generation, and the
	 * document is returned only after that.
	 */
	static DocumentNode model(RichText text) throws IOException {
		final DocumentNode doc = DocumentModel.createDocument();
		final DocBookModelGeneratorImpl gen = new DocBookModelGeneratorImpl(doc);
		text.accept(gen);
		gen.close();
		return doc;
	}

	/**
	 * Collects element nodes in the order allChildren yields them, so a tag list reflects document
	 * order.
	 */
	static List<Element> elements(Node doc) {
		final List<Element> list = new ArrayList<>();
		for (Node n : doc.allChildren())
			if (n.elementNode() != null)
				list.add(n.elementNode().getElement());
		return list;
	}

	/**
	 * Text nodes are joined with no separator: list items x and y read as "xy", and the cells of a
	 * table read as "abcd".
	 */
	static String text(Node doc) {
		final StringBuilder sb = new StringBuilder();
		for (Node n : doc.allChildren())
			if (n.textNode() != null)
				sb.append(n.textNode().getText());
		return sb.toString();
	}

	@Test
	void rtfLexerTokens() throws Exception {
		// Expected tokens are the open brace, \fi-360, "a", the hex byte, ";", the escaped brace
		// and the close brace, seven in all; the space after -360 ends the control word, and the
		// trailing CR LF gives no token.
		final RtfLexer lexer = new RtfLexer(new ByteArrayInputStream("{\\fi-360 a\\'e9;\\{}\r\n".getBytes(StandardCharsets.US_ASCII)));
		final List<RtfToken> tokens = new ArrayList<>();
		while (!lexer.isEof())
			tokens.add(lexer.lex());
		assertEquals(7, tokens.size(), tokens.toString());
		assertEquals(-360, ((RtfControlWord) tokens.get(1)).getNumber());
		assertEquals("a", ((RtfText) tokens.get(2)).getText());
		assertEquals(0xe9, ((RtfByte) tokens.get(3)).getValue());
		assertEquals(";", ((RtfText) tokens.get(4)).getText());
		// An escaped brace is lexed as text, not as a group delimiter.
		assertEquals("{", ((RtfText) tokens.get(5)).getText());
	}

	@Test
	void rtfToDocBook() throws IOException {
		// The colour table's first entry is empty, so \cf1 names the second entry, red 255, green
		// 0, blue 0, which is checked as #ff0000.
		final String rtf = "{\\rtf1\\ansi{\\fonttbl{\\f0\\fswiss Arial;}}{\\colortbl;\\red255\\green0\\blue0;}"
			+ "\\pard\\f0 Hello {\\b bold} {\\cf1 red} caf\\'e9\\par\\pard Second\\par}";
		final DocumentNode doc = model(new TextRTF(rtf.getBytes(StandardCharsets.US_ASCII)));
		final String text = text(doc);
		assertTrue(text.contains("Hello bold red caf\u00e9") && text.contains("Second"), text);
		boolean bold = false, red = false;
		for (Element e : elements(doc)) {
			// \b must give an Emphasis whose role is strong.
			if (e instanceof Emphasis && ((Emphasis) e).Role_2 == Enums.Role.strong)
				bold = true;
			if (e instanceof Emphasis && "#ff0000".equalsIgnoreCase(((Emphasis) e).Color))
				red = true;
		}
		assertTrue(bold && red, elements(doc).toString());
	}

	@Test
	void rtfBulletedListToDocBook() throws IOException {
		// \ls1 links to \listid7 through the override table, so the paragraphs marked \ls1 become
		// list items of an itemizedlist while Intro stays outside the list.
		final String rtf = "{\\rtf1\\ansi{\\fonttbl{\\f0 Arial;}{\\f1 Symbol;}}"
			+ "{\\*\\listtable{\\list\\listtemplateid1{\\listlevel\\levelnfc23\\levelstartat1{\\leveltext\\'01\\'b7;}{\\levelnumbers;}\\f1\\fi-360\\li720}\\listid7}}"
			+ "{\\*\\listoverridetable{\\listoverride\\listid7\\listoverridecount0\\ls1}}"
			+ "\\pard\\f0 Intro\\par{\\listtext\\f1 \\'b7\\tab}\\pard\\ls1\\ilvl0\\fi-360\\li720 One\\par{\\listtext\\f1 \\'b7\\tab}\\ls1 Two\\par}";
		final DocumentNode doc = model(new TextRTF(rtf.getBytes(StandardCharsets.US_ASCII)));
		final List<String> tags = new ArrayList<>();
		for (Element e : elements(doc))
			tags.add(e.tagName());
		assertTrue(text(doc).contains("Intro") && text(doc).contains("One") && text(doc).contains("Two"), text(doc));
		assertTrue(tags.contains("itemizedlist") && tags.contains("listitem"), tags.toString());
	}

	/** The style sheet's first entry, written without \s, is the Normal style 0. */
	@Test
	void rtfStyleWithoutIndexIsStyleZero() throws Exception {
		// The style sheet's single entry has no \s, yet it must be stored under index 0.
		final String rtf = "{\\rtf1\\ansi{\\stylesheet{\\f0 Normal;}}\\pard\\s0 Text\\par}";
		final RtfDocument doc = new TextRTF(rtf.getBytes(StandardCharsets.US_ASCII)).parse();
		assertEquals(0, ((RtfStyle) doc.getStyleSheet().getIndexedElement(0)).getIndex());
	}

	/** An extract, built on a copy of the document, keeps the Cyrillic charset of its font. */
	@Test
	void rtfCyrillicFontKeepsCharsetInExtract() throws Exception {
		// The font declares \fcharset204, which the test expects to become cp1251.
		final String rtf = "{\\rtf1\\ansi{\\fonttbl{\\f0\\fcharset204 Arial;}}\\pard\\f0 \\'cf\\'f0\\'e8\\par}";
		final RtfDocument doc = new TextRTF(rtf.getBytes(StandardCharsets.US_ASCII)).parse();
		// The extract works on a copy of the document, so its font 0 must still carry the charset.
		assertEquals("cp1251", doc.extract("\u041f\u0440\u0438").findFont(0).getCharsetName());
	}

	@Test
	void htmlToDocBook() throws IOException {
		// The paragraph, ordered list, span colour and table with a colspan are checked in the
		// single loop below.
		final DocumentNode doc = model(new TextHTML("<p>A <b>B</b> <span style='color:#00ff00'>G</span></p><ol><li>x</li><li>y</li></ol>"
			+ "<table><tr><td colspan='2'>c</td></tr><tr><td>d</td><td>e</td></tr></table>"));
		final List<String> tags = new ArrayList<>();
		boolean green = false;
		for (Element e : elements(doc)) {
			tags.add(e.tagName());
			if (e instanceof Entry && ((Entry) e).colspan == 2)
				tags.add("colspan2");
			// Colors.parseString turns the colour string back into 0xRRGGBB for comparison.
			if (e instanceof Emphasis && ((Emphasis) e).Color != null && Colors.parseString(((Emphasis) e).Color) == 0x00FF00)
				green = true;
		}
		assertTrue(tags.contains("para") && tags.contains("orderedlist") && tags.contains("colspan2") && tags.contains("tgroup"), tags.toString());
		assertTrue(green, elements(doc).toString());
		assertTrue(text(doc).contains("A B G") && text(doc).contains("xy"), text(doc));
	}

	/** A cell beside a column still covered by a rowspan goes in a new column at the end of the row. */
	@Test
	void htmlRowspanOnTheLastColumn() throws IOException {
		// In the second row, c takes column 1 and column 2 is still covered by b, so d opens a
		// third column: four entries in all.
		final DocumentNode doc = model(new TextHTML("<table><tr><td>a</td><td rowspan='2'>b</td></tr><tr><td>c</td><td>d</td></tr></table>"));
		int entries = 0;
		for (Element e : elements(doc))
			if (e instanceof Entry)
				entries++;
		assertEquals(4, entries, elements(doc).toString());
		assertEquals("abcd", text(doc));
	}

	/** The footnotes section's text goes into the footnote that refers to it, and headings go on after it. */
	@Test
	void htmlFootnotesBetweenHeadings() throws IOException {
		final DocumentNode doc = model(new TextHTML("<h1>Title</h1><p>Text<sup data-footnote-id='f1'><a href='#footnote-1'>[1]</a></sup></p>"
			+ "<section class='footnotes'><header><h2>Footnotes</h2></header><ol><li data-footnote-id='f1'><sup>^</sup><cite>Note</cite></li></ol></section>"
			+ "<h1>After</h1><p>end</p>"));
		final List<String> tags = new ArrayList<>();
		for (Element e : elements(doc))
			tags.add(e.tagName());
		assertTrue(tags.contains("footnote"), tags.toString());
		// The "Footnotes" heading text does not appear; Note moves into the footnote at its
		// reference, before "After".
		assertEquals("TitleTextNoteAfterend", text(doc));
	}

	/** The shipped workbook template with its shared strings and first sheet replaced. */
	static byte[] workbook(Map<String, String> parts) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Every entry of the template is copied into a new zip; entries named in parts get the
		// given text as UTF-8 bytes, and all others keep their bytes.
		try (InputStream tmpl = RichText.class.getResourceAsStream("/com/lanvebex/catrgn/report/adapter/msexcel/template.xlsx");
				ZipInputStream in = new ZipInputStream(tmpl); ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				out.putNextEntry(new ZipEntry(e.getName()));
				out.write(parts.containsKey(e.getName()) ? parts.get(e.getName()).getBytes(StandardCharsets.UTF_8) : in.readAllBytes());
			}
		}
		return bytes.toByteArray();
	}

	@Test
	void xlsxToDocBook() throws IOException {
		final String ns = "xmlns='http://schemas.openxmlformats.org/spreadsheetml/2006/main'";
		// Shared string 0 has two runs, the first bold; string 1 is not used by Sheet1 and shows
		// up in the expected text after the Styles title.
		final byte[] xlsx = workbook(Map.of(
			"xl/sharedStrings.xml", "<sst " + ns + "><si><r><rPr><b/></rPr><t>Rich</t></r><r><t xml:space='preserve'> runs</t></r></si><si><t>picture</t></si></sst>",
			"xl/worksheets/sheet1.xml", "<worksheet " + ns + "><sheetData><row r='1'><c r='A1' t='s'><v>0</v></c>"
				+ "<c r='C1' t='inlineStr'><is><t>inline</t></is></c></row><row r='3'><c r='B3'><v>42</v></c></row></sheetData></worksheet>"));
		// The workbook bytes go through the same RichText factory path as any other XLSX input.
		final DocumentNode doc = model(RichText.Factory.create(RichText.Type.XLSX, xlsx));
		final List<String> tags = new ArrayList<>();
		for (Element e : elements(doc))
			tags.add(e.tagName());
		// one section per sheet; the first row is the head, gaps in columns and rows become empty entries and rows;
		// a sheet of one row (the template's Styles sheet) has no head
		assertEquals(List.of("section", "title", "table", "tgroup", "thead", "row", "entry", "entry", "entry",
			"tbody", "row", "row", "entry", "entry", "section", "title", "table", "tgroup", "tbody", "row", "entry"), tags);
		// Traced: Sheet1's A1 gives "Rich runs", empty B1 and inline C1; the missing row 2 is an
		// empty row; row 3 has empty A3 then 42; the Styles sheet comes last.
		assertEquals("Sheet1Rich runsinline42Stylespicture", text(doc));
	}

	@Test
	void colourNames() {
		// Colour names are matched without regard to case.
		assertEquals(0xFF0000, Colors.parseString("Red"));
		assertEquals(0x663399, Colors.parseString("rebeccapurple"));
		assertEquals(0x0080FF, Colors.parseString("#0080ff"));
		// Half of 255 is 127.5, which comes out as 0x7F; the mask keeps only the 24 colour bits.
		assertEquals(0x007FFF, CssColors.parseColor("rgb(0, 50%, 255)", new float[1]).rgb() & 0xFFFFFF);
		// A colour that has a CSS name is given back by its name rather than as hex.
		assertEquals("navy", CssColors.parseColor("navy", new float[1]).nameOrHex());
	}
}
