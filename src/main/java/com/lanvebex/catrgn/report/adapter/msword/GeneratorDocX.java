/*
 * Turns DocBook events into WordprocessingML inside the template's DOM. Body-level blocks go
 * through an inserter anchored by the constructor, while blocks inside a table cell, footnote,
 * comment or text box go to the innermost element of the containers stack, each created in the
 * document of the part that owns it. Text buffered by the superclass is flushed as a run into the
 * top of runContainers with the top of runProperties, so every event that changes either stack
 * flushes first. Footnotes, comments and xref layers save the open paragraph, run containers and
 * list state, write their own content, then restore them. close places pending marks, flushes,
 * then substitutes template properties.
 */
package com.lanvebex.catrgn.report.adapter.msword;

import com.lanvebex.catrgn.pervasive.util.DomUtil;
import com.lanvebex.catrgn.report.adapter.DocBookAnnotationInterface;
import com.lanvebex.catrgn.report.adapter.SimpleStackedGenerator;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.adapter.mediaobject.SourceExtent;
import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.model.docbook.Anchor;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;
import com.lanvebex.catrgn.report.adapter.model.docbook.Article;
import com.lanvebex.catrgn.report.adapter.model.docbook.Beginpage;
import com.lanvebex.catrgn.report.adapter.model.docbook.Caption;
import com.lanvebex.catrgn.report.adapter.model.docbook.Colspec;
import com.lanvebex.catrgn.report.adapter.model.docbook.Computeroutput;
import com.lanvebex.catrgn.report.adapter.model.docbook.Emphasis;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Enums;
import com.lanvebex.catrgn.report.adapter.model.docbook.Footnote;
import com.lanvebex.catrgn.report.adapter.model.docbook.Itemizedlist;
import com.lanvebex.catrgn.report.adapter.model.docbook.Listitem;
import com.lanvebex.catrgn.report.adapter.model.docbook.Literal;
import com.lanvebex.catrgn.report.adapter.model.docbook.Literallayout;
import com.lanvebex.catrgn.report.adapter.model.docbook.Orderedlist;
import com.lanvebex.catrgn.report.adapter.model.docbook.Para;
import com.lanvebex.catrgn.report.adapter.model.docbook.Row;
import com.lanvebex.catrgn.report.adapter.model.docbook.Section;
import com.lanvebex.catrgn.report.adapter.model.docbook.Subscript;
import com.lanvebex.catrgn.report.adapter.model.docbook.Subtitle;
import com.lanvebex.catrgn.report.adapter.model.docbook.Superscript;
import com.lanvebex.catrgn.report.adapter.model.docbook.Table;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tgroup;
import com.lanvebex.catrgn.report.adapter.model.docbook.Title;
import com.lanvebex.catrgn.report.adapter.model.docbook.Ulink;
import com.lanvebex.catrgn.report.adapter.model.docbook.Userinput;
import com.lanvebex.catrgn.report.adapter.msoffice.GeneratorOffice;
import com.lanvebex.catrgn.report.adapter.msword.dom.XmlDomAppender;
import com.lanvebex.catrgn.report.adapter.msword.dom.XmlDomHandler;
import com.lanvebex.catrgn.report.adapter.msword.dom.XmlDomInserter;
import com.lanvebex.catrgn.report.adapter.table.CellState;
import com.lanvebex.catrgn.report.adapter.table.RowState;
import com.lanvebex.catrgn.report.adapter.table.TableHandler;
import com.lanvebex.catrgn.report.adapter.util.ImageUtil;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Word (DOCX, DOCM) output: the DocBook content is written into the body of a Word template,
 * between its "%endheader" and "%begintrailer" paragraphs when it has them, otherwise at the end
 * of the body (before its section properties). Paragraph, character and table styles are looked
 * up by name in the template's styles.
 */
public class GeneratorDocX extends GeneratorOffice<WordDocument> implements DocBookAnnotationInterface
{
	/** Counters of the ids of drawing objects, by kind. */
	public static class Indexes
	{
		/**
		 * One counter per kind name, e.g. "docPrId" for pictures and "bookmarkId" for anchors; the
		 * kinds count independently.
		 */
		private final Map<String, Integer> counters = new HashMap<>();

		/** Increments the counter and gives its new value. */
		public String next(final String key)
		{
			// A missing key counts as 0, so the first call for a key returns "1".
			final int value = this.counters.getOrDefault(key, 0) + 1;
			this.counters.put(key, value);
			return Integer.toString(value);
		}

		/** The current value of the counter. */
		public String get(final String key)
		{
			// Does not advance the counter; a key never used gives "0".
			return Integer.toString(this.counters.getOrDefault(key, 0));
		}
	}

	/**
	 * The main document part; footnotes and comments live in other parts reached through the
	 * document.
	 */
	private final Document dom;
	/**
	 * Receives blocks written at body level, at the reference point the constructor finds.
	 */
	private final XmlDomHandler xdh;
	private final Indexes indexes = new Indexes();

	/** Where blocks go when not in the body: table cells and footnotes, innermost first. */
	private final Deque<Element> containers = new ArrayDeque<>();
	/**
	 * Open tables, innermost on top; each stays detached until end_table, and its rows are its
	 * children from index 2 on, after tblPr and tblGrid.
	 */
	private final Deque<Element> tables = new ArrayDeque<>();
	/** The lists of the text being written: a footnote or a comment has lists of its own. */
	private ListStateHandler lists = new ListStateHandler();
	/** Run properties in effect: those of the innermost open formatting element on top. */
	private final Deque<RunProperties> runProperties = new ArrayDeque<>(List.of(new RunProperties()));
	/** Where runs go: the paragraph, or a hyperlink in it. */
	private final Deque<Element> runContainers = new ArrayDeque<>();

	/**
	 * The paragraph runs go into, or null between paragraphs; text flushed while it is null opens
	 * a default paragraph.
	 */
	private Element paragraph = null;

