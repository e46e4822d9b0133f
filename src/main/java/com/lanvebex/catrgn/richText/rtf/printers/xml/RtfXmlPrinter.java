/*
 * Turns a parsed RTF document tree into indented UTF-8 XML in two passes that share the fields
 * below. In the first pass the RTF visit methods build an in-memory tree of XmlNode, XmlLeaf and
 * XmlAttribute objects. Each visit creates its element under currentNode, moves down into it, and
 * climbs back with getParent, so every push must be matched by the same number of pops.
 * visit(RtfDocument) starts that tree and stores it in rootNode. print(RtfDocument, OutputStream)
 * then walks rootNode with the XML visit methods, which write tags, escaped values and tab
 * indentation to the writer; colour and font indexes are resolved through the document field along
 * the way.
 */
package com.lanvebex.catrgn.richText.rtf.printers.xml;

import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfCharacterTextProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfDocumentProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfNumberingProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfSectionProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfStyleProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableCellProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableRowProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTextParagraphProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfBorderProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfFontFormattingProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfHyphenationProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.RtfStructure;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfAnnotation;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfBookmark;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfColor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfDrawingObject;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfFile;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfIndexEntry;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfPicture;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfAuthor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfCategory;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfComments;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfCompany;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfDocumentComments;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfFieldType;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfHyperlinkBase;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfKeywords;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfManager;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfName;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfObjectClass;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfObjectData;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfOperator;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfPcData;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfSubject;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfText;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTextAfter;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTextBefore;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTitle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData.RtfDataField;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData.RtfListLevelNumbers;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData.RtfListLevelText;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData.RtfSData;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfBackupTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfCreationTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfPrintTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfRevisionTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time.RtfTime;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfColorTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfDocument;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfFileTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfFootnote;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfGenerator;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfInformation;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfMathProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfSection;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfXmlNamespaceTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fields.RtfField;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fields.RtfFieldInstance;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fields.RtfFieldResult;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fonts.RtfFont;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fonts.RtfFontTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.headersfooters.RtfHeaderFooter;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.headersfooters.RtfHeadersFooters;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfList;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListLevel;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListOverride;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListOverrideLevel;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListOverrideTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.objects.RtfMath;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.objects.RtfObject;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.objects.RtfObjectResult;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTableCell;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTableRow;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.texts.RtfCharacterText;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.texts.RtfTextParagraph;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.revisions.RtfRevisionSaveIDTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.revisions.RtfRevisionTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfCharacterStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfSectionStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfStyleRestrictions;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfStyleSheet;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfTableStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfTextParagraphStyle;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.tablesOfContents.RtfTableOfContents;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.tablesOfContents.RtfTableOfContentsEntry;
import com.lanvebex.catrgn.richText.rtf.printers.RtfPrinter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A printer in XML format for RTF documents.
 */
public class RtfXmlPrinter extends RtfPrinter implements XmlEntityVisitor
{
	/**
	 * Receives write and close failures, which are logged here instead of being thrown to the
	 * caller.
	 */
	private static Logger LOGGER = Logger.getLogger(RtfXmlPrinter.class.getName());

	/**
	 * Parent for every element created while building the tree; each RTF visit moves it down into
	 * a new node and must move it back up with getParent before returning.
	 */
	private XmlNode currentNode = null;

	/**
	 * Set at the start of each print call and used to turn colour and font indexes from property
	 * objects into RtfColor and RtfFont entries.
	 */
	private RtfDocument document;

	/**
	 * Number of tabs printIndentation writes after each newline; raised and lowered around a
	 * node's children and around chunked leaf text, so it returns to 0 once the root is written.
	 */
	private int indentationLevel = 0;

	/**
	 * Element created by visit(RtfDocument) with no parent; the serializing pass starts from it.
	 */
	private XmlNode rootNode = null;

	/**
	 * Created anew for each print call over the caller's stream; closing it at the end is what
	 * flushes the buffered characters to that stream.
	 */
	private OutputStreamWriter writer;


	/**
	 * Creates a new RTF printer.
	 */
	public RtfXmlPrinter()
	{
	}

	/**
	 * Writes to standard output; because the writer is closed at the end, and closing an
	 * OutputStreamWriter closes its stream, System.out is closed as well.
	 */
	@Override
	public void print(RtfDocument document) throws IOException
	{
		this.print(document, System.out);
	}

	/**
	 * Runs the building pass through super.print, then serializes the result. rootNode is accepted
	 * right afterwards, so the building pass must have reached visit(RtfDocument), the only place
	 * that sets it. Write errors during serialization are logged by print(String) rather than
	 * thrown.
	 */
	public void print(RtfDocument document, OutputStream stream) throws IOException
	{
		this.document = document;
		// UTF-8 matches the encoding named in the XML declaration written a few steps later.
		this.writer = new OutputStreamWriter(stream, "UTF-8"); //$NON-NLS-1$

		super.print(document);

		// The declaration ends without a newline; the root's opening tag starts on a new line
		// because printOpeningTag begins with printIndentation.
		this.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
		this.rootNode.accept(this);
		// Ends the output with a newline after the root's closing tag.
		this.print("\n"); //$NON-NLS-1$

		try
		{
			// Closing flushes and closes the caller's stream too; a failure here is only logged,
			// so the method still returns normally.
			this.writer.close();
		}
		catch (IOException exception)
		{
			LOGGER.log(Level.SEVERE, "Failed to close the OutputStream!", exception); //$NON-NLS-1$
		}
	}

