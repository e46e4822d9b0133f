/*
 * Turns DocBook events into a CSV file. Three flags decide where separators, quotes and newlines
 * go: firstEntry, firstParagraph and inEntry. Text passed to append goes through template
 * substitution and, inside a cell, quote doubling. The constructor opens the file and wraps this
 * generator in SimpleStackedGenFootnoteFilter as stackedGen. The flags rely on rows and entries
 * arriving in nesting order, and close must come last to write the final newline and flush the
 * buffered writer.
 */
package com.lanvebex.catrgn.report.adapter.csv;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;
import com.lanvebex.catrgn.report.adapter.GenUtils;
import com.lanvebex.catrgn.report.adapter.SimpleStackedGenDelegate;
import com.lanvebex.catrgn.report.adapter.SimpleStackedGenFootnoteFilter;
import com.lanvebex.catrgn.report.adapter.TemplateProperty;
import com.lanvebex.catrgn.report.adapter.mediaobject.FileAttachment;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.OleObject;
import com.lanvebex.catrgn.report.adapter.model.docbook.Abstract;
import com.lanvebex.catrgn.report.adapter.model.docbook.Anchor;
import com.lanvebex.catrgn.report.adapter.model.docbook.Article;
import com.lanvebex.catrgn.report.adapter.model.docbook.Beginpage;
import com.lanvebex.catrgn.report.adapter.model.docbook.Caption;
import com.lanvebex.catrgn.report.adapter.model.docbook.Colspec;
import com.lanvebex.catrgn.report.adapter.model.docbook.Computeroutput;
import com.lanvebex.catrgn.report.adapter.model.docbook.Emphasis;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Footnote;
import com.lanvebex.catrgn.report.adapter.model.docbook.Inlinemediaobject;
import com.lanvebex.catrgn.report.adapter.model.docbook.Itemizedlist;
import com.lanvebex.catrgn.report.adapter.model.docbook.Link;
import com.lanvebex.catrgn.report.adapter.model.docbook.Listitem;
import com.lanvebex.catrgn.report.adapter.model.docbook.Literal;
import com.lanvebex.catrgn.report.adapter.model.docbook.Literallayout;
import com.lanvebex.catrgn.report.adapter.model.docbook.Mediaobject;
import com.lanvebex.catrgn.report.adapter.model.docbook.Multicolumn;
import com.lanvebex.catrgn.report.adapter.model.docbook.Orderedlist;
import com.lanvebex.catrgn.report.adapter.model.docbook.Para;
import com.lanvebex.catrgn.report.adapter.model.docbook.Row;
import com.lanvebex.catrgn.report.adapter.model.docbook.Section;
import com.lanvebex.catrgn.report.adapter.model.docbook.Subscript;
import com.lanvebex.catrgn.report.adapter.model.docbook.Subtitle;
import com.lanvebex.catrgn.report.adapter.model.docbook.Superscript;
import com.lanvebex.catrgn.report.adapter.model.docbook.Table;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tbody;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tgroup;
import com.lanvebex.catrgn.report.adapter.model.docbook.Thead;
import com.lanvebex.catrgn.report.adapter.model.docbook.Title;
import com.lanvebex.catrgn.report.adapter.model.docbook.Ulink;
import com.lanvebex.catrgn.report.adapter.model.docbook.Userinput;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Writes the DocBook event stream as CSV. Each table entry becomes a quoted field, each row ends
 * with a newline, and other text goes out as plain lines. A quote inside cell text is written
 * doubled.
 */
public class GeneratorCSV extends SimpleStackedGenDelegate implements DocBookInterface {
	/**
	 * Charset used for the file writer opened in the constructor.
	 */
	private static final String ENCODING = "UTF-8";
	/**
	 * Set at start_row and cleared at end_entry, so only the first cell of a row is written
	 * without a leading separator.
	 */
	private boolean firstEntry;
	/**
	 * Suppresses the newline that start_para and start_table write before themselves. It is true
	 * at construction and at each start_entry, so the first table in the document and the first
	 * paragraph in a cell start without a line break.
	 */
	private boolean firstParagraph;
	/**
	 * True only between start_entry and end_entry; append doubles quotes only then.
	 */
	private boolean inEntry;
	private OutputStreamWriter output;
	private char separator;
	/**
	 * Built from the constructor's properties map; append applies it to every text chunk.
	 */
	private TemplateProperty[] templateProperties;
	/**
	 * Tracks section nesting through sectionStart and sectionEnd.
	 */
	private GenUtils utils;
	