	public GeneratorDocX(final String filename, final String templatePath, final Map<String, String> properties) throws IOException
	{
		super(new WordDocument(templatePath), filename, properties);
		this.dom = this.getDocument().getDomDocument();
		final Element body = (Element) this.dom.getElementsByTagName(WordDocument.TAG_W_BODY).item(0);
		Element reference = null;
		Element endHeader = null;
		// endHeader ends as the last end-header marker, reference as the first trailer marker or
		// sectPr met, e.g. body [%endheader, p, %begintrailer, sectPr] gives endHeader the first
		// paragraph and reference the trailer marker.
		for (Node child = body.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (!(child instanceof Element))
				continue;
			final Element element = (Element) child;
			if (WordDocument.hasText(WordDocument.ANCHOR_END_HEADER).test(element))
				endHeader = element;
			else if (reference == null && WordDocument.hasText(WordDocument.ANCHOR_BEGIN_TRAILER).test(element))
				reference = element;
			else if (reference == null && element.getNodeName().equals(WordDocument.TAG_W_SECT_PR))
				reference = element;
		}
		// With neither a trailer marker nor a sectPr, an empty paragraph is appended as the
		// insertion point, so content lands at the end of the body.
		if (reference == null)
			reference = DomUtilHelper.appendEmpty(body, this.dom.createElement(WordDocument.TAG_W_P));
		else if (reference.getNodeName().equals(WordDocument.TAG_W_P))
		{
			// the trailer marker paragraph is replaced by the content
			final Element marker = reference;
			// Continuing the example, the marker is removed and reference becomes the sectPr after
			// it; a marker that is the last child gets a new empty paragraph in its place.
			reference = (Element) marker.getNextSibling();
			if (reference == null)
				reference = DomUtilHelper.appendEmpty(body, this.dom.createElement(WordDocument.TAG_W_P));
			body.removeChild(marker);
		}
		if (endHeader != null)
			body.removeChild(endHeader);
		// The first sectPr in the body is handed to the document as its page properties before any
		// content is written.
		this.getDocument().setPageProperties((Element) body.getElementsByTagName(WordDocument.TAG_W_SECT_PR).item(0));
		this.xdh = new XmlDomInserter(reference);
	}

	/** Small DOM helper of this generator. */
	static class DomUtilHelper
	{
		static Element appendEmpty(final Element parent, final Element child)
		{
			parent.appendChild(child);
			return child;
		}
	}

	// ------------------------------------------------------------------------------
	// Blocks and runs
	// ------------------------------------------------------------------------------

	Element element(final Element parent, final String name, final String... attributes)
	{
		// made in the part that will hold it: the parent's, else the current container's (footnotes.xml for a footnote)
		final Document dom = parent != null ? parent.getOwnerDocument() : this.containers.isEmpty() ? this.dom : this.containers.peek().getOwnerDocument();
		final Element element = dom.createElement(name);
		// Attributes come as name, value pairs, and an odd trailing name is ignored, so three
		// strings set only the first pair.
		for (int i = 0; i + 1 < attributes.length; i += 2)
			element.setAttribute(attributes[i], attributes[i + 1]);
		// With a null parent the element is left detached for the caller to place, as addBlock and
		// addMark do.
		if (parent != null)
			parent.appendChild(element);
		return element;
	}

	/** Adds a block element (paragraph or table) to the current container. */
	Element addBlock(final Element block)
	{
		// No container open means body level, so the block goes through the inserter; otherwise it
		// goes into the innermost cell, footnote, comment or text box.
		if (this.containers.isEmpty())
		{
			this.xdh.addElement(block);
		}
		else
		{
			this.containers.peek().appendChild(block);
		}
		return block;
	}

	/** Opens a paragraph of the given style (a style name of the template) and indent. */
	void openParagraph(final String styleName, final Enums.Alignment alignment)
	{
		// Closing first flushes buffered text into the previous paragraph, so none of it moves
		// into the new one.
		closeParagraph();
		this.paragraph = addBlock(element(null, WordDocument.TAG_W_P));
		// pPr is always the paragraph's first child, and pStyle the first child of pPr; numberItem
		// relies on both.
		final Element pPr = element(this.paragraph, WordDocument.TAG_W_P_PR);
		final String styleId = this.getDocument().getParagraphStyleId(styleName);
		// A style name the template does not define gives the paragraph no explicit style.
		if (styleId != null)
			element(pPr, WordDocument.TAG_W_P_STYLE, WordDocument.TAG_W_VALUE, styleId);
		if (alignment != null)
		{
			// Any alignment other than center, right or justify maps to the left value.
			final String jc = alignment == Enums.Alignment.center ? WordDocument.ALIGNMENT_CENTER
					: alignment == Enums.Alignment.right ? WordDocument.ALIGNMENT_RIGHT
							: alignment == Enums.Alignment.justify ? WordDocument.ALIGNMENT_JUSTIFY : WordDocument.ALIGNMENT_LEFT;
			element(pPr, WordDocument.TAG_W_JC, WordDocument.TAG_W_VALUE, jc);
		}
		// Runs start directly in the new paragraph, whatever run containers were open before.
		this.runContainers.clear();
		this.runContainers.push(this.paragraph);
		// Comment marks met while no paragraph was open are placed first, after pPr, in the order
		// they arrived.
		for (Element mark : this.pendingMarks)
			this.paragraph.appendChild(mark);
		this.pendingMarks.clear();
	}

	void closeParagraph()
	{
		// Flushing before clearing keeps buffered text in the paragraph being closed; the
		// paragraph element itself stays in the DOM.
		flushText();
		this.paragraph = null;
		this.runContainers.clear();
	}

	/** Writes the buffered text as a run with the current run properties. */
	void flushText()
	{
		if (!this.hasText())
			return;
		final String text = this.flush();
		// Text arriving between blocks gets a default paragraph of its own.
		if (this.paragraph == null)
			openParagraph(WordDocument.DEFAULT_PARAGRAPH_STYLE, null);
		addRun(text);
	}