	/**
	 * Appends raw text with no escaping; an IOException is logged together with the text and
	 * swallowed, so the following writes are still attempted.
	 */
	protected void print(String s)
	{
		try
		{
			this.writer.append(s);
		}
		catch (IOException exception)
		{
			LOGGER.log(Level.SEVERE, "Failed to print '" + s + "'.", exception); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Each "\n" in the text is replaced by the marker %CRLF%, so "a\nb" becomes the leaf value
	 * "a%CRLF%b" and the value itself holds no newline; every other character, "\r" included, is
	 * kept.
	 */
	protected void print(RtfPcData data, String tagName)
	{
		new XmlLeaf(tagName, data.getData().replace("\n", "%CRLF%"), this.currentNode); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Unlike the RtfPcData overload, the data is kept exactly as stored, newlines included.
	 */
	protected void print(RtfSData data, String tagName)
	{
		new XmlLeaf(tagName, data.getData(), this.currentNode);
	}

	/**
	 * The leaf text is whatever the time entry's own print() returns.
	 */
	protected void print(RtfTime time, String tagName)
	{
		new XmlLeaf(tagName, time.print(), this.currentNode);
	}

	/**
	 * Escapes the XML special characters of a text or attribute value.
	 */
	private static String escape(String value)
	{
		// The ampersand must be replaced first, otherwise the '&' inside entities added by the
		// later replacements would be escaped again, for example "<" would become "&amp;lt;".
		// Single quotes are left as they are, which is enough only because attributes are always
		// written in double quotes.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	/**
	 * Writes a border element only when at least one field differs from its empty value: colour
	 * index above -1, or non-zero style, thickness or width; a border with index -1 and all zeros
	 * leaves no trace. The node pushed here is popped by visit(RtfBorderProperties), so border
	 * properties must reach this visitor only through this method, and the push and the pop must
	 * stay paired.
	 */
	private void printBorder(RtfBorderProperties border, String tagName) throws IOException
	{
		if (border.getColorIndex() > -1 || border.getStyle() != 0 || border.getThickness() != 0 || border.getWidth() != 0)
		{
			this.currentNode = new XmlNode(tagName, this.currentNode);

			border.accept(this);
		}
	}

	/**
	 * Dispatches each child back into this visitor in iteration order, so children appear in the
	 * XML in the same order as in the RTF tree; the caller must already have moved currentNode to
	 * the element the children belong under.
	 */
	protected void printChilds(RtfNode node) throws IOException
	{
		for (RtfStructure child : node)
		{
			child.accept(this);
		}
	}

	/**
	 * Written straight after the current output with no newline, so a short leaf's closing tag
	 * stays on the value's line; visit(XmlNode) prints the indentation itself before calling this.
	 */
	private void printClosingTag(String name)
	{
		this.print("</" + name + ">"); //$NON-NLS-2$ //$NON-NLS-1$
	}

	/**
	 * Starts a new line and indents it with one tab per level, e.g. level 2 yields a newline
	 * followed by two tabs.
	 */
	private void printIndentation()
	{
		this.print("\n"); //$NON-NLS-1$
		for (int index = 0; index < this.indentationLevel; ++index)
		{
			this.print("\t"); //$NON-NLS-1$
		}
	}

	/**
	 * Each element begins on its own line at the current depth; attributes are written by
	 * visit(XmlAttribute) in list order, each bringing its own leading space.
	 */
	private void printOpeningTag(String name, List<XmlAttribute> attributes)
	{
		this.printIndentation();
		this.print("<" + name); //$NON-NLS-1$
		for (XmlAttribute attribute : attributes)
		{
			attribute.accept(this);
		}
		this.print(">"); //$NON-NLS-1$
	}

	/**
	 * Same start as printOpeningTag, but the element is closed at once with "/>"; used for leaves
	 * without a value and nodes without children.
	 */
	private void printTag(String name, List<XmlAttribute> attributes)
	{
		this.printIndentation();
		this.print("<" + name); //$NON-NLS-1$
		for (XmlAttribute attribute : attributes)
		{
			attribute.accept(this);
		}
		this.print("/>"); //$NON-NLS-1$
	}

	/**
	 * Annotations add no XML, and their children are not visited.
	 */
	@Override
	public void visit(RtfAnnotation annotation) throws IOException
	{
	}

	@Override
	public void visit(RtfAuthor author) throws IOException
	{
		this.print(author, "author"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfBackupTime time) throws IOException
	{
		this.print(time, "backupTime"); //$NON-NLS-1$
	}

	/**
	 * Bookmarks add no XML.
	 */
	@Override
	public void visit(RtfBookmark bookmark) throws IOException
	{
	}

	/**
	 * Fills the element printBorder has just pushed: the colour only when the index resolves to a
	 * colour, while style, thickness and width are always written.
	 */
	@Override
	public void visit(RtfBorderProperties properties) throws IOException
	{
		RtfColor color = this.document.findColor(properties.getColorIndex());
		if (color != null)
		{
			this.currentNode.add(new XmlAttribute("color", color.toHexadecimalString())); //$NON-NLS-1$
		}
		this.currentNode.add(new XmlAttribute("style", properties.getStyleName())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("thickness", properties.getThicknessName())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("width", properties.getWidth())); //$NON-NLS-1$

		// Matches the push in printBorder; without it every later element would nest inside this
		// border.
		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfCategory category) throws IOException
	{
		this.print(category, "category"); //$NON-NLS-1$
	}

	/**
	 * Builds characterText with a properties child and a content child; content is pushed after
	 * the properties pop, so the final step climbs two levels back to the caller's node.
	 */
	@Override
	public void visit(RtfCharacterText characterText) throws IOException
	{
		this.currentNode = new XmlNode("characterText", this.currentNode); //$NON-NLS-1$
		this.currentNode = new XmlNode("properties", this.currentNode); //$NON-NLS-1$
		// Anything the properties visit adds lands under the properties node pushed just before.
		characterText.getCharacterTextProperties().accept(this);
		this.currentNode = this.currentNode.getParent();
		this.currentNode = new XmlNode("content", this.currentNode); //$NON-NLS-1$
		this.printChilds(characterText);
		this.currentNode = this.currentNode.getParent().getParent();
	}

	@Override
	public void visit(RtfCharacterStyle style) throws IOException
	{
		// The index attribute is written from getIndex().intValue(), so the style's index must be
		// set.
		this.currentNode = new XmlNode("characterStyle", this.currentNode); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("index", style.getIndex().intValue())); //$NON-NLS-1$

		this.printChilds(style);

		this.currentNode = this.currentNode.getParent();
	}

	/**
	 * Writes one borderAll element for the text border, then the font formatting element, both
	 * under the properties node that visit(RtfCharacterText) pushed.
	 */
	@Override
	public void visit(RtfCharacterTextProperties properties) throws IOException
	{
		this.printBorder(properties.getBorder(), "borderAll"); //$NON-NLS-1$
		properties.getFontFormatting().accept(this);
	}

	@Override
	public void visit(RtfColor color) throws IOException
	{
		// Each colour becomes a leaf holding its hexadecimal string, in the colour table's order.
		new XmlLeaf("color", color.toHexadecimalString(), this.currentNode); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfColorTable colorTable) throws IOException
	{
		// Colour table children are colours, each added as a leaf under this node.
		this.currentNode = new XmlNode("colorTable", this.currentNode); //$NON-NLS-1$
		this.printChilds(colorTable);
		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfComments comments) throws IOException
	{
		this.print(comments, "comments"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfCompany company) throws IOException
	{
		this.print(company, "company"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfCreationTime time) throws IOException
	{
		this.print(time, "creationTime"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfDataField dataField) throws IOException
	{
		this.print(dataField, "dataField"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfDocument document) throws IOException
	{
		// A null parent makes this the root; rootNode keeps a reference because currentNode moves
		// away from it during the walk.
		this.currentNode = new XmlNode("document", null); //$NON-NLS-1$
		this.rootNode = this.currentNode;

		// Document properties are visited before the content, so they become the root's first
		// child.
		document.getDocumentProperties().accept(this);

		this.currentNode = new XmlNode("content", this.currentNode); //$NON-NLS-1$
		this.printChilds(document);
		// Leaves currentNode on the root, which has no parent to climb to.
		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfDocumentComments comments) throws IOException
	{
		this.print(comments, "documentComments"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfDocumentProperties properties) throws IOException
	{
		// Builds a properties element with a charset child carrying name and codePage attributes,
		// then defaultFont and defaultLanguage leaves beside it, and returns to the root.
		this.currentNode = new XmlNode("properties", this.currentNode); //$NON-NLS-1$

		this.currentNode = new XmlNode("charset", this.currentNode); //$NON-NLS-1$
		this.currentNode.getAttributes().add(new XmlAttribute("name", properties.getCharset())); //$NON-NLS-1$
		this.currentNode.getAttributes().add(new XmlAttribute("codePage", properties.getCharsetCodePage())); //$NON-NLS-1$
		this.currentNode = this.currentNode.getParent();

		new XmlLeaf("defaultFont", properties.getDefaultFont(), this.currentNode); //$NON-NLS-1$
		new XmlLeaf("defaultLanguage", properties.getDefaultLanguage(), this.currentNode); //$NON-NLS-1$

		this.currentNode = this.currentNode.getParent();
	}

	/**
	 * Drawing objects add no XML.
	 */
	@Override
	public void visit(RtfDrawingObject drawingObject) throws IOException
	{
	}

	@Override
	public void visit(RtfField field) throws IOException
	{
		// Field children, such as the instance and the result, nest inside this field element.
		this.currentNode = new XmlNode("field", this.currentNode); //$NON-NLS-1$
		this.printChilds(field);
		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfFieldInstance fieldInstance) throws IOException
	{
		this.currentNode = new XmlNode("fieldInstance", this.currentNode); //$NON-NLS-1$
		this.printChilds(fieldInstance);
		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfFieldResult fieldResult) throws IOException
	{
		this.currentNode = new XmlNode("fieldResult", this.currentNode); //$NON-NLS-1$
		this.printChilds(fieldResult);
		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfFieldType fieldType) throws IOException
	{
		this.print(fieldType, "fieldType"); //$NON-NLS-1$
	}

	/**
	 * Embedded files and the file table add no XML.
	 */
	@Override
	public void visit(RtfFile file) throws IOException
	{
	}

	@Override
	public void visit(RtfFileTable fileTable) throws IOException
	{
	}

	@Override
	public void visit(RtfFont font) throws IOException
	{
		// Font children, such as its name, nest under a font element tagged with the font's index.
		this.currentNode = new XmlNode("font", this.currentNode); //$NON-NLS-1$
		this.currentNode.getAttributes().add(new XmlAttribute("index", font.getIndex().intValue())); //$NON-NLS-1$

		this.printChilds(font);

		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfFontFormattingProperties properties) throws IOException
	{
		// Each index is looked up in the document's colour or font table; an index that finds
		// nothing gives null and that attribute is simply left out.
		RtfColor backgroundColor = this.document.findColor(properties.getBackgroundColorIndex());
		RtfFont font = this.document.findFont(properties.getFontIndex());
		RtfColor foregroundColor = this.document.findColor(properties.getForegroundColorIndex());
		RtfColor underlineColor = this.document.findColor(properties.getUnderlineColorIndex());

		// Builds a font element with a color child holding only the colours that resolved and a
		// style child holding the boolean flags, which are always written.
		this.currentNode = new XmlNode("font", this.currentNode); //$NON-NLS-1$

		this.currentNode = new XmlNode("color", this.currentNode); //$NON-NLS-1$
		if (backgroundColor != null)
		{
			this.currentNode.add(new XmlAttribute("background", backgroundColor.toHexadecimalString())); //$NON-NLS-1$
		}
		if (foregroundColor != null)
		{
			this.currentNode.add(new XmlAttribute("foreground", foregroundColor.toHexadecimalString())); //$NON-NLS-1$
		}
		if (underlineColor != null)
		{
			this.currentNode.add(new XmlAttribute("underline", underlineColor.toHexadecimalString())); //$NON-NLS-1$
		}
		this.currentNode = this.currentNode.getParent();

		this.currentNode = new XmlNode("style", this.currentNode); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("bold", properties.isBold())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("capitals", properties.isCapitals())); //$NON-NLS-1$
		// The font name is written only for a symbol font; other fonts are not named here.
		if (font != null && font.isSymbolFont())
		{
			this.currentNode.add(new XmlAttribute("font", font.getFontName())); //$NON-NLS-1$
		}
		this.currentNode.add(new XmlAttribute("italic", properties.isItalic())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("smallCapitals", properties.isSmallCapitals())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("striked", properties.isStriked())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("subscript", properties.isSubscript())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("superscript", properties.isSuperscript())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("underlined", properties.isUnderlined())); //$NON-NLS-1$
		this.currentNode = this.currentNode.getParent();

		// Pops the font node itself; the color and style nodes were each popped right after being
		// filled.
		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfFontTable fontTable) throws IOException
	{
		this.currentNode = new XmlNode("fontTable", this.currentNode); //$NON-NLS-1$
		this.printChilds(fontTable);
		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfFootnote footnote) throws IOException
	{
	}

	/**
	 * Generator children nest inside this element.
	 */
	@Override
	public void visit(RtfGenerator generator) throws IOException
	{
		this.currentNode = new XmlNode("generator", this.currentNode); //$NON-NLS-1$
		this.printChilds(generator);
		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfHeaderFooter headerFooter) throws IOException
	{
		// The element name is the string getLocation() returns, so that string must be a valid XML
		// name.
		this.currentNode = new XmlNode(headerFooter.getLocation(), this.currentNode);

		this.printChilds(headerFooter);

		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfHeadersFooters headersFooters) throws IOException
	{
		// An empty collection writes nothing, not even an empty element.
		if (!headersFooters.isEmpty())
		{
			this.currentNode = new XmlNode("headersFooters", this.currentNode); //$NON-NLS-1$

			this.printChilds(headersFooters);

			this.currentNode = this.currentNode.getParent();
		}
	}

	@Override
	public void visit(RtfHyperlinkBase hyperlinkBase) throws IOException
	{
		this.print(hyperlinkBase, "hyperlinkBase"); //$NON-NLS-1$
	}

	/**
	 * Hyphenation properties add no XML.
	 */
	@Override
	public void visit(RtfHyphenationProperties properties) throws IOException
	{
	}

	@Override
	public void visit(RtfIndexEntry indexEntry) throws IOException
	{
	}

	@Override
	public void visit(RtfInformation information) throws IOException
	{
		// Scalar statistics become leaves before the children are visited, so the title, author,
		// time and other entries follow them in the output.
		this.currentNode = new XmlNode("information", this.currentNode); //$NON-NLS-1$
		new XmlLeaf("editingTime", information.getEditingTime(), this.currentNode); //$NON-NLS-1$
		new XmlLeaf("internalId", information.getInternalId(), this.currentNode); //$NON-NLS-1$
		new XmlLeaf("internalVersion", information.getInternalVersion(), this.currentNode); //$NON-NLS-1$
		new XmlLeaf("numberOfCharacters", information.getNumberOfCharacters(), this.currentNode); //$NON-NLS-1$
		new XmlLeaf("numberOfCharactersWithoutSpaces", information.getNumberOfCharactersWithoutSpaces(), this.currentNode); //$NON-NLS-1$
		new XmlLeaf("numberOfPages", information.getNumberOfPages(), this.currentNode); //$NON-NLS-1$
		new XmlLeaf("numberOfWords", information.getNumberOfWords(), this.currentNode); //$NON-NLS-1$
		new XmlLeaf("version", information.getVersion(), this.currentNode); //$NON-NLS-1$

		this.printChilds(information);

		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfKeywords keywords) throws IOException
	{
		this.print(keywords, "keywords"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfList list) throws IOException
	{
		this.currentNode = new XmlNode("list", this.currentNode); //$NON-NLS-1$
		// id and templateId are written only when set; type is always written.
		if (list.getIndex() != null)
		{
			this.currentNode.add(new XmlAttribute("id", list.getIndex().intValue())); //$NON-NLS-1$
		}
		if (list.getTemplateId() != null)
		{
			this.currentNode.add(new XmlAttribute("templateId", list.getTemplateId().intValue())); //$NON-NLS-1$
		}
		this.currentNode.add(new XmlAttribute("type", list.getTypeName())); //$NON-NLS-1$

		// Levels are grouped under a levels child, so the closing step climbs two levels.
		this.currentNode = new XmlNode("levels", this.currentNode); //$NON-NLS-1$
		this.printChilds(list);
		this.currentNode = this.currentNode.getParent().getParent();
	}

	@Override
	public void visit(RtfListLevel listLevel) throws IOException
	{
		// All six attributes are always written, followed by the level's own children such as its
		// text and numbers.
		this.currentNode = new XmlNode("listLevel", this.currentNode); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("level", listLevel.getLevel())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("numbering", listLevel.getNumberingName())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("justified", listLevel.getJustifiedName())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("separator", listLevel.getSeparatorName())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("start", listLevel.getStartValue())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("picture", listLevel.getPicture())); //$NON-NLS-1$

		this.printChilds(listLevel);
		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfListLevelNumbers listLevelNumbers) throws IOException
	{
		this.print(listLevelNumbers, "listLevelNumbers"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfListLevelText listLevelText) throws IOException
	{
		this.print(listLevelText, "listLevelText"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfListOverride listOverride) throws IOException
	{
		// id and listId are written only when set.
		this.currentNode = new XmlNode("listOverride", this.currentNode); //$NON-NLS-1$
		if (listOverride.getIndex() != null)
		{
			this.currentNode.add(new XmlAttribute("id", listOverride.getIndex().intValue())); //$NON-NLS-1$
		}
		if (listOverride.getListIndex() != null)
		{
			this.currentNode.add(new XmlAttribute("listId", listOverride.getListIndex().intValue())); //$NON-NLS-1$
		}

		// As with lists, the levels wrapper means the closing step climbs two levels.
		this.currentNode = new XmlNode("levels", this.currentNode); //$NON-NLS-1$
		this.printChilds(listOverride);
		this.currentNode = this.currentNode.getParent().getParent();
	}

	@Override
	public void visit(RtfListOverrideLevel listOverrideLevel) throws IOException
	{
		// A leaf added under the current node without a value; currentNode does not move, so
		// nothing can nest inside it and no pop is needed.
		XmlLeaf listOverrideLevelNode = new XmlLeaf("listOverrideLevel", this.currentNode); //$NON-NLS-1$
		listOverrideLevelNode.add(new XmlAttribute("level", listOverrideLevel.getLevel())); //$NON-NLS-1$
		if (listOverrideLevel.getStartValue() != null)
		{
			listOverrideLevelNode.add(new XmlAttribute("start", listOverrideLevel.getStartValue().intValue())); //$NON-NLS-1$
		}
	}

	@Override
	public void visit(RtfListOverrideTable listOverrideTable) throws IOException
	{
		// Override children nest inside this element.
		this.currentNode = new XmlNode("listOverrideTable", this.currentNode); //$NON-NLS-1$
		this.printChilds(listOverrideTable);
		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfListTable listTable) throws IOException
	{
		this.currentNode = new XmlNode("listTable", this.currentNode); //$NON-NLS-1$
		this.printChilds(listTable);
		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfManager manager) throws IOException
	{
		this.print(manager, "manager"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfMath math) throws IOException
	{
		// Math children nest inside this element.
		this.currentNode = new XmlNode("math", currentNode); //$NON-NLS-1$
		this.printChilds(math);
		this.currentNode = this.currentNode.getParent();
	}

	/**
	 * Math properties add no XML.
	 */
	@Override
	public void visit(RtfMathProperties properties) throws IOException
	{
	}

	@Override
	public void visit(RtfName name) throws IOException
	{
		this.print(name, "name"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfNumberingProperties properties) throws IOException
	{
		// Numbering is written only when the numbering value differs from 0xFF or the level is
		// above 9; otherwise this call adds nothing.
		if (properties.getNumbering() != 0xFF || properties.getLevel() > 9)
		{
			RtfColor foregroundColor = this.document.findColor(properties.getForegroundColorIndex());

			this.currentNode = new XmlNode("numbering", this.currentNode); //$NON-NLS-1$
			// Levels below 9 are written one higher and the rest unchanged: 0 becomes 1, 8 becomes
			// 9, 9 stays 9 and 12 stays 12.
			if (properties.getLevel() < 9)
			{
				this.currentNode.add(new XmlAttribute("level", properties.getLevel() + 1)); //$NON-NLS-1$
			}
			else
			{
				this.currentNode.add(new XmlAttribute("level", properties.getLevel())); //$NON-NLS-1$
			}
			this.currentNode.add(new XmlAttribute("start", properties.getStart())); //$NON-NLS-1$

			new XmlLeaf("align", properties.getAlignmentName(), this.currentNode); //$NON-NLS-1$

			// The color element is always created, but it stays empty when the foreground index
			// resolves to no colour.
			this.currentNode = new XmlNode("color", this.currentNode); //$NON-NLS-1$
			if (foregroundColor != null)
			{
				this.currentNode.add(new XmlAttribute("foregroundColor", foregroundColor.toHexadecimalString())); //$NON-NLS-1$
			}
			this.currentNode = this.currentNode.getParent();

			this.currentNode = new XmlNode("style", this.currentNode); //$NON-NLS-1$
			this.currentNode.add(new XmlAttribute("bold", properties.isBold())); //$NON-NLS-1$
			this.currentNode.add(new XmlAttribute("capitals", properties.isCapitals())); //$NON-NLS-1$
			this.currentNode.add(new XmlAttribute("italic", properties.isItalic())); //$NON-NLS-1$
			this.currentNode.add(new XmlAttribute("smallCapitals", properties.isSmallCapitals())); //$NON-NLS-1$
			this.currentNode.add(new XmlAttribute("striked", properties.isStriked())); //$NON-NLS-1$
			this.currentNode.add(new XmlAttribute("underlined", properties.isUnderlined())); //$NON-NLS-1$
			this.currentNode = this.currentNode.getParent();

			// The after and before texts are written from the properties' own entries, without the
			// newline replacement used for pcData leaves.
			this.currentNode = new XmlNode("text", this.currentNode); //$NON-NLS-1$
			new XmlLeaf("after", properties.getTextAfter().getData(), this.currentNode); //$NON-NLS-1$
			new XmlLeaf("before", properties.getTextBefore().getData(), this.currentNode); //$NON-NLS-1$
			this.currentNode = this.currentNode.getParent();

			new XmlLeaf("type", properties.getNumberingName(), this.currentNode); //$NON-NLS-1$

			// A single pop back to the caller matches the numbering push; the color, style and
			// text nodes were already closed.
			this.currentNode = this.currentNode.getParent();
		}
	}

	@Override
	public void visit(RtfObject object) throws IOException
	{
		// The type attribute is written only when set; the children are then walked directly, as
		// printChilds would.
		this.currentNode = new XmlNode("object", this.currentNode); //$NON-NLS-1$
		if (object.getType() != null)
		{
			this.currentNode.add(new XmlAttribute("type", object.getType())); //$NON-NLS-1$
		}

		for (RtfStructure child : object)
		{
			child.accept(this);
		}

		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfObjectClass objectClass) throws IOException
	{
		this.print(objectClass, "objectClass"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfObjectData objectData) throws IOException
	{
		this.print(objectData, "objectData"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfObjectResult objectResult) throws IOException
	{
		// Object result children nest inside this element.
		this.currentNode = new XmlNode("objectResult", this.currentNode); //$NON-NLS-1$
		this.printChilds(objectResult);
		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfOperator operator) throws IOException
	{
		this.print(operator, "operator"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfPicture picture) throws IOException
	{
		// Picture data becomes the leaf text, so long data is split into 128-character lines when
		// serialized; the four sizes are attributes.
		XmlLeaf pictureNode = new XmlLeaf("picture", picture.getData(), this.currentNode); //$NON-NLS-1$
		pictureNode.getAttributes().add(new XmlAttribute("currentHeight", picture.getCurrentHeight())); //$NON-NLS-1$
		pictureNode.getAttributes().add(new XmlAttribute("currentWidth", picture.getCurrentWidth())); //$NON-NLS-1$
		pictureNode.getAttributes().add(new XmlAttribute("initialHeight", picture.getInitialHeight())); //$NON-NLS-1$
		pictureNode.getAttributes().add(new XmlAttribute("initialWidth", picture.getInitialWidth())); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfPrintTime time) throws IOException
	{
		this.print(time, "printTime"); //$NON-NLS-1$
	}

	/**
	 * Revision save ID and revision tables add no XML.
	 */
	@Override
	public void visit(RtfRevisionSaveIDTable revisionSaveIDTable) throws IOException
	{
	}

	@Override
	public void visit(RtfRevisionTable revisionTable) throws IOException
	{
	}

	@Override
	public void visit(RtfRevisionTime time) throws IOException
	{
		this.print(time, "revisionTime"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfSection section) throws IOException
	{
		// Same properties-then-content layout as character text, closed with a two-level climb.
		this.currentNode = new XmlNode("section", this.currentNode); //$NON-NLS-1$

		this.currentNode = new XmlNode("properties", this.currentNode); //$NON-NLS-1$
		section.getSectionProperties().accept(this);
		this.currentNode = this.currentNode.getParent();

		this.currentNode = new XmlNode("content", this.currentNode); //$NON-NLS-1$
		this.printChilds(section);
		this.currentNode = this.currentNode.getParent().getParent();
	}

	@Override
	public void visit(RtfSectionProperties properties) throws IOException
	{
		// Writes up to four border elements, then a numberingDefaults element with one child per
		// numbering entry that passes the filter in visit(RtfNumberingProperties); if none pass,
		// it is written as a self-closing tag.
		this.printBorder(properties.getBorderBottom(), "borderBottom"); //$NON-NLS-1$
		this.printBorder(properties.getBorderLeft(), "borderLeft"); //$NON-NLS-1$
		this.printBorder(properties.getBorderRight(), "borderRight"); //$NON-NLS-1$
		this.printBorder(properties.getBorderTop(), "borderTop"); //$NON-NLS-1$

		this.currentNode = new XmlNode("numberingDefaults", this.currentNode); //$NON-NLS-1$
		for (RtfNumberingProperties numbering : properties.getNumberings())
		{
			numbering.accept(this);
		}
		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfSectionStyle style) throws IOException
	{
		// The index is read with intValue(), so it must be set.
		this.currentNode = new XmlNode("sectionStyle", this.currentNode); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("index", style.getIndex().intValue())); //$NON-NLS-1$

		this.printChilds(style);

		this.currentNode = this.currentNode.getParent();
	}

	/**
	 * Style properties and restrictions add no XML, so style elements contain only what their
	 * children add.
	 */
	@Override
	public void visit(RtfStyleProperties properties)
	{
	}

	@Override
	public void visit(RtfStyleRestrictions restrictions)
	{
	}

	@Override
	public void visit(RtfStyleSheet styleSheet) throws IOException
	{
		// Children dispatch to the character, paragraph, section and table style visits, each
		// adding its own element here.
		this.currentNode = new XmlNode("stylesheet", this.currentNode); //$NON-NLS-1$

		for (RtfStructure child : styleSheet)
		{
			child.accept(this);
		}

		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfSubject subject) throws IOException
	{
		this.print(subject, "subject"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfTable table) throws IOException
	{
		// Same properties-then-content layout, closed with a two-level climb.
		this.currentNode = new XmlNode("table", this.currentNode); //$NON-NLS-1$

		this.currentNode = new XmlNode("properties", this.currentNode); //$NON-NLS-1$
		table.getTableProperties().accept(this);
		this.currentNode = this.currentNode.getParent();

		this.currentNode = new XmlNode("content", this.currentNode); //$NON-NLS-1$
		this.printChilds(table);
		this.currentNode = this.currentNode.getParent().getParent();
	}

	/**
	 * Table properties add nothing, so every table's properties element is written as an empty
	 * self-closing tag.
	 */
	@Override
	public void visit(RtfTableProperties properties)
	{
	}

	@Override
	public void visit(RtfTableCell cell) throws IOException
	{
		// Same properties-then-content layout, closed with a two-level climb.
		this.currentNode = new XmlNode("cell", this.currentNode); //$NON-NLS-1$

		this.currentNode = new XmlNode("properties", this.currentNode); //$NON-NLS-1$
		cell.getCellProperties().accept(this);
		this.currentNode = this.currentNode.getParent();

		this.currentNode = new XmlNode("content", this.currentNode); //$NON-NLS-1$
		this.printChilds(cell);
		this.currentNode = this.currentNode.getParent().getParent();
	}

	@Override
	public void visit(RtfTableCellProperties properties) throws IOException
	{
		// Only indexes above 0 are looked up, so index 0 never yields a background: index 3 is
		// resolved, index 0 is skipped. Unlike the other colours, this one is written with a
		// leading "#".
		RtfColor backgroundColor = properties.getBackgroundColorIndex() > 0 ? this.document.findColor(properties.getBackgroundColorIndex()) : null;
		if (backgroundColor != null)
		{
			new XmlLeaf("backgroundColor", "#" + backgroundColor.toHexadecimalString(), this.currentNode); //$NON-NLS-1$ //$NON-NLS-2$
		}
		this.printBorder(properties.getBorderBottom(), "borderBottom"); //$NON-NLS-1$
		this.printBorder(properties.getBorderLeft(), "borderLeft"); //$NON-NLS-1$
		this.printBorder(properties.getBorderRight(), "borderRight"); //$NON-NLS-1$
		this.printBorder(properties.getBorderTop(), "borderTop"); //$NON-NLS-1$

		// colspan and the four merge flags are always written; rightBoundary only when set.
		this.currentNode = new XmlNode("structure", this.currentNode); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("colspan", properties.getColspan())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("firstMergedHorizontally", properties.isFirstMergedHorizontally())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("firstMergedVertically", properties.isFirstMergedVertically())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("mergedHorizontally", properties.isMergedHorizontally())); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("mergedVertically", properties.isMergedVertically())); //$NON-NLS-1$
		if (properties.getRightBoundary() != null)
		{
			this.currentNode.add(new XmlAttribute("rightBoundary", properties.getRightBoundary().intValue())); //$NON-NLS-1$
		}
		this.currentNode = this.currentNode.getParent();
	}

	/**
	 * Tables of contents and their entries add no XML.
	 */
	@Override
	public void visit(RtfTableOfContents tableOfContents)
	{
	}

	@Override
	public void visit(RtfTableOfContentsEntry tableOfContentsEntry)
	{
	}

	@Override
	public void visit(RtfTableStyle style) throws IOException
	{
		// The index is read with intValue(), so it must be set.
		this.currentNode = new XmlNode("tableStyle", this.currentNode); //$NON-NLS-1$
		this.currentNode.add(new XmlAttribute("index", style.getIndex().intValue())); //$NON-NLS-1$

		this.printChilds(style);

		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfTableRow row) throws IOException
	{
		// Same properties-then-content layout, closed with a two-level climb.
		this.currentNode = new XmlNode("row", this.currentNode); //$NON-NLS-1$

		this.currentNode = new XmlNode("properties", this.currentNode); //$NON-NLS-1$
		row.getRowProperties().accept(this);
		this.currentNode = this.currentNode.getParent();

		this.currentNode = new XmlNode("content", this.currentNode); //$NON-NLS-1$
		this.printChilds(row);
		this.currentNode = this.currentNode.getParent().getParent();
	}

	@Override
	public void visit(RtfTableRowProperties properties) throws IOException
	{
		// The alignment leaf is written first, then up to four border elements.
		new XmlLeaf("align", properties.getAlignmentName(), this.currentNode); //$NON-NLS-1$

		this.printBorder(properties.getBorderBottom(), "borderBottom"); //$NON-NLS-1$
		this.printBorder(properties.getBorderLeft(), "borderLeft"); //$NON-NLS-1$
		this.printBorder(properties.getBorderRight(), "borderRight"); //$NON-NLS-1$
		this.printBorder(properties.getBorderTop(), "borderTop"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfText text) throws IOException
	{
		this.print(text, "text"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfTextAfter textAfter) throws IOException
	{
		this.print(textAfter, "textAfter"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfTextBefore textBefore) throws IOException
	{
		this.print(textBefore, "textBefore"); //$NON-NLS-1$
	}

	@Override
	public void visit(RtfTextParagraph textParagraph) throws IOException
	{
		// Same properties-then-content layout, closed with a two-level climb.
		this.currentNode = new XmlNode("textParagraph", this.currentNode); //$NON-NLS-1$

		this.currentNode = new XmlNode("properties", this.currentNode); //$NON-NLS-1$
		textParagraph.getProperties().accept(this);
		this.currentNode = this.currentNode.getParent();

		this.currentNode = new XmlNode("content", this.currentNode); //$NON-NLS-1$
		this.printChilds(textParagraph);
		this.currentNode = this.currentNode.getParent().getParent();
	}

	@Override
	public void visit(RtfTextParagraphProperties properties) throws IOException
	{
		new XmlLeaf("align", properties.getAlignmentName(), this.currentNode); //$NON-NLS-1$
		// left-indent is written only when non-zero, under a hyphenated name unlike the other
		// elements.
		if (properties.getLeftIndent() != 0)
		{
			new XmlLeaf("left-indent", properties.getLeftIndent(), this.currentNode); //$NON-NLS-1$
		}

		this.printBorder(properties.getBorderBottom(), "borderBottom"); //$NON-NLS-1$
		this.printBorder(properties.getBorderLeft(), "borderLeft"); //$NON-NLS-1$
		this.printBorder(properties.getBorderRight(), "borderRight"); //$NON-NLS-1$
		this.printBorder(properties.getBorderTop(), "borderTop"); //$NON-NLS-1$

		// A paragraph without numbering properties gets no numbering element; one with them may
		// still get none, because of the filter in visit(RtfNumberingProperties).
		if (properties.getNumberingProperties() != null)
		{
			properties.getNumberingProperties().accept(this);
		}
	}

	@Override
	public void visit(RtfTextParagraphStyle style) throws IOException
	{
		this.currentNode = new XmlNode("paragraphStyle", this.currentNode); //$NON-NLS-1$
		// A missing index is written as 0 instead of being read with intValue().
		this.currentNode.add(new XmlAttribute("index", (style.getIndex() == null ? 0 : style.getIndex().intValue()))); //$NON-NLS-1$

		this.printChilds(style);

		this.currentNode = this.currentNode.getParent();
	}

	@Override
	public void visit(RtfTitle title) throws IOException
	{
		this.print(title, "title"); //$NON-NLS-1$
	}

	/**
	 * XML namespace tables add no XML.
	 */
	@Override
	public void visit(RtfXmlNamespaceTable xmlNamespaceTable)
	{
	}

	@Override
	public void visit(XmlAttribute attribute)
	{
		// Writes the attribute with a leading space that separates it from the tag name and from
		// other attributes. String.valueOf turns numbers and booleans into text and a null value
		// into "null"; only the value is escaped, the name is written as given.
		this.print(" " + attribute.getName() + "=\"" + escape(String.valueOf(attribute.getValue())) + "\"");  //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
	}

	@Override
	public void visit(XmlLeaf leaf)
	{
		// A leaf with a null value is written as a self-closing tag carrying only its attributes.
		if (leaf.getValue() == null)
		{
			this.printTag(leaf.getName(), leaf.getAttributes());
		}
		else
		{
			this.printOpeningTag(leaf.getName(), leaf.getAttributes());
			if (leaf.getValue() != null)
			{
				// Values longer than 128 characters are split into 128-character lines, one level
				// deeper than the tag, with the closing tag on its own line back at the tag's
				// level. A 300-character value gives indexes 0, 1 and 2, i.e. characters 0-127,
				// 128-255 and 256-299, and stops at index 3 because 384 is not below 300. A value
				// of exactly 128 characters stays inline. The added newlines and tabs become part
				// of the element's text.
				if (leaf.getValue().length() > 128)
				{
					this.indentationLevel++;
					for (int index = 0; index * 128 < leaf.getValue().length(); ++index)
					{
						this.printIndentation();
						// Each chunk is escaped after slicing, so an entity such as &amp; is never
						// cut between two lines.
						this.print(escape(leaf.getValue().substring(index * 128, Math.min((index + 1) * 128, leaf.getValue().length()))));
					}
					this.indentationLevel--;
					this.printIndentation();
				}
				else
				{
					// Short values stay on the opening tag's line, with the closing tag directly
					// after them.
					this.print(escape(leaf.getValue()));
				}
			}
			this.printClosingTag(leaf.getName());
		}
	}

	@Override
	public void visit(XmlNode node)
	{
		// A node with no children is written self-closing even when it has attributes, so empty
		// containers such as a table's properties node appear as a single tag.
		if (node.getChildren().isEmpty())
		{
			this.printTag(node.getName(), node.getAttributes());
		}
		else
		{
			this.printOpeningTag(node.getName(), node.getAttributes());
			// Children are indented one level deeper; after them the closing tag goes on its own
			// line back at the node's level.
			this.indentationLevel++;
			for (XmlTree child : node.getChildren())
			{
				child.accept(this);
			}
			this.indentationLevel--;
			this.printIndentation();
			this.printClosingTag(node.getName());
		}
	}
}
