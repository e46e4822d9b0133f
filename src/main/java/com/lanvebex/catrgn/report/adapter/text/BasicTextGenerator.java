/*
 * Turns DocBook start/end events into plain text written to the Appendable passed to the
 * constructor. Almost every handler writes nothing. The ones that do produce output add a
 * tab-and-asterisk bullet for list items, a line break after each paragraph and table row, a "| "
 * marker before and after each table entry, and a section number at the start of each section.
 * Text reaches the output only through the append overloads, which pass it to the same Appendable
 * unchanged. The constructor wires in a SimpleStackedGenerator that holds this object as its
 * delegate.
 */
package com.lanvebex.catrgn.report.adapter.text;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;
import com.lanvebex.catrgn.report.adapter.GenUtils;
import com.lanvebex.catrgn.report.adapter.SimpleStackedGenDelegate;
import com.lanvebex.catrgn.report.adapter.SimpleStackedGenerator;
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

import java.io.IOException;

/**
 * Produces simple readable text from the DocBook generation events.
 */
public class BasicTextGenerator extends SimpleStackedGenDelegate implements DocBookInterface
{	Appendable out;
	/**
	 * Holds the section state used by start_section and end_section; every section start is paired
	 * with an end so the two calls stay balanced.
	 */
	GenUtils utils = new GenUtils();

	/**
	 * The Appendable is stored before stackedGen is built from this, so the delegate already has
	 * its destination when the stacked generator is created.
	 */
	public BasicTextGenerator(Appendable out) {
		this.out=out;
	    stackedGen= new SimpleStackedGenerator(this);
	}

	/**
	 * Passes text straight to out with no escaping or layout, because the target is plain text;
	 * the character and sub-range overloads below do the same.
	 */
	public Appendable append(java.lang.CharSequence seq) throws java.io.IOException { 
		return out.append(seq); }

	public Appendable append(java.lang.CharSequence seq, int start, int end) throws java.io.IOException { 
		return out.append(seq, start, end); }

	public Appendable append(char seq) throws java.io.IOException { 
		return out.append(seq); }
	