	Element addRun(final String text)
	{
		// The innermost run container: the paragraph, or a hyperlink inside it.
		final Element container = this.runContainers.peek();
		final Element run = element(container, WordDocument.TAG_W_R);
		// the runs of a hyperlink take its character style
		addRunProperties(run, this.runProperties.peek(),
				container.getNodeName().equals(WordDocument.TAG_W_HYPERLINK) ? this.getDocument().getCharacterStyleId("Hyperlink") : null);
		// A null text gives an empty run for the caller to fill, e.g. with a drawing, a page break
		// or an annotation reference.
		if (text != null)
		{
			// a carriage return (line split without paragraph split) is a line break
			final String[] lines = text.split("\r", -1);
			// The -1 limit keeps trailing empty pieces: "a\r\rb" gives a, break, break, b, and
			// "a\r" gives a followed by one break; empty pieces add no w:t.
			for (int i = 0; i < lines.length; i++)
			{
				if (i > 0)
					element(run, WordDocument.TAG_W_BR);
				if (!lines[i].isEmpty())
					element(run, WordDocument.TAG_W_T, WordDocument.TAG_XML_SPACE, WordDocument.SPACE_PRESERVE).setTextContent(lines[i]);
			}
		}
		return run;
	}

	/** Writes the run's w:rPr (in CT_RPr order), if it has any property. */
	void addRunProperties(final Element run, final RunProperties props, final String characterStyle)
	{
		final Element rPr = element(run, WordDocument.TAG_W_R_PR);
		if (characterStyle != null)
			element(rPr, WordDocument.TAG_W_R_STYLE, WordDocument.TAG_W_VALUE, characterStyle);
		if (props.font != null)
			element(rPr, WordDocument.TAG_W_R_FONTS, WordDocument.TAG_W_ASCII, props.font, WordDocument.TAG_W_HANSI, props.font, WordDocument.TAG_W_CS,
					props.font);
		if (props.isBold)
			element(rPr, WordDocument.TAG_W_B);
		if (props.isItalic)
			element(rPr, WordDocument.TAG_W_I);
		if (props.isStruck)
			element(rPr, WordDocument.TAG_W_STRIKE);
		if (props.foregroundColor != null)
			element(rPr, WordDocument.TAG_W_COLOR, WordDocument.TAG_W_VALUE, props.foregroundColor);
		if (props.backgroundColor != null)
			element(rPr, WordDocument.TAG_W_HIGHLIGHT, WordDocument.TAG_W_VALUE, this.getDocument().translateColor(props.backgroundColor));
		if (props.isUnderlined)
			element(rPr, WordDocument.TAG_W_U, WordDocument.TAG_W_VALUE, "single");
		// Superscript wins when both flags are set.
		if (props.isSuperscripted || props.isSubscripted)
			element(rPr, WordDocument.TAG_W_VERT_ALIGN, WordDocument.TAG_W_VALUE,
					props.isSuperscripted ? WordDocument.VERTALIGN_SUPERSCRIPT : WordDocument.VERTALIGN_SUBSCRIPT);
		// An empty rPr is removed, so plain text outside a hyperlink gives a bare run.
		if (!rPr.hasChildNodes())
			run.removeChild(rPr);
	}

	/** Opens run properties of a formatting element: those in effect, for the caller to change. */
	RunProperties pushRunProperties()
	{
		// Flushing first writes the text so far with the outer properties, not with the copy the
		// caller is about to change.
		flushText();
		final RunProperties outer = this.runProperties.peek();
		final RunProperties props = new RunProperties();
		// Each field is copied one by one; a field added to RunProperties must also be copied
		// here, or nested formatting would drop it.
		props.font = outer.font;
		props.foregroundColor = outer.foregroundColor;
		props.backgroundColor = outer.backgroundColor;
		props.isBold = outer.isBold;
		props.isItalic = outer.isItalic;
		props.isUnderlined = outer.isUnderlined;
		props.isStruck = outer.isStruck;
		props.isSubscripted = outer.isSubscripted;
		props.isSuperscripted = outer.isSuperscripted;
		this.runProperties.push(props);
		return props;
	}

	void popRunProperties()
	{
		flushText();
		// The base entry is never popped, so an unmatched end event leaves the plain properties in
		// effect.
		if (this.runProperties.size() > 1)
			this.runProperties.pop();
	}

	// ------------------------------------------------------------------------------
	// Structure
	// ------------------------------------------------------------------------------

	@Override
	public void start_article(final Article node) throws IOException
	{
		super.start_article(node);
	}

	@Override
	public void start_section(final Section node) throws IOException
	{
		// Section boundaries end any open paragraph before the superclass handles the section.
		closeParagraph();
		super.start_section(node);
	}

	@Override
	public void end_section(final Section node) throws IOException
	{
		closeParagraph();
		super.end_section(node);
	}

	@Override
	public void start_title(final Title node) throws IOException
	{
		// Tables are pushed at start_table and cells at start_entry, so fewer containers than
		// tables means inside a table but outside any cell (one table, no entry: 0 < 1). The
		// caption goes through addBlock before the table, which is only added at end_table, so it
		// comes first.
		if (this.containers.size() < this.tables.size())
		{
			// table title: a caption paragraph before the table
			openParagraph(node.style != null ? node.style : "Caption", null);
			return;
		}
		final int depth = this.getUtils().sectionDepth();
		// Section depth 0 gives "Title" and depth 2 gives "heading 2"; an explicit style on the
		// node wins.
		openParagraph(node.style != null ? node.style : depth == 0 ? "Title" : "heading " + depth, null);
	}

	@Override
	public void end_title(final Title node) throws IOException
	{
		closeParagraph();
	}

	@Override
	public void start_subtitle(final Subtitle node) throws IOException
	{
		openParagraph("Subtitle", null);
	}

	@Override
	public void end_subtitle(final Subtitle node) throws IOException
	{
		closeParagraph();
	}

	@Override
	public void start_caption(final Caption node) throws IOException
	{
		openParagraph("Caption", null);
	}

	@Override
	public void end_caption(final Caption node) throws IOException
	{
		closeParagraph();
	}

	@Override
	public void start_para(final Para node) throws IOException
	{
		// in a list, the list's paragraph style unless the paragraph has its own
		final String style = this.lists.getParagrapghStyle(node, node.style);
		openParagraph(style != null ? style : WordDocument.DEFAULT_PARAGRAPH_STYLE, node.alignment);
		// Only while the list state is LIST_ITEM_OPENED, that is on an item's opening paragraph,
		// is the paragraph numbered; numbering edits the pPr just built.
		if (this.lists.getListState() == ListStateHandler.ListState.LIST_ITEM_OPENED)
			numberItem(this.getDocument().getParagraphStyleId(style));
	}

	@Override
	public void end_para(final Para node) throws IOException
	{
		closeParagraph();
		// The list state is updated after the paragraph closes, and start_para reads it to decide
		// on numbering.
		this.lists.endParagraph();
	}

