/*
 * Serializes the DocBook model to UTF-8 DocBook XML. Each start_ and end_ callback opens or closes
 * the element's tag through open and close. These write the attributes that attributesOf finds by
 * reflection and keep the inText stack that decides where layout line breaks may go. Media objects
 * become imageobject elements with base64 data and an optional xreflayer. Annotations and their
 * marks get their own elements, and nested content is sent back through getStackedGenerator(). The
 * XML declaration is written at construction, callbacks must arrive properly nested, and close or
 * dispose ends the run by closing the stream.
 */
package com.lanvebex.catrgn.report.adapter.xmldocbook;

import com.lanvebex.catrgn.report.adapter.DocBookAnnotationInterface;
import com.lanvebex.catrgn.report.adapter.DocBookInterface;
import com.lanvebex.catrgn.report.adapter.SimpleStackedGenDelegate;
import com.lanvebex.catrgn.report.adapter.SimpleStackedGenFootnoteFilter;
import com.lanvebex.catrgn.report.adapter.mediaobject.FileAttachment;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.OleObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Hyperlink;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.TextArea;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.XrefLayer;
import com.lanvebex.catrgn.report.adapter.model.docbook.Abstract;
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
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.ElementFactory;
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
import com.lanvebex.catrgn.report.adapter.model.docbook.TextContainer;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tgroup;
import com.lanvebex.catrgn.report.adapter.model.docbook.Thead;
import com.lanvebex.catrgn.report.adapter.model.docbook.Title;
import com.lanvebex.catrgn.report.adapter.model.docbook.Ulink;
import com.lanvebex.catrgn.report.adapter.model.docbook.Userinput;
import com.lanvebex.catrgn.report.adapter.model.docbook.Xref;
import com.lanvebex.catrgn.report.adapter.util.SimpleXMLStream;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

/**
 * Writes the DocBook model as DocBook XML, in the form DocBookXmlReader reads back: elements with
 * their attributes, the template properties as article meta information, images inline in base64,
 * annotations and their marks.
 */
public class GeneratorXML extends SimpleStackedGenDelegate implements DocBookInterface, DocBookAnnotationInterface {

	/**
	 * UTF-8 writer under the XML stream; close and dispose close it, and with it the underlying
	 * output stream.
	 */
	final Writer out;
	protected final SimpleXMLStream xml;
	/** Template properties written in the article's meta information. */
	final Map<String, String> properties;

	/**
	 * Opens the named file for writing, buffered; it stays open until close or dispose.
	 */
	public GeneratorXML(String outputFilename, Map<String, String> properties) throws IOException {
		this(new BufferedOutputStream(new FileOutputStream(outputFilename)), properties);
	}

	public GeneratorXML(OutputStream out, Map<String, String> properties) throws IOException {
		// Nested content written by this generator (annotation descriptions, text area text) is
		// routed through this stacked generator.
		this.stackedGen = new SimpleStackedGenFootnoteFilter(this);
		this.out = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		this.xml = newXmlStream(this.out);
		// A TreeMap copy writes the meta elements sorted by property name. No properties gives an
		// empty map, so no articleinfo is written.
		this.properties = properties == null ? Collections.emptyMap() : new TreeMap<>(properties);
		// Written straight to the writer, before anything goes through the XML stream.
		this.out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	}

	/** The XML stream this generator writes through; a subclass may supply its own kind. */
	protected SimpleXMLStream newXmlStream(Writer out) {
		return new SimpleXMLStream(out, true);
	}