	/**
	 * A missing or unwritable target file surfaces as a RuntimeException wrapping the
	 * FileNotFoundException.
	 */
	public GeneratorCSV(String fileName, String classifText, Map<String, String> properties) {
		try {
			firstEntry = false;
			firstParagraph = true;
			// The writer is buffered, so text may reach the file only when the buffer fills or
			// close runs.
			output = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(fileName)), Charset.forName(ENCODING));
			separator = ',';
			stackedGen = new SimpleStackedGenFootnoteFilter(this);
			templateProperties = TemplateProperty.arrayFromMap(properties, "$", "");
			utils = new GenUtils();
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Writes a closing newline, then closes the writer, which also flushes it. Skipping close can
	 * leave buffered output unwritten.
	 */
	public void close() throws IOException {
		write('\n');
		output.close();
	}

	public void dispose() throws IOException {
	}

	/**
	 * Substitution runs before escaping, so quotes coming from substituted values are doubled too.
	 * Example: cell text 5" becomes 5"" and, with the surrounding quotes, the field "5""". Outside
	 * a cell, quotes pass unchanged.
	 */
	@Override
	public GeneratorCSV append(CharSequence csq) throws IOException {
		String text = TemplateProperty.substitute(csq.toString(), templateProperties);
		if (inEntry)
			text = text.replace("\"", "\"\"");
		output.write(text);
		return this;
	}

	@Override
	public GeneratorCSV append(CharSequence csq, int start, int end) throws IOException {
		return append(csq.subSequence(start, end));
	}

	/**
	 * Writes the character raw, with no substitution or escaping. That is why the quotes that
	 * start_entry and end_entry place around a cell are not doubled.
	 */
	@Override
	public Appendable append(char c) throws IOException {
		output.write(c);
		return this;
	}
	
	/**
	 * Routes through append(char), so the character is written raw.
	 */
	public GeneratorCSV write(char c) throws IOException {
		append(c);
		return this;
	}	
	
	/**
	 * Routes through append(CharSequence), so substitution and in-cell quote doubling apply.
	 */
	public GeneratorCSV write(CharSequence csq) throws IOException {
		append(csq);
		return this;
	}

	@Override
	public void start_abstract(Abstract object) throws IOException {
	}

	@Override
	public void end_abstract(Abstract object) throws IOException {
	}

	@Override
	public void start_article(Article object) throws IOException {
	}

	@Override
	public void end_article(Article object) throws IOException {
	}

	/**
	 * Puts each section on a new line, apart from whatever came before.
	 */
	@Override
	public void start_section(Section object) throws IOException {
		write('\n');
		utils.sectionStart();
	}

	@Override
	public void end_section(Section object) throws IOException {
		utils.sectionEnd();
	}

	@Override
	public void start_subtitle(Subtitle object) throws IOException {
	}

	/**
	 * Ends the subtitle's line so following content starts fresh.
	 */
	@Override
	public void end_subtitle(Subtitle object) throws IOException {
		write('\n');
	}

	@Override
	public void start_title(Title object) throws IOException {
	}

	/**
	 * Ends the title's line; titles are written as plain unquoted lines.
	 */
	@Override
	public void end_title(Title object) throws IOException {
		write('\n');
	}

	/**
	 * Separates a table from earlier content by a newline, except when nothing has been written
	 * before it.
	 */
	@Override
	public void start_table(Table object) throws IOException {
		if ( ! firstParagraph )
			write('\n');
		firstParagraph = false;
	}

	@Override
	public void end_table(Table object) throws IOException {
	}

	@Override
	public void start_tgroup(Tgroup object) throws IOException {
	}

	@Override
	public void end_tgroup(Tgroup object) throws IOException {
	}

	@Override
	public void start_colspec(Colspec object) throws IOException {
	}

	@Override
	public void end_colspec(Colspec object) throws IOException {
	}

	@Override
	public void start_thead(Thead object) throws IOException {
	}

	@Override
	public void end_thead(Thead object) throws IOException {
	}

	@Override
	public void start_tbody(Tbody object) throws IOException {
	}

	@Override
	public void end_tbody(Tbody object) throws IOException {
	}

	@Override
	public void start_row(Row object) throws IOException {
		firstEntry = true;
	}

	/**
	 * Ends the CSV record. If a paragraph or table follows, its own newline makes a blank line,
	 * because end_entry left firstParagraph false.
	 */
	@Override
	public void end_row(Row object) throws IOException {
		write('\n');
	}