	@Override
	public void start_literallayout(final Literallayout node) throws IOException
	{
		openParagraph(node.clazz == Enums.Class_.Monospaced ? "Plain Text" : WordDocument.DEFAULT_PARAGRAPH_STYLE, null);
		// Properties are pushed after opening so the paragraph's runs take them; end_literallayout
		// pops before closing, which flushes the text while they are still in effect.
		final RunProperties props = pushRunProperties();
		if (node.clazz == Enums.Class_.Monospaced)
			props.font = "Courier New";
	}

	@Override
	public void end_literallayout(final Literallayout node) throws IOException
	{
		popRunProperties();
		closeParagraph();
	}

	@Override
	public void start_beginpage(final Beginpage node) throws IOException
	{
		closeParagraph();
		openParagraph(WordDocument.DEFAULT_PARAGRAPH_STYLE, null);
		// An empty paragraph that holds only a run with a page-type break.
		element(addRun(null), WordDocument.TAG_W_BR, WordDocument.TAG_W_TYPE, "page");
		closeParagraph();
	}

	// ------------------------------------------------------------------------------
	// Lists: items are paragraphs of the list styles, numbered through the template's numbering
	// ------------------------------------------------------------------------------

	/** The numbering part, once a list item is numbered. */
	private Element numbering = null;

	/**
	 * Numbers the first paragraph of a list item by the abstract numbering of its style: through
	 * the last w:num of that numbering, or a new one restarting it where the list restarts.
	 */
	void numberItem(final String styleId)
	{
		// The numbering part is fetched once, on the first numbered item.
		if (this.numbering == null)
			this.numbering = this.getDocument().processNumbering();
		final String abstractNumId = this.getDocument().getNumberingId(styleId);
		// A style without numbering in the template leaves the paragraph unnumbered.
		if (abstractNumId == null)
			return;
		final String level = Integer.toString(this.lists.getListLevel());
		String numId = null;
		// A restart adds a new w:num over the same abstract numbering, with a new id from the
		// document, and starts the item's level at 1, so a new list counts 1, 2 again instead of
		// continuing the previous one.
		if (this.lists.isRestartNeeded())
		{
			numId = Integer.toString(this.getDocument().numberId());
			// after the other w:num, before a closing w:numIdMacAtCleanup
			final Element num = DomUtil.createElementBefore(this.numbering, WordDocument.TAG_W_NUM, DomUtil.hasTagName("w:numIdMacAtCleanup"),
					WordDocument.TAG_W_NUM_ID, numId);
			element(num, WordDocument.TAG_W_ABSTRACT_NUM_ID, WordDocument.TAG_W_VALUE, abstractNumId);
			element(element(num, WordDocument.TAG_W_LVL_OVERRIDE, WordDocument.TAG_W_ILVL, level), WordDocument.TAG_W_START_OVERRIDE,
					WordDocument.TAG_W_VALUE, "1");
			this.lists.restartNumbering();
		}
		else
			for (Element id : DomUtil.elementsInPath(this.numbering, DomUtil.tagPath(WordDocument.TAG_W_NUM, WordDocument.TAG_W_ABSTRACT_NUM_ID)))
				if (abstractNumId.equals(id.getAttribute(WordDocument.TAG_W_VALUE)))
					numId = ((Element) id.getParentNode()).getAttribute(WordDocument.TAG_W_NUM_ID);
		// Without a restart, the loop keeps the last w:num whose abstractNumId matches; if none
		// matches, the paragraph stays unnumbered.
		if (numId == null)
			return;
		// after the paragraph style, which the numbered style gives
		final Element pPr = (Element) this.paragraph.getFirstChild();
		// numPr goes before the second child of pPr, so it follows pStyle and precedes any jc, as
		// the schema orders them.
		final Element numPr = DomUtil.createElementBefore(pPr, WordDocument.TAG_W_NUM_PR, pPr.getFirstChild().getNextSibling());
		element(numPr, WordDocument.TAG_W_ILVL, WordDocument.TAG_W_VALUE, level);
		element(numPr, WordDocument.TAG_W_NUM_ID, WordDocument.TAG_W_VALUE, numId);
	}

	@Override
	public void start_itemizedlist(final Itemizedlist node) throws IOException
	{
		// List boundaries close the open paragraph, so text before the list does not join the
		// first item.
		closeParagraph();
		this.lists.startList(ListStateHandler.LIST_NUMBERING_ID_BULLETS);
	}

	@Override
	public void end_itemizedlist(final Itemizedlist node) throws IOException
	{
		closeParagraph();
		this.lists.endList();
	}

	@Override
	public void start_orderedlist(final Orderedlist node) throws IOException
	{
		closeParagraph();
		this.lists.startList(ListStateHandler.LIST_NUMBERING_ID_NUMBERS);
	}

	@Override
	public void end_orderedlist(final Orderedlist node) throws IOException
	{
		closeParagraph();
		this.lists.endList();
	}

	@Override
	public void start_listitem(final Listitem node) throws IOException
	{
		closeParagraph();
		this.lists.startItem();
	}

	@Override
	public void end_listitem(final Listitem node) throws IOException
	{
		closeParagraph();
		this.lists.endItem();
	}

	// ------------------------------------------------------------------------------
	// Inline formatting
	// ------------------------------------------------------------------------------

	@Override
	public void start_emphasis(final Emphasis node) throws IOException
	{
		final RunProperties props = pushRunProperties();
		// Only the strong, italic, underline and deleted roles change flags; any other role, or
		// none, still gets the pushed copy for colors and font.
		if (node.Role_2 != null)
		{
			switch (node.Role_2)
			{
				case strong:
					props.isBold = true;
					break;
				case italic:
					props.isItalic = true;
					break;
				case underline:
					props.isUnderlined = true;
					break;
				case deleted:
					props.isStruck = true;
					break;
			}
		}
		if (node.Color != null)
			props.foregroundColor = node.Color.replace("#", "");
		if (node.Highlight != null)
			props.backgroundColor = node.Highlight.replace("#", "");
		// The font changes only when the document resolves one of the node's fonts.
		final String font = this.getDocument().getFont(node.getFonts());
		if (font != null)
			props.font = font;
	}