	/**
	 * Lists write no header or footer of their own, and neither do ordered lists; only each item
	 * gets a bullet prefix.
	 */
	@Override public void start_itemizedlist(Itemizedlist obj) throws IOException {  }
	@Override public void end_itemizedlist(Itemizedlist obj) throws IOException  {  } 
	/**
	 * Puts a tab and "* " before an item's content whether the item belongs to an itemized or an
	 * ordered list, so ordered lists are not numbered. No line break is added here; the item's
	 * paragraphs supply it through end_para.
	 */
	@Override public void start_listitem(Listitem obj)throws IOException  { out.append("\t* ");; }
	@Override public void end_listitem(Listitem obj) throws IOException  {  }
	@Override public void start_literallayout(Literallayout obj) throws IOException { }
	@Override public void end_literallayout(Literallayout obj) throws IOException {  } 
	@Override public void start_mediaobject(Mediaobject obj)throws IOException { }  
	@Override public void end_mediaobject(Mediaobject obj) throws IOException { }
	@Override public void start_orderedlist(Orderedlist obj) throws IOException  {  }
	@Override public void end_orderedlist(Orderedlist obj) throws IOException  {  }
	@Override public void start_para(Para obj) throws IOException {  }
	/**
	 * Ends each paragraph with a single line break and puts nothing at the start, so paragraphs in
	 * a row are not separated by blank lines.
	 */
	@Override public void end_para(Para obj) throws IOException {out.append("\n");  }
	@Override public void start_anchor(Anchor obj) throws IOException {  }
	@Override public void end_anchor(Anchor obj) throws IOException  {  }
	@Override public void start_computeroutput(Computeroutput obj) throws IOException {  }
	@Override public void end_computeroutput(Computeroutput obj) throws IOException {  }
	@Override public void start_emphasis(Emphasis obj) throws IOException {  }
	@Override public void end_emphasis(Emphasis obj) throws IOException  {  }
	@Override public void start_footnote(Footnote obj) throws IOException {  }
	@Override public void end_footnote(Footnote obj) throws IOException {  }
	@Override public void start_inlinemediaobject(Inlinemediaobject obj) throws IOException { }	
	@Override public void end_inlinemediaobject(Inlinemediaobject obj)throws IOException {  }
	@Override public void start_link(Link obj) throws IOException {  }
	@Override public void end_link(Link obj)throws IOException  {  }
	@Override public void start_literal(Literal obj) throws IOException {  }
	@Override public void end_literal(Literal obj) throws IOException {  }
	@Override public void start_subscript(Subscript obj) throws IOException {  }
	@Override public void end_subscript(Subscript obj)throws IOException  {  }
	@Override public void start_superscript(Superscript obj)throws IOException  {  }
	@Override public void end_superscript(Superscript obj) throws IOException {  }
	@Override public void start_ulink(Ulink obj)throws IOException  {  }
	@Override public void end_ulink(Ulink obj) throws IOException {  }
	@Override public void start_userinput(Userinput obj)throws IOException  {  }
	@Override public void end_userinput(Userinput obj)throws IOException  {  }
	@Override public void start_caption(Caption obj)throws IOException  {  }
	@Override public void end_caption(Caption obj)throws IOException  { }
	@Override
	public void start_title(Title obj) throws IOException { }
	@Override
	public void end_title(Title obj) throws IOException {  }
	@Override
	public void start_table(Table obj) throws IOException {  }
	@Override
	public void end_table(Table obj) throws IOException { }
	@Override
	public void start_tgroup(Tgroup obj) throws IOException {  }
	@Override
	public void end_tgroup(Tgroup obj) throws IOException {  }
	@Override
	public void start_colspec(Colspec obj) throws IOException {  }
	@Override
	public void end_colspec(Colspec obj) throws IOException { }
	@Override
	public void start_thead(Thead obj) throws IOException {  }
	@Override
	public void end_thead(Thead obj) throws IOException { }
	@Override
	public void start_tbody(Tbody obj) throws IOException { }
	@Override
	public void end_tbody(Tbody obj) throws IOException {  }
	@Override
	public void start_row(Row obj) throws IOException {  }
	/**
	 * A row adds only its closing line break; the cell markers come from start_entry and
	 * end_entry.
	 */
	@Override
	public void end_row(Row obj) throws IOException { out.append("\n");  }
	/**
	 * start_entry and end_entry both write "| ", so each cell is enclosed in markers. For two
	 * cells with text "a" and "b" appended between their events, the row reads "| a| | b| "
	 * followed by the line break from end_row.
	 */
	@Override
	public void start_entry(Entry obj) throws IOException { out.append("| "); }
	@Override
	public void end_entry(Entry obj) throws IOException { out.append("| "); }
	/**
	 * close and dispose write nothing and leave out open, so the caller that supplied the
	 * Appendable must flush or close it.
	 */
	@Override
	public void close() throws IOException { }
	@Override
	public void dispose() throws IOException { }
	@Override
	public void start_abstract(Abstract obj) throws IOException {  }
	@Override
	public void end_abstract(Abstract obj) throws IOException { }
	@Override
	public void start_article(Article obj) throws IOException { }
	@Override
	public void end_article(Article obj) throws IOException {  }
	/**
	 * Calls sectionStart before appendSectionNumbering, so the number is written after the section
	 * state has been updated for the new section. The number comes directly before the section's
	 * own content, with no separator added here.
	 */
	@Override
	public void start_section(Section obj) throws IOException { utils.sectionStart();  utils.appendSectionNumbering(out);}
	/**
	 * Only sectionEnd is called, so nothing is written at a section's end; skipping it would leave
	 * the section state one level deeper for later sections.
	 */
	@Override
	public void end_section(Section obj) throws IOException { utils.sectionEnd(); }
	@Override
	public void start_subtitle(Subtitle obj) throws IOException {  }
	@Override
	public void end_subtitle(Subtitle obj) throws IOException { }
	@Override
	public void start_beginpage(Beginpage obj) throws IOException {  }
	@Override
	public void end_beginpage(Beginpage obj) throws IOException {  }
	@Override
	public void start_multicolumn(Multicolumn obj) throws IOException {  }
	@Override
	public void end_multicolumn(Multicolumn obj) throws IOException { }

	/**
	 * Images, OLE objects and file attachments are dropped and leave no placeholder in the text.
	 */
	@Override
	public void putImageObject(ImageObject object) throws IOException { }

	@Override
	public void putOleObject(OleObject object) throws IOException { }

	@Override
	public void putFileAttachment(FileAttachment attachment) throws IOException { }

}