	/**
	 * The attributes of an element, as its setAttribute accepts them: those it lists itself, or
	 * else each public field that is set, under the first of its names (as is, without a numeric
	 * suffix, or hyphenated) that a new element of the same tag accepts.
	 */
	static List<String> attributesOf(Element element) {
		// Insertion order keeps attributes in the order their fields are first accepted. A later
		// field mapping to the same name replaces the value but keeps the first position.
		final Map<String, String> attributes = new LinkedHashMap<>();
		if (element instanceof Emphasis) {
			((Emphasis) element).collectAttributes(attributes);
		} else {
			// A fresh element of the same tag tests each name form, so setAttribute never runs on
			// the element being written. With a null probe no field qualifies, and the element
			// gets no attributes.
			final Element probe = ElementFactory.newInstance(element.tagName());
			for (Field field : element.getClass().getFields()) {
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				final Object value;
				try {
					value = field.get(element);
				} catch (IllegalAccessException e) {
					continue;
				}
				// Only simple values become attributes; nested objects, lists and unset fields are
				// left out.
				if (value == null || !(value instanceof String || value instanceof Number || value instanceof Enum || value instanceof Boolean))
					continue;
				final String text = value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
				final String name = field.getName();
				// Three name forms are tried in turn. For field "role_2" these are "role_2", then
				// "role", then "role_2". For "fontSize" the hyphenated third form gives
				// "font-size".
				for (String candidate : new String[] { name, name.replaceAll("_\\d*$", ""),
						name.replaceAll("([a-z])([A-Z])", "$1-$2").toLowerCase(Locale.ROOT) }) {
					try {
						// The first form the probe accepts wins. A false result or a
						// RuntimeException moves on to the next form, and if none is accepted the
						// field is skipped.
						if (probe != null && probe.setAttribute(candidate, text)) {
							attributes.put(candidate, text);
							break;
						}
					} catch (RuntimeException e) {
						// not this attribute's form
					}
				}
			}
		}
		// Flattened as name, value, name, value, the pair form the XML stream's tag methods take.
		final List<String> list = new ArrayList<>();
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			list.add(attribute.getKey());
			list.add(attribute.getValue());
		}
		return list;
	}

	/** For each open element: whether it holds text (no layout white space may go in it). */
	final Deque<Boolean> inText = new ArrayDeque<>();

	/**
	 * An empty stack means the document level, which is never text.
	 */
	boolean isInText() {
		return !inText.isEmpty() && inText.peek();
	}

	void open(Element element) throws IOException {
		// The line-break choice uses the parent's state, read before the push, so a tag opened
		// inside text gets no break before it.
		xml.startTag(element.tagName(), !isInText(), attributesOf(element));
		// Text state is inherited: once inside a TextContainer, every descendant counts as text
		// too.
		inText.push(isInText() || element instanceof TextContainer);
		// The articleinfo goes first inside the article, holding one meta element per template
		// property.
		if (element instanceof Article && !properties.isEmpty()) {
			xml.startTag("articleinfo", true);
			for (Map.Entry<String, String> property : properties.entrySet()) {
				xml.startTag("meta", true, "type", "TemplateProperty", "name", property.getKey());
				xml.append(property.getValue());
				xml.endTag("meta", false);
			}
			xml.endTag("articleinfo", true);
		}
	}

	void close(Element element) throws IOException {
		// Popped before the end tag so isInText reflects the parent. A TextContainer never gets a
		// break after its end tag, and neither does any element inside text.
		inText.pop();
		xml.endTag(element.tagName(), !isInText() && !(element instanceof TextContainer));
	}

	@Override
	public Appendable append(CharSequence csq) throws IOException {
		// Text goes to the XML stream in the current position, between whatever tags are open.
		xml.append(csq);
		// Returns the generator, not the XML stream, so chained appends keep going through these
		// overrides.
		return this;
	}

	@Override
	public Appendable append(CharSequence csq, int start, int end) throws IOException {
		xml.append(csq, start, end);
		return this;
	}

	@Override
	public Appendable append(char c) throws IOException {
		xml.append(c);
		return this;
	}

	@Override
	public void close() throws IOException {
		// Ends the document with a newline before closing; dispose closes without it.
		out.append('\n');
		out.close();
	}

	@Override
	public void dispose() throws IOException {
		out.close();
	}

	@Override
	public void putImageObject(ImageObject image) throws IOException {
		// Uses the image's own extent and xref layer.
		putImageObject(image, image.targetExtent, image.xrefLayer);
	}

	/** Writes the image at the given extent (none: its own) and the given xref layer (none: no layer). */
	protected void putImageObject(ImageObject image, TargetExtent extent, XrefLayer layer) throws IOException {
		// Taken once at entry, so every tag of the image, layer included, follows the same
		// line-break choice.
		final boolean newLine = !isInText();
		final List<String> attributes = new ArrayList<>();
		Collections.addAll(attributes, "format", image.type.name().toLowerCase(Locale.ROOT));
		if (image.sourceExtent != null)
			Collections.addAll(attributes, "src-width", Integer.toString(image.sourceExtent.logicWidth), "src-height",
				Integer.toString(image.sourceExtent.logicHeight));
		if (extent != null)
			Collections.addAll(attributes, "width", extent.twipsWidth / 20f + "pt", "height", extent.twipsHeight / 20f + "pt");
		xml.startTag("imageobject", newLine);
		xml.startTag("imagedata", false, attributes);
		// The binary data is written inline as one base64 string with no line breaks.
		xml.append(Base64.getEncoder().encodeToString(image.data.getBinaryData()));
		xml.endTag("imagedata", false);
		if (layer != null) {
			// The layer's children are grouped by kind, all anchors, then all hyperlinks, then all
			// text areas, whatever their order in the layer.
			xml.startTag("xreflayer", newLine, "viewBox", points(layer.viewBox));
			for (com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Anchor anchor : layer.anchors)
				xml.emptyTag("anchor", newLine, SimpleXMLStream.removeNullArgs("id", anchor.id, "rectangle", points(anchor.rectangle)));
			for (Hyperlink link : layer.hyperlinks)
				xml.emptyTag("hyperlink", newLine,
					SimpleXMLStream.removeNullArgs("url", link.url, "shape", link.shape.name(), "points", points(link.points)));
			for (TextArea area : layer.textAreas) {
				xml.startTag("textarea", newLine, "rectangle", points(area.rectangle), "overflow-y",
					Boolean.toString(area.verticalOverflow), "font-height", Float.toString(area.fontHeight));
				// the text area's content is DocBook text, read back in text mode
				inText.push(true);
				// The text area's content is replayed through the stacked generator, so its
				// elements come back into this generator's start_ and end_ methods.
				area.xrefText.accept(getStackedGenerator());
				inText.pop();
				// No break before the end tag, because the closing tag follows the text directly.
				xml.endTag("textarea", false);
			}
			xml.endTag("xreflayer", newLine);
		}
		xml.endTag("imageobject", newLine);
	}

	/** The numbers as DocBookXmlReader.readPoints reads them. */
	static String points(float[] values) {
		// Values are joined by single spaces, so {0, 10.5} gives "0.0 10.5" and an empty array
		// gives "".
		final StringJoiner joiner = new StringJoiner(" ");
		for (float value : values)
			joiner.add(Float.toString(value));
		return joiner.toString();
	}

	/** The OLE object is written by its preview image. */
	@Override
	public void putOleObject(OleObject oleObject) throws IOException {
		// An OLE object with no preview image writes nothing.
		if (oleObject.image != null)
			putImageObject(oleObject.image);
	}

	/** The attachment is written by its icon image. */
	@Override
	public void putFileAttachment(FileAttachment fileAttachment) throws IOException {
		// An attachment with no icon image writes nothing.
		if (fileAttachment.image != null)
			putImageObject(fileAttachment.image);
	}

	@Override
	public void create_annotation(Annotation note) throws IOException {
		// Only the id goes in the tag; the description content becomes its children.
		xml.startTag("annotation", !isInText(), "id", Integer.toString(note.id));
		if (note.description != null)
			note.description.accept(getStackedGenerator());
		xml.endTag("annotation", !isInText());
	}

	@Override
	public void single_mark(AnnotMark mark) throws IOException {
		// Marks are empty tags without line breaks, since they sit inside running text; the id
		// ties them to their annotation.
		xml.emptyTag("annotMark", false, "id", Integer.toString(mark.id));
	}

	@Override
	public void begin_mark(AnnotMarkBegin mark) throws IOException {
		// A begin mark and the end mark with the same id enclose the annotated range between them.
		xml.emptyTag("annotMarkBegin", false, "id", Integer.toString(mark.id));
	}

	@Override
	public void end_mark(AnnotMarkEnd mark) throws IOException {
		xml.emptyTag("annotMarkEnd", false, "id", Integer.toString(mark.id));
	}

	@Override
	public void start_abstract(Abstract element) throws IOException {
		// Every start_ method here just opens the element's tag, and every end_ method closes it.
		// A start and its end must pair and nest, because close pops inText without checking which
		// element is ending.
		open(element);
	}

	@Override
	public void end_abstract(Abstract element) throws IOException {
		close(element);
	}

	@Override
	public void start_article(Article element) throws IOException {
		// For an article, open also writes the articleinfo with the template properties when there
		// are any.
		open(element);
	}

	@Override
	public void end_article(Article element) throws IOException {
		close(element);
	}

	@Override
	public void start_section(Section element) throws IOException {
		open(element);
	}

	@Override
	public void end_section(Section element) throws IOException {
		close(element);
	}

	@Override
	public void start_subtitle(Subtitle element) throws IOException {
		open(element);
	}

	@Override
	public void end_subtitle(Subtitle element) throws IOException {
		close(element);
	}

	@Override
	public void start_beginpage(Beginpage element) throws IOException {
		open(element);
	}

	@Override
	public void end_beginpage(Beginpage element) throws IOException {
		close(element);
	}

	@Override
	public void start_multicolumn(Multicolumn element) throws IOException {
		open(element);
	}

	@Override
	public void end_multicolumn(Multicolumn element) throws IOException {
		close(element);
	}

	@Override
	public void start_itemizedlist(Itemizedlist element) throws IOException {
		// The list's attributes come from its public fields through the name forms tried in
		// attributesOf.
		open(element);
	}

	@Override
	public void end_itemizedlist(Itemizedlist element) throws IOException {
		close(element);
	}

	@Override
	public void start_listitem(Listitem element) throws IOException {
		open(element);
	}

	@Override
	public void end_listitem(Listitem element) throws IOException {
		close(element);
	}

	@Override
	public void start_literallayout(Literallayout element) throws IOException {
		open(element);
	}

	@Override
	public void end_literallayout(Literallayout element) throws IOException {
		close(element);
	}

	@Override
	public void start_mediaobject(Mediaobject element) throws IOException {
		open(element);
	}

	@Override
	public void end_mediaobject(Mediaobject element) throws IOException {
		close(element);
	}

	@Override
	public void start_orderedlist(Orderedlist element) throws IOException {
		open(element);
	}

	@Override
	public void end_orderedlist(Orderedlist element) throws IOException {
		close(element);
	}

	@Override
	public void start_para(Para element) throws IOException {
		open(element);
	}

	@Override
	public void end_para(Para element) throws IOException {
		close(element);
	}

	@Override
	public void start_anchor(Anchor element) throws IOException {
		open(element);
	}

	@Override
	public void end_anchor(Anchor element) throws IOException {
		close(element);
	}

	@Override
	public void start_computeroutput(Computeroutput element) throws IOException {
		open(element);
	}

	@Override
	public void end_computeroutput(Computeroutput element) throws IOException {
		close(element);
	}

	@Override
	public void start_emphasis(Emphasis element) throws IOException {
		// Emphasis is the one element whose attributes come from its own collectAttributes, not
		// from reflection over its fields.
		open(element);
	}

	@Override
	public void end_emphasis(Emphasis element) throws IOException {
		close(element);
	}

	@Override
	public void start_footnote(Footnote element) throws IOException {
		// The footnote's content arrives through the following callbacks before end_footnote,
		// nested inside this tag.
		open(element);
	}

	@Override
	public void end_footnote(Footnote element) throws IOException {
		close(element);
	}

	@Override
	public void start_inlinemediaobject(Inlinemediaobject element) throws IOException {
		open(element);
	}

	@Override
	public void end_inlinemediaobject(Inlinemediaobject element) throws IOException {
		close(element);
	}

	@Override
	public void start_link(Link element) throws IOException {
		open(element);
	}

	@Override
	public void end_link(Link element) throws IOException {
		close(element);
	}

	@Override
	public void start_literal(Literal element) throws IOException {
		open(element);
	}

	@Override
	public void end_literal(Literal element) throws IOException {
		close(element);
	}

	@Override
	public void start_subscript(Subscript element) throws IOException {
		open(element);
	}

	@Override
	public void end_subscript(Subscript element) throws IOException {
		close(element);
	}

	@Override
	public void start_superscript(Superscript element) throws IOException {
		open(element);
	}

	@Override
	public void end_superscript(Superscript element) throws IOException {
		close(element);
	}

	@Override
	public void start_ulink(Ulink element) throws IOException {
		open(element);
	}

	@Override
	public void end_ulink(Ulink element) throws IOException {
		close(element);
	}

	@Override
	public void start_userinput(Userinput element) throws IOException {
		open(element);
	}

	@Override
	public void end_userinput(Userinput element) throws IOException {
		close(element);
	}

	@Override
	public void start_xref(Xref element) throws IOException {
		open(element);
	}

	@Override
	public void end_xref(Xref element) throws IOException {
		close(element);
	}

	@Override
	public void start_caption(Caption element) throws IOException {
		open(element);
	}

	@Override
	public void end_caption(Caption element) throws IOException {
		close(element);
	}

	@Override
	public void start_title(Title element) throws IOException {
		open(element);
	}

	@Override
	public void end_title(Title element) throws IOException {
		close(element);
	}

	@Override
	public void start_table(Table element) throws IOException {
		open(element);
	}

	@Override
	public void end_table(Table element) throws IOException {
		close(element);
	}

	@Override
	public void start_tgroup(Tgroup element) throws IOException {
		open(element);
	}

	@Override
	public void end_tgroup(Tgroup element) throws IOException {
		close(element);
	}

	@Override
	public void start_colspec(Colspec element) throws IOException {
		// Even a column spec, which holds no content, is written through open and close as a start
		// and end tag pair.
		open(element);
	}

	@Override
	public void end_colspec(Colspec element) throws IOException {
		close(element);
	}

	@Override
	public void start_thead(Thead element) throws IOException {
		open(element);
	}

	@Override
	public void end_thead(Thead element) throws IOException {
		close(element);
	}

	@Override
	public void start_tbody(Tbody element) throws IOException {
		open(element);
	}

	@Override
	public void end_tbody(Tbody element) throws IOException {
		close(element);
	}

	@Override
	public void start_row(Row element) throws IOException {
		open(element);
	}

	@Override
	public void end_row(Row element) throws IOException {
		close(element);
	}

	@Override
	public void start_entry(Entry element) throws IOException {
		// Table entries go through the same generic open and close as every other element.
		open(element);
	}

	@Override
	public void end_entry(Entry element) throws IOException {
		// Closing the entry pops its inText state, so a following entry starts from the row's
		// state.
		close(element);
	}
}