	@Override
	public void end_emphasis(final Emphasis node) throws IOException
	{
		popRunProperties();
	}

	@Override
	public void start_superscript(final Superscript node) throws IOException
	{
		// Each of these pushes a copy with one field changed, and the matching end event pops it.
		pushRunProperties().isSuperscripted = true;
	}

	@Override
	public void end_superscript(final Superscript node) throws IOException
	{
		popRunProperties();
	}

	@Override
	public void start_subscript(final Subscript node) throws IOException
	{
		pushRunProperties().isSubscripted = true;
	}

	@Override
	public void end_subscript(final Subscript node) throws IOException
	{
		popRunProperties();
	}

	@Override
	public void start_literal(final Literal node) throws IOException
	{
		pushRunProperties().font = "Courier New";
	}

	@Override
	public void end_literal(final Literal node) throws IOException
	{
		popRunProperties();
	}

	@Override
	public void start_computeroutput(final Computeroutput node) throws IOException
	{
		pushRunProperties().font = "Courier New";
	}

	@Override
	public void end_computeroutput(final Computeroutput node) throws IOException
	{
		popRunProperties();
	}

	@Override
	public void start_userinput(final Userinput node) throws IOException
	{
		// Pushes an unchanged copy so its pop stays balanced; the text is still split into
		// separate runs at each boundary.
		pushRunProperties();
	}

	@Override
	public void end_userinput(final Userinput node) throws IOException
	{
		popRunProperties();
	}

	@Override
	public void start_ulink(final Ulink node) throws IOException
	{
		// Text before the link is flushed into the container outside it.
		flushText();
		if (this.paragraph == null)
			openParagraph(WordDocument.DEFAULT_PARAGRAPH_STYLE, null);
		final Element link = element(this.runContainers.peek(), WordDocument.TAG_W_HYPERLINK);
		// A url starting with # is an internal bookmark, e.g. "#intro" sets w:anchor to intro. Any
		// other url gets a relationship id from the document, and a null url gives a link with
		// neither.
		if (node.url != null && node.url.startsWith("#"))
			link.setAttribute(WordDocument.TAG_W_ANCHOR, node.url.substring(1));
		else if (node.url != null)
			link.setAttribute(WordDocument.TAG_R_ID, this.getDocument().addHyperlink(node.url));
		// The link becomes the run container, so the text inside it is flushed into the link.
		this.runContainers.push(link);
		final RunProperties props = pushRunProperties();
		props.isUnderlined = true;
		props.foregroundColor = "0563C1";
	}

	@Override
	public void end_ulink(final Ulink node) throws IOException
	{
		// Properties are popped first, which flushes the link text into the link; the size check
		// never pops the paragraph itself.
		popRunProperties();
		if (this.runContainers.size() > 1)
			this.runContainers.pop();
	}

	@Override
	public void start_anchor(final Anchor node) throws IOException
	{
		flushText();
		if (this.paragraph == null)
			openParagraph(WordDocument.DEFAULT_PARAGRAPH_STYLE, null);
		// The first anchor gets id 1 and, when the node has no id, the name _Anchor1.
		final String id = this.indexes.next("bookmarkId");
		// Start and end are adjacent, so the bookmark marks a point, not a range.
		element(this.runContainers.peek(), WordDocument.TAG_W_BOOKMARK_START, WordDocument.TAG_W_ID, id, WordDocument.TAG_W_NAME,
				node.id == null ? "_Anchor" + id : node.id);
		element(this.runContainers.peek(), WordDocument.TAG_W_BOOKMARK_END, WordDocument.TAG_W_ID, id);
	}

	// ------------------------------------------------------------------------------
	// Footnotes: the note's paragraphs go to the footnotes part
	// ------------------------------------------------------------------------------

	private final Deque<Element> footnoteParagraphs = new ArrayDeque<>();
	/** The lists of the text around the footnote. */
	private ListStateHandler textLists = null;

	@Override
	public void start_footnote(final Footnote node) throws IOException
	{
		flushText();
		if (this.paragraph == null)
			openParagraph(WordDocument.DEFAULT_PARAGRAPH_STYLE, null);
		// The id from the document ties the reference run in the text to the w:footnote element in
		// the footnotes part.
		final Element footnotes = this.getDocument().processFootnotes();
		final String id = Integer.toString(this.getDocument().footnoteId());
		final Element reference = element(this.runContainers.peek(), WordDocument.TAG_W_R);
		final RunProperties props = new RunProperties();
		props.isSuperscripted = true;
		// The reference run is superscript with the footnote character style; the same properties
		// mark the note's own first run below.
		addRunProperties(reference, props, this.getDocument().getCharacterStyleId(WordDocument.DEFAULT_FOOTNOTE_STYLE));
		element(reference, WordDocument.TAG_W_FOOTNOTE_REFERENCE, WordDocument.TAG_W_ID, id);
		final Element footnote = element(footnotes, WordDocument.TAG_W_FOOTNOTE, WordDocument.TAG_W_ID, id);
		// The text paragraph is saved and the footnote pushed as container, so openParagraph adds
		// the note's paragraphs to the footnote, created in the footnotes part's document.
		this.footnoteParagraphs.push(this.paragraph);
		this.containers.push(footnote);
		this.textLists = this.lists;
		// The note numbers its own lists; textLists holds a single outer list state.
		this.lists = new ListStateHandler();
		openParagraph("footnote text", null);
		final Element mark = element(this.paragraph, WordDocument.TAG_W_R);
		addRunProperties(mark, props, this.getDocument().getCharacterStyleId(WordDocument.DEFAULT_FOOTNOTE_STYLE));
		element(mark, WordDocument.TAG_W_FOOTNOTE_REF);
	}

	@Override
	public void end_footnote(final Footnote node) throws IOException
	{
		closeParagraph();
		this.containers.pop();
		// The saved text paragraph resumes, with runs going directly into it.
		this.paragraph = this.footnoteParagraphs.pop();
		this.lists = this.textLists;
		this.runContainers.clear();
		this.runContainers.push(this.paragraph);
	}

	// ------------------------------------------------------------------------------
	// Annotations: Word comments, their ranges and references in the text
	// ------------------------------------------------------------------------------

	/** Marks met between blocks: they go at the start of the next paragraph. */
	private List<Element> pendingMarks = new ArrayList<>();

