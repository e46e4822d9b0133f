/*
 * Declares start and end callbacks for DocBook block elements such as lists, list items,
 * paragraphs, literal layouts, media objects, captions and titles, and for inline ones such as
 * emphasis, links, footnotes and sub- and superscripts, each pair taking the same model element
 * type. Three put methods instead emit an image, an OLE object or a file attachment in a single
 * call. The interface extends DocBookTableInterface, through which the default xref methods reach
 * append, and those defaults turn a cross-reference into a ulink so implementers need not handle
 * xref separately.
 */
package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.mediaobject.FileAttachment;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.OleObject;
import com.lanvebex.catrgn.report.adapter.model.docbook.Anchor;
import com.lanvebex.catrgn.report.adapter.model.docbook.Caption;
import com.lanvebex.catrgn.report.adapter.model.docbook.Computeroutput;
import com.lanvebex.catrgn.report.adapter.model.docbook.Emphasis;
import com.lanvebex.catrgn.report.adapter.model.docbook.Footnote;
import com.lanvebex.catrgn.report.adapter.model.docbook.Inlinemediaobject;
import com.lanvebex.catrgn.report.adapter.model.docbook.Itemizedlist;
import com.lanvebex.catrgn.report.adapter.model.docbook.Link;
import com.lanvebex.catrgn.report.adapter.model.docbook.Listitem;
import com.lanvebex.catrgn.report.adapter.model.docbook.Literal;
import com.lanvebex.catrgn.report.adapter.model.docbook.Literallayout;
import com.lanvebex.catrgn.report.adapter.model.docbook.Mediaobject;
import com.lanvebex.catrgn.report.adapter.model.docbook.Orderedlist;
import com.lanvebex.catrgn.report.adapter.model.docbook.Para;
import com.lanvebex.catrgn.report.adapter.model.docbook.Subscript;
import com.lanvebex.catrgn.report.adapter.model.docbook.Superscript;
import com.lanvebex.catrgn.report.adapter.model.docbook.Title;
import com.lanvebex.catrgn.report.adapter.model.docbook.Ulink;
import com.lanvebex.catrgn.report.adapter.model.docbook.Userinput;
import com.lanvebex.catrgn.report.adapter.model.docbook.Xref;

import java.io.IOException;

/**
 * To be implemented by any DocBook adapter that may call block-level and inline methods
 *
 */
public interface DocBookBlockInterface extends DocBookTableInterface {

	public void start_itemizedlist(Itemizedlist itemizedlist) throws IOException;

	public void end_itemizedlist(Itemizedlist itemizedlist) throws IOException;

	public void start_listitem(Listitem listitem) throws IOException;

	public void end_listitem(Listitem listitem) throws IOException;

	public void start_literallayout(Literallayout literallayout) throws IOException;

	public void end_literallayout(Literallayout literallayout) throws IOException;

	public void start_mediaobject(Mediaobject mediaobject) throws IOException;

	public void end_mediaobject(Mediaobject mediaobject) throws IOException;

	public void start_orderedlist(Orderedlist orderedlist) throws IOException;

	public void end_orderedlist(Orderedlist orderedlist) throws IOException;

	public void start_para(Para para) throws IOException;

	public void end_para(Para para) throws IOException;

	public void start_anchor(Anchor anchor) throws IOException;

	public void end_anchor(Anchor anchor) throws IOException;

	public void start_computeroutput(Computeroutput computeroutput) throws IOException;

	public void end_computeroutput(Computeroutput computeroutput) throws IOException;

	public void start_emphasis(Emphasis emphasis) throws IOException;

	public void end_emphasis(Emphasis emphasis) throws IOException;

	public void start_footnote(Footnote footnote) throws IOException;

	public void end_footnote(Footnote footnote) throws IOException;

	public void start_inlinemediaobject(Inlinemediaobject inlinemediaobject) throws IOException;

	public void end_inlinemediaobject(Inlinemediaobject inlinemediaobject) throws IOException;

	public void start_link(Link link) throws IOException;

	public void end_link(Link link) throws IOException;

	public void start_literal(Literal literal) throws IOException;

	public void end_literal(Literal literal) throws IOException;

	public void start_subscript(Subscript subscript) throws IOException;

	public void end_subscript(Subscript subscript) throws IOException;

	public void start_superscript(Superscript superscript) throws IOException;

	public void end_superscript(Superscript superscript) throws IOException;

	public void start_ulink(Ulink ulink) throws IOException;

	public void end_ulink(Ulink ulink) throws IOException;

	public void start_userinput(Userinput userinput) throws IOException;

	public void end_userinput(Userinput userinput) throws IOException;

	// an xref is rendered as a link to its target anchor
	public default void start_xref(Xref xref) throws IOException {
		// The link target is the linkend prefixed with '#', e.g. linkend sec1 gives #sec1.
		start_ulink(new Ulink("#" + xref.linkend));
	}

	public default void end_xref(Xref xref) throws IOException {
		// No text is taken from the xref, so the literal word link becomes the visible text before
		// the link is closed; end_ulink gets a new Ulink with the same target as the start.
		append("link");
		end_ulink(new Ulink("#" + xref.linkend));
	}

	public void start_caption(Caption caption) throws IOException;

	public void end_caption(Caption caption) throws IOException;

	public void start_title(Title title) throws IOException;

	public void end_title(Title title) throws IOException;

	public void putImageObject(ImageObject in) throws IOException;

	public void putOleObject(OleObject oleObject) throws IOException;

	public void putFileAttachment(FileAttachment fileAttachment) throws IOException;
}