	/**
	 * Example: a row with cells A and B. start_row sets firstEntry, so A gets no comma and is
	 * written "A", and end_entry clears the flag. B is then written ,"B", and end_row adds the
	 * newline, giving "A","B".
	 */
	@Override
	public void start_entry(Entry object) throws IOException {
		if (firstEntry == false)
			write(separator);
		write('"');
		inEntry = true;
		// Lets the first paragraph in the cell add no newline. A second paragraph in the same cell
		// writes a newline inside the quotes, giving a multi-line field.
		firstParagraph = true;
	}

	@Override
	public void end_entry(Entry object) throws IOException {
		write('"');
		inEntry = false;
		// Ensures every later cell in this row is preceded by the separator.
		firstEntry = false;
		firstParagraph = false;
	}

	@Override
	public void start_beginpage(Beginpage object) throws IOException {
	}

	@Override
	public void end_beginpage(Beginpage object) throws IOException {
	}

	@Override
	public void start_caption(Caption object) throws IOException {
	}

	@Override
	public void end_caption(Caption object) throws IOException {
	}

	@Override
	public void start_itemizedlist(Itemizedlist object) throws IOException {
	}

	@Override
	public void end_itemizedlist(Itemizedlist object) throws IOException {
	}

	@Override
	public void start_listitem(Listitem object) throws IOException {
	}

	@Override
	public void end_listitem(Listitem object) throws IOException {
	}

	@Override
	public void start_literallayout(Literallayout object) throws IOException {
	}

	@Override
	public void end_literallayout(Literallayout object) throws IOException {
	}

	@Override
	public void start_mediaobject(Mediaobject object) throws IOException {
	}

	@Override
	public void end_mediaobject(Mediaobject object) throws IOException {
	}

	@Override
	public void start_orderedlist(Orderedlist object) throws IOException {
	}

	@Override
	public void end_orderedlist(Orderedlist object) throws IOException {
	}

	/**
	 * Every paragraph after the first begins on a new line. This applies inside a cell as well,
	 * where the newline stays within the quoted field.
	 */
	@Override
	public void start_para(Para object) throws IOException {
		if ( ! firstParagraph )
			write('\n');
		firstParagraph = false;
	}

	@Override
	public void end_para(Para object) throws IOException {
	}

	@Override
	public void start_anchor(Anchor object) throws IOException {
	}

	@Override
	public void end_anchor(Anchor object) throws IOException {
	}

	@Override
	public void start_computeroutput(Computeroutput object) throws IOException {
	}

	@Override
	public void end_computeroutput(Computeroutput object) throws IOException {
	}

	/**
	 * Inline markup writes no markers, so its text reaches the file through append unchanged apart
	 * from substitution and escaping.
	 */
	@Override
	public void start_emphasis(Emphasis object) throws IOException {
	}

	@Override
	public void end_emphasis(Emphasis object) throws IOException {
	}

	@Override
	public void start_footnote(Footnote object) throws IOException {
		// driven by decorating SimpleStackedGenFootnoteFilter
	}

	@Override
	public void end_footnote(Footnote object) throws IOException {
		// driven by decorating SimpleStackedGenFootnoteFilter
	}

	@Override
	public void start_inlinemediaobject(Inlinemediaobject object) throws IOException {
	}

	@Override
	public void end_inlinemediaobject(Inlinemediaobject object) throws IOException {
	}

	@Override
	public void start_link(Link object) throws IOException {
	}

	@Override
	public void end_link(Link object) throws IOException {
	}

	@Override
	public void start_literal(Literal object) throws IOException {
	}

	@Override
	public void end_literal(Literal object) throws IOException {
	}

	@Override
	public void start_subscript(Subscript object) throws IOException {
	}

	@Override
	public void end_subscript(Subscript object) throws IOException {
	}

	@Override
	public void start_superscript(Superscript object) throws IOException {
	}

	@Override
	public void end_superscript(Superscript object) throws IOException {
	}

	@Override
	public void start_ulink(Ulink object) throws IOException {
	}

	@Override
	public void end_ulink(Ulink object) throws IOException {
	}

	@Override
	public void start_userinput(Userinput object) throws IOException {
	}

	@Override
	public void end_userinput(Userinput object) throws IOException {
	}

	@Override
	public void start_multicolumn(Multicolumn object) {
	}

	@Override
	public void end_multicolumn(Multicolumn object) {
	}

	/**
	 * Images, OLE objects and file attachments write nothing, so they leave no trace in the CSV.
	 */
	@Override
	public void putImageObject(ImageObject object) throws IOException {
	}

	@Override
	public void putOleObject(OleObject object) throws IOException {
	}

	@Override
	public void putFileAttachment(FileAttachment object) throws IOException {
	}
}