	@Override
	public void create_annotation(final Annotation note) throws IOException
	{
		flushText();
		// The open paragraph, a copy of the run containers and the pending marks are saved because
		// openParagraph below resets them; the paragraph element itself stays in the text.
		final Element paragraph = this.paragraph;
		final Deque<Element> runContainers = new ArrayDeque<>(this.runContainers);
		final List<Element> pendingMarks = this.pendingMarks;
		// A fresh list keeps marks met in the description out of the surrounding text.
		this.pendingMarks = new ArrayList<>();
		// The comment, in the comments part, takes the annotation's id, which the marks in the
		// text refer to.
		this.containers.push(element(this.getDocument().processComments(), WordDocument.TAG_W_COMMENT, WordDocument.TAG_W_ID,
				Integer.toString(note.id), WordDocument.TAG_W_AUTHOR, WordDocument.ANNOTATION_AUTHOR, WordDocument.TAG_W_INITIALS,
				WordDocument.ANNOTATION_AUTHOR));
		openParagraph(WordDocument.STYLE_COMMENT_TEXT, null);
		// The comment's first run holds the annotation reference mark.
		element(addRun(null), WordDocument.TAG_W_ANNOTATION_REF);
		// written through a stack of its own, as the HTML and RTF generators do: a line break in the
		// description does not split the paragraphs open in the text
		final SimpleStackedGenerator stackedGen = this.stackedGen;
		final ListStateHandler lists = this.lists;
		this.stackedGen = new SimpleStackedGenerator(this);
		this.lists = new ListStateHandler();
		note.description.accept(this.stackedGen);
		this.stackedGen = stackedGen;
		this.lists = lists;
		closeParagraph();
		this.containers.pop();
		this.pendingMarks = pendingMarks;
		this.paragraph = paragraph;
		// closeParagraph emptied the deque; adding the copy back keeps its original order, so the
		// innermost container is on top again.
		this.runContainers.addAll(runContainers);
	}

	/** Writes a mark in the open paragraph, else keeps it for the next one. */
	void addMark(final Element mark)
	{
		flushText();
		// Between paragraphs, e.g. right after end_para, marks wait in pendingMarks for the next
		// openParagraph or for close.
		if (this.paragraph == null)
			this.pendingMarks.add(mark);
		else
			this.runContainers.peek().appendChild(mark);
	}

	@Override
	public void single_mark(final AnnotMark mark) throws IOException
	{
		// A run holding the comment reference, built detached and placed by addMark.
		final Element run = element(null, WordDocument.TAG_W_R);
		element(run, WordDocument.TAG_W_COMMENT_REFERENCE, WordDocument.TAG_W_ID, Integer.toString(mark.id));
		addMark(run);
	}

	@Override
	public void begin_mark(final AnnotMarkBegin mark) throws IOException
	{
		addMark(element(null, WordDocument.TAG_W_COMMENT_RANGE_START, WordDocument.TAG_W_ID, Integer.toString(mark.id)));
	}

	@Override
	public void end_mark(final AnnotMarkEnd mark) throws IOException
	{
		addMark(element(null, WordDocument.TAG_W_COMMENT_RANGE_END, WordDocument.TAG_W_ID, Integer.toString(mark.id)));
		// The range end is followed by the reference run, so a ranged comment is referenced right
		// after its range.
		single_mark(mark);
	}

	// ------------------------------------------------------------------------------
	// Tables: spans are grid spans and vertical merges
	// ------------------------------------------------------------------------------

	private final TableHandler tableHandler = new TableHandler()
	{
		// A continuation cell of a row span gets a bare vMerge and an empty paragraph, since a
		// cell must hold one.
		@Override
		protected void insertMergedCellPlaceHolder(final CellState rowPholder, final int rowspan)
		{
			element(addCell(rowPholder, true), WordDocument.TAG_W_P);
		}

		// Row index 0 is child 2 of the table, after tblPr and tblGrid; the filler cell has no
		// properties, only an empty paragraph.
		@Override
		protected void insertMissingCellPlaceHolder(final int rowIndex, final RowState currentRow, final CellState rowPholder, final int rowspan)
		{
			// the rows follow the table's properties and grid
			element(element((Element) tables.peek().getChildNodes().item(2 + rowIndex), WordDocument.TAG_W_TC), WordDocument.TAG_W_P);
		}
	};

	/** Adds a cell to the current row: an entry's, or the continuation of a merge. */
	Element addCell(final CellState cell, final boolean continued)
	{
		// The table's last child is the row opened by start_row.
		final Element tc = element((Element) this.tables.peek().getLastChild(), WordDocument.TAG_W_TC);
		final Element tcPr = element(tc, WordDocument.TAG_W_TC_PR);
		// colspan 3 gives gridSpan 3; a span of 1 writes none.
		if (cell.getColspan() > 1)
			element(tcPr, WordDocument.TAG_W_GRID_SPAN, WordDocument.TAG_W_VALUE, Integer.toString(cell.getColspan()));
		// The first cell of a row span gets vMerge restart, and continuation cells get a bare
		// vMerge.
		if (continued || cell.getRowspan() > 1)
			element(tcPr, WordDocument.TAG_W_VMERGE, continued ? new String[0] : new String[] { WordDocument.TAG_W_VALUE, "restart" });
		// Only an entry's own cell is shaded, with the hash stripped; continuation cells get no
		// fill.
		final String fill = continued ? null : cell.getEntry().get().backgroundColor;
		if (fill != null)
			element(tcPr, WordDocument.TAG_W_SHD, WordDocument.TAG_W_VALUE, "clear", WordDocument.TAG_W_COLOR, "auto", WordDocument.TAG_W_FILL, fill.replace("#", ""));
		return tc;
	}

	@Override
	public void start_table(final Table node) throws IOException
	{
		closeParagraph();
		this.tableHandler.start_table(node);
		// Built detached, with tblPr and tblGrid as children 0 and 1 and rows after them; it joins
		// the document only at end_table.
		final Element table = element(null, WordDocument.TAG_W_TBL);
		final Element tblPr = element(table, WordDocument.TAG_W_TBL_PR);
		element(table, WordDocument.TAG_W_TBL_GRID);
		// Falls back to "Table Grid" when the node has no style; a style the template lacks gives
		// no tblStyle.
		final String styleId = this.getDocument().getTableStyleId(node.style != null ? node.style : "Table Grid");
		if (styleId != null)
			element(tblPr, WordDocument.TAG_W_TBL_STYLE, WordDocument.TAG_W_VALUE, styleId);
		// A pct width of 5000 is full width, since pct counts fiftieths of a percent; the borders
		// are single lines of size 4, in eighths of a point.
		element(tblPr, "w:tblW", WordDocument.TAG_W_W, "5000", WordDocument.TAG_W_TYPE, "pct");
		final Element borders = element(tblPr, "w:tblBorders");
		for (String side : new String[] { "w:top", "w:left", "w:bottom", "w:right", "w:insideH", "w:insideV" })
			element(borders, side, WordDocument.TAG_W_VALUE, "single", WordDocument.TAG_W_SZ, "4", "w:space", "0", WordDocument.TAG_W_COLOR, "auto");
		this.tables.push(table);
	}

	@Override
	public void end_table(final Table node) throws IOException
	{
		closeParagraph();
		this.tableHandler.end_table(node);
		// Added only now, so a table nested in a cell goes into that cell and a top-level table
		// goes through the inserter.
		addBlock(this.tables.pop());
		if (!this.containers.isEmpty())
		{
			// a cell must end with a paragraph
			element(this.containers.peek(), WordDocument.TAG_W_P);
		}
	}

	@Override
	public void start_tgroup(final Tgroup node) throws IOException
	{
		this.tableHandler.start_tgroup(node);
	}

	@Override
	public void start_colspec(final Colspec node) throws IOException
	{
		this.tableHandler.start_colspec(node);
	}

	@Override
	public void end_tgroup(final Tgroup node) throws IOException
	{
		// Columns are sized to the page's available width and written as gridCol elements into
		// tblGrid, child 1, with each width truncated to a whole number.
		this.tableHandler.getTableState().ifPresent(state ->
		{
			state.setWidth(this.getDocument().getPage().getAvailableWidth());
			state.fixAutosize();
			for (int i = 0; i < state.getNumberOfColumns(); i++)
				element((Element) this.tables.peek().getChildNodes().item(1), WordDocument.TAG_W_GRID_COL, WordDocument.TAG_W_W,
						Integer.toString((int) state.getColumnWidth(i)));
		});
		this.tableHandler.end_tgroup(node);
	}

	@Override
	public void start_row(final Row node) throws IOException
	{
		closeParagraph();
		// The row is appended now, and its cells find it as the table's last child.
		element(this.tables.peek(), WordDocument.TAG_W_TR);
		this.tableHandler.start_row(node);
	}

	@Override
	public void end_row(final Row node) throws IOException
	{
		closeParagraph();
		this.tableHandler.end_row(node);
	}

	@Override
	public void start_entry(final Entry node) throws IOException
	{
		closeParagraph();
		this.tableHandler.start_entry(node);
		// The new cell is pushed as container, so the entry's paragraphs go into it.
		this.containers.push(addCell(this.tableHandler.getTableState().get().getCell().get(), false));
	}

	@Override
	public void end_entry(final Entry node) throws IOException
	{
		closeParagraph();
		final Element tc = this.containers.pop();
		// Descendant paragraphs count too, so a cell holding only a nested table already has the
		// one that end_table added.
		if (tc.getElementsByTagName(WordDocument.TAG_W_P).getLength() == 0)
			element(tc, WordDocument.TAG_W_P);
		this.tableHandler.end_entry(node);
	}

	// ------------------------------------------------------------------------------
	// Pictures
	// ------------------------------------------------------------------------------

	@Override
	public void putImageObject(final ImageObject image) throws IOException
	{
		flushText();
		// The page's available width and height bound the picture size.
		final int[] available = { this.getDocument().getPage().getAvailableWidth(), this.getDocument().getPage().getAvailableHeight() };
		ImageType type = image.type;
		MediaData data = image.data;
		final TargetExtent[] extent = { null };
		// Raster, EMF and WMF pictures are kept and fitted within the page; the one-element array
		// receives the resulting size.
		if (image.type.isRaster || image.type == ImageType.EMF || image.type == ImageType.WMF)
			extent[0] = TargetExtent.fitExtent(ImageUtil.getImageDetails(image, new SourceExtent[] { null }, null), available[0], available[1]);
		else
		{
			// other vector pictures (SVG) are rendered as PNG
			data = MediaData.fromBytes(ImageUtil.convertVgToRaster(image, new SourceExtent[] { null }, available[0], available[1], 96, extent, ImageType.PNG));
			type = ImageType.PNG;
		}
		// Without an xref layer the picture becomes an inline drawing in the open paragraph.
		if (image.xrefLayer == null)
		{
			insertPicture(type, data, extent[0]);
			return;
		}
		// a picture with an xref layer is a drawing group in the open paragraph
		if (this.paragraph == null)
			openParagraph(WordDocument.DEFAULT_PARAGRAPH_STYLE, null);
		// The wp, wpg, wps and r prefixes of the drawing group are declared on the root of the
		// part holding the paragraph.
		final Element root = this.paragraph.getOwnerDocument().getDocumentElement();
		root.setAttribute(WordDocument.TAG_XMLNS_WP, "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing");
		root.setAttribute(WordDocument.TAG_XMLNS_WPG, WordDocument.SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_GROUP);
		root.setAttribute(WordDocument.TAG_XMLNS_WPS, WordDocument.SCHEMAS_OFFICE_WORD_2010_WORD_PROCESSING_SHAPE);
		root.setAttribute(WordDocument.TAG_XMNLS_R, WordDocument.SCHEMAS_DOCUMENT_2006_RELATIONSHIPS);
		// the text boxes are written through a stack and lists of their own, the open paragraph is taken back after
		final Element paragraph = this.paragraph;
		final Deque<Element> runContainers = new ArrayDeque<>(this.runContainers);
		final SimpleStackedGenerator stackedGen = this.stackedGen;
		final ListStateHandler lists = this.lists;
		this.stackedGen = new SimpleStackedGenerator(this);
		this.lists = new ListStateHandler();
		// The cursor starts at the current run container, so it must be made before closeParagraph
		// clears runContainers; closing then leaves the layer to open its own paragraphs.
		final DocxXrefLayerHandler layer = new DocxXrefLayerHandler(extent[0], this, new LayerCursor(this.runContainers.peek()), this.indexes,
				image.xrefLayer, data, type);
		closeParagraph();
		layer.start();
		layer.end();
		this.stackedGen = stackedGen;
		this.lists = lists;
		this.paragraph = paragraph;
		this.runContainers.addAll(runContainers);
	}

	/** The cursor of an xref layer: what the layer has this generator write goes where the cursor is. */
	class LayerCursor extends XmlDomAppender
	{
		LayerCursor(final Element current)
		{
			super(current);
		}

		@Override
		public void open(final String name)
		{
			super.open(name);
			// The text box content becomes the block container, so paragraphs written through the
			// layer go inside the box.
			if (name.equals(WordDocument.TAG_W_TXBX_CONTENT))
				containers.push(getCurrentElement());
			else if (name.equals(WordDocument.TAG_W_P))
			{
				// the paragraph of an anchor's text box
				paragraph = getCurrentElement();
				// Runs of the box's paragraph go directly into it.
				runContainers.push(paragraph);
			}
		}

		@Override
		public void close()
		{
			// Checked before super.close moves the cursor off the element.
			final boolean box = isCurrently(WordDocument.TAG_W_TXBX_CONTENT);
			// Closing a text box or one of its paragraphs flushes buffered text into that
			// paragraph.
			if (box || isCurrently(WordDocument.TAG_W_P))
				closeParagraph();
			if (box)
			{
				// a text box holds at least one paragraph
				if (!getCurrentElement().hasChildNodes())
					element(getCurrentElement(), WordDocument.TAG_W_P);
				containers.pop();
			}
			super.close();
		}
	}

	@Override
	protected void insertPicture(final ImageType type, final MediaData image, final TargetExtent targetExtent)
	{
		if (this.paragraph == null)
			openParagraph(WordDocument.DEFAULT_PARAGRAPH_STYLE, null);
		// The document stores the media part and returns the relationship id that the blip embeds.
		final String rId = this.getDocument().addMedia("word/media/image%d.", type, image);
		// The first picture gets id 1 and the name "Picture 1"; docPr and cNvPr share the id.
		final String id = this.indexes.next("docPrId");
		// Twips are converted to EMU, used for both the inline extent and the shape transform.
		final String cx = Integer.toString(WordDocument.convertFromTwipsToEMU(targetExtent.twipsWidth));
		final String cy = Integer.toString(WordDocument.convertFromTwipsToEMU(targetExtent.twipsHeight));

		final Element drawing = element(addRun(null), WordDocument.TAG_W_DRAWING);
		// Inline, with zero distance from the text on every side.
		final Element inline = element(drawing, WordDocument.TAG_WP_INLINE, WordDocument.TAG_DIST_T, "0", WordDocument.TAG_DIST_B, "0",
				WordDocument.TAG_DIST_L, "0", WordDocument.TAG_DIST_R, "0");
		inline.setAttribute(WordDocument.TAG_XMLNS_WP, "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing");
		element(inline, WordDocument.TAG_WP_EXTENT, WordDocument.TAG_CX, cx, WordDocument.TAG_CY, cy);
		element(inline, WordDocument.TAG_WP_DOC_PR, WordDocument.TAG_ID, id, WordDocument.TAG_NAME, "Picture " + id);
		final Element graphic = element(inline, WordDocument.TAG_A_GRAPHIC);
		graphic.setAttribute(WordDocument.TAG_XMLNS_A, WordDocument.SCHEMAS_DRAWING_ML);
		final Element data = element(graphic, WordDocument.TAG_A_GRAPHIC_DATA, WordDocument.TAG_URI, WordDocument.SCHEMAS_DRAWING_ML_2006_PICTURE);
		final Element pic = element(data, WordDocument.TAG_PIC_PIC);
		pic.setAttribute(WordDocument.TAG_XMLNS_PIC, WordDocument.SCHEMAS_DRAWING_ML_2006_PICTURE);
		final Element nvPicPr = element(pic, WordDocument.TAG_PIC_NV_PIC_PR);
		element(nvPicPr, WordDocument.TAG_PIC_C_NV_PR, WordDocument.TAG_ID, id, WordDocument.TAG_NAME, "Picture " + id);
		element(nvPicPr, WordDocument.TAG_PIC_C_NV_PIC_PR);
		final Element blipFill = element(pic, WordDocument.TAG_PIC_BLIP_FILL);
		element(blipFill, WordDocument.TAG_A_BLIP, WordDocument.TAG_R_EMBED, rId);
		element(element(blipFill, WordDocument.TAG_A_STRETCH), WordDocument.TAG_A_FILL_RECT);
		final Element spPr = element(pic, WordDocument.TAG_PIC_SP_PR);
		final Element xfrm = element(spPr, WordDocument.TAG_A_XFRM);
		element(xfrm, WordDocument.TAG_A_OFF, WordDocument.TAG_X, "0", WordDocument.TAG_Y, "0");
		element(xfrm, WordDocument.TAG_A_EXT, WordDocument.TAG_CX, cx, WordDocument.TAG_CY, cy);
		element(element(spPr, WordDocument.TAG_A_PRST_GEOM, WordDocument.TAG_PRST, "rect"), WordDocument.TAG_A_AV_LST);
	}

	// ------------------------------------------------------------------------------
	// End of document
	// ------------------------------------------------------------------------------

	@Override
	public void close() throws IOException
	{
		// Marks still pending after the last paragraph get a default paragraph, so they are
		// written.
		if (!this.pendingMarks.isEmpty())
			openParagraph(WordDocument.DEFAULT_PARAGRAPH_STYLE, null);
		closeParagraph();
		// template properties written in the template's own text
		final PropertyMatcher matcher = new PropertyMatcher(this.getTemplateProperties());
		// Every w:t of the main part, template text and generated text alike, goes through the
		// matcher.
		final NodeList texts = this.dom.getElementsByTagName(WordDocument.TAG_W_T);
		for (int i = 0; i < texts.getLength(); i++)
			matcher.match(texts.item(i));
		// The superclass runs only once all content and substitutions are in the DOM.
		super.close();
	}
}
