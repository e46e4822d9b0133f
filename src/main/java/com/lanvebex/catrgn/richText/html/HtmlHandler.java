/*
 * Converts a stream of HTML parser events into a flat list of RichToken start-tag, end-tag, text
 * and media tokens that describe a DocBook-style tree of sections, paragraphs, lists, tables,
 * links and footnotes. startElement and endElement switch on the lower-cased tag name and drive
 * this; characters adds collapsed text and opens a default paragraph when needed. Shared state
 * ties the steps together: elementStack mirrors every open start tag in richTokens,
 * formattingHandler is saved on each start tag and restored on each end tag, tableStack tracks
 * columns, spans and edge cells, and sectionFlowStack bounds heading depth. Some steps rewrite
 * tokens already emitted: column specs are inserted after the Tgroup start, data-URL download
 * links become file attachments, and footnote text is moved into its references. endDocument
 * closes whatever is still open so the token list ends balanced.
 */
package com.lanvebex.catrgn.richText.html;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.pervasive.util.StringInputStream;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.report.adapter.mediaobject.FileAttachment;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.model.docbook.BorderStyle;
import com.lanvebex.catrgn.report.adapter.model.docbook.Cite;
import com.lanvebex.catrgn.report.adapter.model.docbook.Colspec;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Enums;
import com.lanvebex.catrgn.report.adapter.model.docbook.Footnote;
import com.lanvebex.catrgn.report.adapter.model.docbook.FormattingElement;
import com.lanvebex.catrgn.report.adapter.model.docbook.Itemizedlist;
import com.lanvebex.catrgn.report.adapter.model.docbook.Listitem;
import com.lanvebex.catrgn.report.adapter.model.docbook.Literallayout;
import com.lanvebex.catrgn.report.adapter.model.docbook.Orderedlist;
import com.lanvebex.catrgn.report.adapter.model.docbook.Para;
import com.lanvebex.catrgn.report.adapter.model.docbook.Row;
import com.lanvebex.catrgn.report.adapter.model.docbook.Section;
import com.lanvebex.catrgn.report.adapter.model.docbook.Table;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tbody;
import com.lanvebex.catrgn.report.adapter.model.docbook.TextContainer;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tgroup;
import com.lanvebex.catrgn.report.adapter.model.docbook.Thead;
import com.lanvebex.catrgn.report.adapter.model.docbook.Title;
import com.lanvebex.catrgn.report.adapter.model.docbook.Ulink;
import com.lanvebex.catrgn.richText.html.css.BorderFormat;
import com.lanvebex.catrgn.richText.html.css.CssColor;
import com.lanvebex.catrgn.richText.html.css.CssColors;
import com.lanvebex.catrgn.richText.html.css.CssConstants;
import com.lanvebex.catrgn.richText.html.css.CssFonts;
import com.lanvebex.catrgn.richText.html.css.CssHandler;
import com.lanvebex.catrgn.richText.html.css.CssReader;
import com.lanvebex.catrgn.richText.html.css.CssStylesheet;
import com.lanvebex.catrgn.richText.html.css.Length;
import com.lanvebex.catrgn.richText.html.css.RelativeLength;
import com.lanvebex.catrgn.richText.html.css.RelativeLengthUnit;
import com.lanvebex.catrgn.richText.html.css.TwipsLength;
import com.lanvebex.catrgn.richText.html.parser.Attribute;
import com.lanvebex.catrgn.richText.html.parser.DefaultHandler;
import com.lanvebex.doelan.parsing.StringParserInput;
import com.lanvebex.elorn.imagemisc.ImageInfoReader;
import com.lanvebex.elorn.ngc.ImageInfo;
import com.lanvebex.elorn.ngc.style.CssUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlHandler extends DefaultHandler implements FormattingCallbacks {
	/**
	 * Shared marker elements: endDocElement(Element) compares them by identity, so a tag must
	 * close with the same instance it opened with.
	 */
	static final Table DOC_TABLE = new Table();
	static final Thead DOC_THEAD = new Thead();
	static final Tbody DOC_TBODY = new Tbody();
	static final Row DOC_ROW = new Row();
	static final Para DOC_PARA = new Para();
	static final Section DOC_SECTION = new Section();
	static final Title DOC_TITLE = new Title();
		
	static final Literallayout DOC_PRE = new Literallayout(Enums.Class_.Monospaced);
	static final Literallayout DOC_PRE_NORMAL = new Literallayout(Enums.Class_.Normal);						
	static final Itemizedlist DOC_ITEMISEDLIST = new Itemizedlist();
	static final Orderedlist DOC_ORDEREDLIST = new Orderedlist();
	static final Listitem DOC_LISTITEM = new Listitem();
	/**
	 * A line break is emitted as a carriage-return text token, not as an element.
	 */
	static final RichToken.PutText DOC_NEWLINE = new RichToken.PutText("\r");
	static final RichToken.PutText DOC_SPACE = new RichToken.PutText(" ");
	static final String  FOOTNOTE_PARA_STYLE = "footnote text"; 
	/**
	 * Bit flags OR-ed into htmlState; IN_HEADER and IN_IGNORED suppress text, and IN_PRE keeps
	 * whitespace as written.
	 */
	static final int
		IN_NONE = 0,
		IN_HEADER = 1,
		IN_BODY = 2,
		IN_IGNORED = 4,
		IN_PRE = 16;

	/**
	 * Whitespace collapsing states: SPACE_INIT drops leading whitespace, SPACE_ACCEPT follows
	 * visible text, and SPACE_PENDING means whitespace was seen after text and one space is still
	 * owed.
	 */
	static final int
			SPACE_INIT = 0, 
			SPACE_ACCEPT = 1, 
			SPACE_PENDING = 2;
			
	/**
	 * The first pattern captures the charset token after "charset=" in a meta content value; the
	 * second matches a base64 data URL prefix and captures its MIME type in group 1.
	 */
	static final Pattern
		PATTERN_META_CHARSET = Pattern.compile("charset=([^ ()<>@,;:\\\"/\\[\\]?.=]*|\"[^\"]=*\")"),
		PATTERN_INLINE_B64DATA = Pattern.compile("^data:([^;]+);base64,");

	/**
	 * Maps the band order used in endTable (left, top, right, bottom cells) to an index into
	 * borders.sides; the left band reads side 3, the top band side 0.
	 */
	static final int CSS_BORDER_SIDES[] = { 3, 0, 1, 2 };
	/** Upper bound of colspan and span values, as defined by HTML */
	private static final int MAX_COLUMN_SPAN = 1000;
	/**
	 * Opening and closing quote pairs for q elements: depth 1 uses indexes 0 and 1, and depth 2 or
	 * deeper uses indexes 2 and 3, because the index is capped with Math.min.
	 */
	static final String QUOTES[] = { "\"", "\"", "'", "'" };

	/**
	 * if true a charset declaration in the document throws a ChangeCharsetException
	 */
	final boolean charsetException;
	
	/**
	 * Open output elements, top last; each entry matches a StartTag already in richTokens that has
	 * no EndTag yet.
	 */
	List<Element> 
		elementStack = new ArrayList<>();
	/**
	 * The output token list; some methods insert into it or cut it back after tokens have been
	 * added.
	 */
	List<RichToken> richTokens = new ArrayList<>();
	List<TableState> tableStack = new ArrayList<>();
	/**
	 * One flow per nesting context (root, table cell, list item, footnote section); a heading
	 * cannot close sections opened outside the current flow.
	 */
	List<SectionFlow> sectionFlowStack = new ArrayList<>();
	/**
	 * Current element and its previous sibling, kept for stylesheet selector matching;
	 * startElement pushes a child and endElement pops back to the parent.
	 */
	SimpleHtmlElement styleCurrentElement = null;
	SimpleHtmlElement stylePreviousElement = null;
	
	/**
	 * Non-null only while inside a style element; characters then collects the raw CSS here
	 * instead of emitting text.
	 */
	StringBuilder textBuffer = null;

	int htmlState = IN_NONE;
	int sectionDepth = 0;
	int quoteDepth = 0;
	int footnoteCounter = 0;
	int spaceProcessingState = SPACE_INIT;
	/**
	 * Set while a heading sits directly in th, td or li; closeSectionsToLevel then lowers the
	 * depth counter without ending Section elements.
	 */
	boolean sectionStarted;
	List<String> tagListForSection = Arrays.asList("th", "td", "li");

	boolean inSectionFootnotes= false;
	/**
	 * Footnote bodies captured by processFootnotes, keyed by the list item id, and later inserted
	 * by updateFootnotes.
	 */
	Map<String, List<RichToken>> footnotesMap = new HashMap<>();
	

	CssStylesheet stylesheet = new CssStylesheet();
	
	FormattingHandler formattingHandler = new FormattingHandler();
	
	/**
	 * Create an handler
	 * where charset declarations do not throw
	 */
	public HtmlHandler() {
		// Delegates with false, so charset declarations are ignored.
		this(false);
	}
	
	/**
	 * @param charsetException is true when a charset declaration
	 * in the document should throw a ChangeCharsetException
	 */
	public HtmlHandler(boolean charsetException) {
		this.charsetException = charsetException;
		// Opens the root section flow at depth 0; startSectionLevel peeks this stack and expects
		// it never to be empty.
		startSectionFlow();
	}
	
	public List<RichToken> getRichTokens() {
		return richTokens;
	}
	
	void addRichToken(int idx, RichToken richToken) {
		richTokens.add(idx, richToken);
	}
	
	
	void addRichToken(RichToken richToken) {
		richTokens.add(richToken);
	}
	
	
	/**
	 * Opens an output element and records it on elementStack; structural elements also call
	 * lockParentFormats first, while formatting elements skip that call.
	 */
	void startDocElement(Element elt) {
		Logger.trace("HtmlHandler.startDocElement {}", elt);
		if (!(elt instanceof FormattingElement))
			formattingHandler.lockParentFormats();
		elementStack.add(elt);
		addRichToken(new RichToken.StartTag(elt));
	}


	/**
	 * Pops the top open element and emits its end tag; it never checks the element type, so
	 * callers that care use the overloads below.
	 */
	Element endDocElement() {
		Element elt = ListUtil.pop(elementStack);
		Logger.trace("HtmlHandler.endDocElement {}", elt);
		addRichToken(new RichToken.EndTag(elt));
		return elt;
	}


	/**
	 * Closes the top element even when it is not the expected one; a mismatch is only logged.
	 */
	Element endDocElement(Element expected) {
		Element elt = endDocElement();
		checkExpected("close element", expected, elt);
		return elt;
	}


	Element endDocElement(Class<? extends Element> expected) throws IOException {
		Element elt = endDocElement();
		checkExpected("close element", expected, elt);
		return elt;
	}


	void checkExpected(String msg, Element expected, Element element) {
		if (element != expected)
			Logger.warn("HtmlHandler: " + msg + " expected {} found {}", expected, element);
	}


	void checkExpected(String msg, Class<? extends Element> expected, Element element) {
		if (!expected.isInstance(element))
			Logger.warn("HtmlHandler: " + msg + " expected {} found {}", expected, element);
	}


	int lastRichToken(Element expected) {
		int it;
		for (it = richTokens.size() - 1; it >= 0; it--) {
			RichToken rt = richTokens.get(it);
			if (rt.getStartTag() != expected)
				break;
		}
		return it;
	}


	/**
	 * Returns the index of the last token whose start tag is an instance of the class, or -1 when
	 * there is none.
	 */
	int lastRichToken(Class<? extends Element> expected) {
		int it;
		for (it = richTokens.size() - 1; it >= 0; it--) {
			Element elt = richTokens.get(it).getStartTag();
			if (expected.isInstance(elt))
				break;
		}
		return it;
	}


	/**
	 * Searches elementStack from the top by identity and returns -1 when the element is not open.
	 */
	int lastStackElement(Element expected) {
		int it;
		for (it = elementStack.size() - 1; it >= 0; it--) {
			Element elt = elementStack.get(it);
			if (elt == expected)
				break;
		}
		return it;
	}


	int lastStackElement(Class<? extends Element> expected) {
		int it;
		for (it = elementStack.size() - 1; it >= 0; it--) {
			Element elt = elementStack.get(it);
			if (expected.isInstance(elt))
				break;
		}
		return it;
	}


	/**
	 * Null or empty yields the default; any other value goes to Integer.parseInt, which throws
	 * NumberFormatException on non-digits.
	 */
	static int parseIntOrDefault(String value, int defValue) {
		return value != null && value.length() != 0 ? Integer.parseInt(value) : defValue;
	}

	/**
	 * Clamps span attributes to 1..MAX_COLUMN_SPAN: "0" gives 1, "5000" gives 1000, and a missing
	 * value gives 1.
	 */
	private static int parseColumnSpan(String value) {
		int span = parseIntOrDefault(value, 1);
		return Math.max(1, Math.min(span, MAX_COLUMN_SPAN));
	}
	
	/**
	 * End stack elements down to the last expected element
	 * @param expected last expected element
	 * @param warn log a warning when the element is not in the stack
	 */
	void endDocElements(Element expected, boolean warn) {
		// Closes every element above the match as well as the match itself; when the element is
		// not open nothing is closed.
		int it = lastStackElement(expected);
		if (it >= 0) {
			for (int top = elementStack.size() - 1; top >= it; top--)
				endDocElement();
		} else if (warn) {
			Logger.warn("HtmlHandler: element {} was not found in stack, last is {}", expected, elementStack);
		}		
	}


	void endDocElements(Class<? extends Element> expected, boolean warn) {
		int it = lastStackElement(expected);
		if (it >= 0) {
			for (int top = elementStack.size() - 1; top >= it; top--)
				endDocElement();
		} else if (warn) {
			Logger.warn("HtmlHandler: element type {} was not found in stack, last is {}", expected, elementStack);
		}
	}


	/**
	 * Adds span column specs while the table's column count is still being collected (initCols >=
	 * 0). After the count is fixed (initCols == -1), specs are only added if the cell reaches
	 * beyond the known columns, which restarts collection from the current count. Each spec's
	 * start and end tokens are inserted at groupOff, just after the Tgroup start tag, and groupOff
	 * advances so the specs stay in column order.
	 */
	void addColspecs(TableState ts, Colspec colspec, int span) {
		if (ts.initCols == -1 && ts.colspecs.size() < ts.colOff + span) {
			ts.initCols = ts.colspecs.size();
		}
		if (ts.initCols >= 0) {
			for (int i = 0; i < span; i++) {
				ts.colspecs.add(colspec);
				ts.rowspans.add(0);
				addRichToken(ts.groupOff++, new RichToken.StartTag(colspec));
				addRichToken(ts.groupOff++, new RichToken.EndTag(colspec));
			}
			// initCols counts the columns seen so far; startRow or endRow copies it into
			// group.cols.
			ts.initCols += span;
		}		
	}
	
	/**
	 * A new flow starts at the current depth, so headings inside it open sections below that
	 * depth.
	 */
	void startSectionFlow() {
		SectionFlow sf = new SectionFlow();
		sf.startDepth = sf.currentDepth = sectionDepth;
		sectionFlowStack.add(sf);
	}

	/**
	 * Closes sections opened inside this flow, returning to the depth it started at.
	 */
	void closeSectionFlow() {
		SectionFlow sf = ListUtil.pop(sectionFlowStack);
		closeSectionsToLevel(sf.startDepth);
	}

	/**
	 * Clamps headings to the current flow: inside a flow started at depth 2, an h1 becomes depth
	 * 3. It closes sections deeper than newDepth - 1 and then opens sections one by one; at depth
	 * 1, an h3 opens two Section elements and leaves depth at 3.
	 */
	void startSectionLevel(int newDepth) throws IOException {
		SectionFlow sf = ListUtil.peek(sectionFlowStack);
		if (newDepth < sf.startDepth)
			newDepth = sf.startDepth + 1;
		closeSectionsToLevel(newDepth - 1);
		while (newDepth > sectionDepth) {
			startDocElement(DOC_SECTION);
			sectionDepth++;
		}
		sf.currentDepth = newDepth;
	}

	/**
	 * Close sections to match depth
	 */
	void closeSectionsToLevel(int depth) {
		// Each loop pass lowers depth by one, and unless sectionStarted is set it ends all open
		// elements down to and including the nearest Section.
		while (depth < sectionDepth) {
			if (!sectionStarted){	
				endDocElements(Section.class, true);
			}
			sectionDepth--;
		}
	}

	
	/**
	 * Text needs a text container: when the top element is already one, nothing is opened and
	 * false is returned; otherwise, including on an empty stack, a paragraph is started and
	 * current formatting applied.
	 */
	boolean startDefaultParagraph() {
		if (!elementStack.isEmpty() && ListUtil.peek(elementStack) instanceof TextContainer)
			return false;
		startParagraph();
		applyFormatting();
		return true;
	}

	/**
	 * Emits the single space deferred by simplifyHtmlSpaces, for example before an inline tag
	 * starts or ends after "a " so "a <b>b</b>" keeps its gap.
	 */
	void processSpacePending() {
		if (spaceProcessingState == SPACE_PENDING) {
			addRichToken(DOC_SPACE);
			spaceProcessingState = SPACE_INIT;
		}
	}

	/**
	 * Stylesheet rules matched for the "print" medium are applied first, then the element's inline
	 * style attribute, so the inline declarations are applied last.
	 */
	void updateCssStyles(SimpleHtmlElement elt, Collection<Attribute> attrs) {
		for (String cssStyle : stylesheet.findStyles(SimpleHtmlElement.HTML_MODEL_ADAPTER, elt, "print", new ArrayList<>()))
			formattingHandler.cssHandler.updateStyles(cssStyle);
		formattingHandler.cssHandler.updateStyles(Attribute.value(attrs, "style", ""));
	}

	void applyFormatting() {
		formattingHandler.applyFormats(this);
	}

	/**
	 * Shared path for inline tags: make sure a paragraph is open, flush a pending space, then
	 * merge CSS and emit the resulting formatting elements.
	 */
	public void defaultStartInlineElement(SimpleHtmlElement elt, Collection<Attribute> attrs) {
		startDefaultParagraph();
		processSpacePending();
		updateCssStyles(elt, attrs);
		applyFormatting();
	}


	@Override
	public void beginTag(FormattingElement element) {
		startDocElement(element);
	}


	@Override
	public void closeTag(FormattingElement element) {
		endDocElement(element);
	}


	/**
	 * A null CSS colour clears the border colour; otherwise the colour name or hex form is used.
	 */
	static BorderStyle newColor(BorderStyle bs, CssColor bc) {
		return bc == null ? bs.newColor(null) : bs.newColor(bc.nameOrHex());
	}


	/**
	 * "none" and "hidden" give no border, and so does a zero width; without a colour, the default
	 * style is used with the CSS width.
	 */
	static BorderStyle borderStyle(BorderFormat bfmt) {
		switch (bfmt.style.get()) {
		case "none":
		case "hidden":
			return BorderStyle.NONE;
		default:
			int pt = bfmt.width.get().intValue();
			CssColor bc = bfmt.color.get();
			return pt == 0 ? BorderStyle.NONE : bc == null ? BorderStyle.DEFAULT.newWidth(pt) : new BorderStyle(pt, bc.nameOrHex());
		}
	}


	/**
	 * Reads leading decimal digits only: "2px" gives 2, while "" and "-1" give 0.
	 */
	static int readUInt(String s) {
		int n = 0;
		for (int it = 0, len = s.length(); it < len; it++) {
			int digit = s.charAt(it) - '0';
			if (digit < 0 || digit > 9)
				break;
			else
				n = n * 10 + digit;
		}
		return n;
	}

	/**
	 * Only throws when the handler was built with charsetException set; otherwise the declaration
	 * is ignored.
	 */
	void changeCharset(String charsetName) {
		if (charsetException) 
			throw new ChangeCharsetException(charsetName);
	}


	@Override
	public void startElement(String tagName, Collection<Attribute> attrs) throws IOException {
		Logger.trace("HtmlHandler.startElement TAG {}", tagName);
		// Matched by restore in endElement, so formatting changed for this tag is undone when it
		// closes.
		formattingHandler.save();
		// maintain current and previous SimpleHtmlElement
		styleCurrentElement = new SimpleHtmlElement(styleCurrentElement, stylePreviousElement, tagName, attrs);
		stylePreviousElement = null;

		CssHandler.Properties fmt = formattingHandler.cssHandler.current();
		switch (tagName.toLowerCase()) {
		case "i":
		case "em":
		case "var":
			fmt.fontStyle.set(CssConstants.FontStyle.italic);
			defaultStartInlineElement(styleCurrentElement, attrs);
			break;
		case "cite":
			// Inside a footnotes section, cite marks the footnote body, which processFootnotes
			// later extracts, so no formatting is applied.
			if (inSectionFootnotes){ 
				// citation holding the footnote text
				startDocElement(new Cite());
				break;
			}
			else {
				fmt.fontStyle.set(CssConstants.FontStyle.italic);
				defaultStartInlineElement(styleCurrentElement, attrs);
				break;
			}
		case "u":
		case "ins":
			fmt.textDecoration.setMask(1);
			defaultStartInlineElement(styleCurrentElement, attrs);
			break;
		case "b":
		case "strong":
			fmt.fontWeight.set(700);
			defaultStartInlineElement(styleCurrentElement, attrs);
			break;
		case "s":
		case "del":
		case "strike":
			fmt.textDecoration.setMask(4);
			defaultStartInlineElement(styleCurrentElement, attrs);
			break;
		case "sub":
			// Turns superscript off and subscript on, so nested sub and sup do not combine.
			formattingHandler.setSimple(16, false, FormattingConstants.DOC_SUPERSCRIPT);
			formattingHandler.setSimple(32, true, FormattingConstants.DOC_SUBSCRIPT);
			defaultStartInlineElement(styleCurrentElement, attrs);
			break;
		case "sup":
			// A sup carrying data-footnote-id becomes a Footnote reference numbered in document
			// order; updateFootnotes later fills in its text.
			if ( Attribute.containsName(attrs, "data-footnote-id") ){
				Footnote f=new Footnote(Attribute.value(attrs, "data-footnote-id", ""));
				footnoteCounter++;
				f.setAttribute("id", Integer.toString(footnoteCounter));
				startDocElement(f);
				break;
			}
			else{
				formattingHandler.setSimple(32, false, FormattingConstants.DOC_SUBSCRIPT);
				formattingHandler.setSimple(16, true, FormattingConstants.DOC_SUPERSCRIPT);
				defaultStartInlineElement(styleCurrentElement, attrs);
				break;
			}
		case "section":	
			String value=Attribute.value(attrs, "class", "");
			// Only a section with class "footnotes" is handled; it gets its own flow so headings
			// inside it stay below the current depth.
			if( value.equals("footnotes") ){
				Section sec=new Section(value);
				startDocElement(sec);
				startSectionFlow();
				inSectionFootnotes=true;
			}
			break;
		case "code":
		case "tt":
		case "kbd":
		case "samp":
			fmt.fontFamily.set(CssConstants.FONTFAMILIES_MONOSPACE);
			defaultStartInlineElement(styleCurrentElement, attrs);
			break;
		case "span":
			defaultStartInlineElement(styleCurrentElement, attrs);
			break;
			
		case "q":{
				defaultStartInlineElement(styleCurrentElement, attrs);
				quoteDepth++;
				// The opening quote goes out after the paragraph is ensured, so it lands inside
				// the text container.
				String quote = QUOTES[Math.min(quoteDepth * 2, QUOTES.length) - 2];
				addRichToken(new RichToken.PutText(quote));
				break;
				}
		
		case "a":{
				defaultStartInlineElement(styleCurrentElement, attrs);
				// The download attribute is kept so transformLastUlink can turn a data-URL link
				// into a file attachment.
				Ulink ulink=new Ulink(Attribute.value(attrs, "href", null));
				ulink.download=Attribute.value(attrs, "download", null);
				startDocElement(ulink);  
				break;
				}
		case "br":{
				startDefaultParagraph();
				newLine();
				break;
				}
		case "img":{
			// CSS is merged before reading width and height, so style sizes take precedence over
			// the width and height attributes.
			updateCssStyles(styleCurrentElement, attrs);
			String src = Attribute.value(attrs, "src", null);
			if (src != null) {
				Matcher matcher = PATTERN_INLINE_B64DATA.matcher(src);
				// Only base64 data URLs with a recognised MIME type are embedded; decoded data of
				// 10 bytes or less is dropped.
				if (matcher.find()) {
					ImageObject imgObj = null;
					try {
						ImageType type = ImageType.fromMime(matcher.group(1));
						if (type != null) {
							byte[] data = decodeBase64(src.substring(matcher.end()));
							if (data.length > 10) {
								Length width = formattingHandler.cssHandler.current().width.get();
								Length height = formattingHandler.cssHandler.current().height.get();

								if (width == null)
									width = parseImageDimension(Attribute.value(attrs, "width", ""), 96/* default dpi */); 
								if (height == null)
									height = parseImageDimension(Attribute.value(attrs, "height", ""), 96/* default dpi */);
								
								TargetExtent extent = getResizedImageExtent(width, height, data);
								imgObj = new ImageObject(MediaData.fromBytes(data), type, null, extent);
								startDefaultParagraph();
								processSpacePending();
								addRichToken(new RichToken.PutMediaData(imgObj));
							}
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				else if (src.contains("icon")){
					Logger.warn("HtmlHandler ignore URL image with icon in path {} class {}", src);
				}
				else {
					String alt = Attribute.value(attrs, "alt", "");
					Logger.trace("HtmlHandler convert URL image to text {} alt {}", src,alt);
					characters("External image ");
					startDocElement(new Ulink(src));
					characters(src);
					endDocElement();

					if (!alt.isEmpty())
						characters(String.format(" (%s)", alt));
					newLine();
				}
			} else 
				Logger.warn("HtmlHandler found image without src");
			break;
		}
		// A charset attribute wins; otherwise an http-equiv Content-Type meta is searched for
		// charset= in its content value.
		case "meta":
			String s = Attribute.value(attrs, "charset", null);
			if (s != null) {
				changeCharset(s);
			}
			else {
				String e = Attribute.value(attrs, "http-equiv", null);
				if ("Content-Type".equalsIgnoreCase(e)) {
					String v = Attribute.value(attrs, "content", null);
					if (v != null) {
						Matcher matcher = PATTERN_META_CHARSET.matcher(v);
						String charset = matcher.find() ? matcher.group(1) : null;
						if (charset != null)
							changeCharset(charset);
					}
				}
			}
			break;
		case "style":
			textBuffer = new StringBuilder();
			break;
		case "head":
			htmlState |= IN_HEADER;
			break;
		case "script":
			htmlState |= IN_IGNORED;
			break;
		// A heading directly inside th, td or li sets sectionStarted, so closing sections there
		// does not end Section elements.
		case "h1":case "h2":case "h3":case "h4":case "h5":case "h6":
			if (tagListForSection.contains(styleCurrentElement.parent.tagName)){
				sectionStarted=true;
			}
			updateCssStyles(styleCurrentElement, attrs);
			// The level is the heading digit, so "h4" asks for depth 4.
			startSectionLevel(tagName.charAt(1) - '1' + 1);
			startDocElement(DOC_TITLE);
			applyFormatting();
			spaceProcessingState = SPACE_INIT;
			break;
		// A div acts as a table part when its CSS display says so; any other div just closes an
		// open paragraph and resets space handling.
		case "div":
			endDocElements(Para.class, false);
			updateCssStyles(styleCurrentElement, attrs);
			switch(fmt.display.get().inside) {
			case Table:
				startTable(attrs, fmt);
				break;
			case TableHeader:
				startThead(attrs, fmt);
				break;
			case TableBody:
			case TableFooter:
				startTbody(attrs, fmt);
				break;
			case Row:
				startRow(attrs, fmt);
				break;
			case Cell:
				startCell(attrs, fmt);
				// Each cell gets its own section flow, closed again in endElement before the cell
				// ends.
				startSectionFlow();
				break;
			case Colgroup:
				startColgroup(attrs, fmt);
				break;
			case Column:
				setWidth(attrs);
				startColumn(attrs, fmt);
				break;
			default:
				spaceProcessingState = SPACE_INIT;
				break;
			}
			break;
		case "p":
			endDocElements(Para.class, false);
			updateCssStyles(styleCurrentElement, attrs);
			startParagraph();
			applyFormatting();
			spaceProcessingState = SPACE_INIT;
			break;
		case "pre":
			htmlState |= IN_PRE;
			fmt.fontFamily.set(CssConstants.FONTFAMILIES_MONOSPACE);
			updateCssStyles(styleCurrentElement, attrs);
			// The pre font is set to monospace before CSS is merged; if a stylesheet replaces it
			// with a non-monospace family, the normal literal layout is chosen instead.
			startDocElement(isMonospace(fmt.fontFamily.get()) ? DOC_PRE : DOC_PRE_NORMAL);
			formattingHandler.setSimpleAsImplicit(64, FormattingConstants.DOC_LITERAL);
			formattingHandler.setInitialFont(CssConstants.FONTFAMILIES_MONOSPACE);
			applyFormatting();
			break;
		case "address":
			endDocElements(Para.class, false);
			fmt.fontStyle.set(CssConstants.FontStyle.italic);
			updateCssStyles(styleCurrentElement, attrs);
			startParagraph();
			applyFormatting();
			spaceProcessingState = SPACE_INIT;
			break;
		case "ul":
			endDocElements(Para.class, false);
			updateCssStyles(styleCurrentElement, attrs);
			startDocElement(DOC_ITEMISEDLIST);
			break;
		case "ol":
			endDocElements(Para.class, false);
			updateCssStyles(styleCurrentElement, attrs);
			startDocElement(DOC_ORDEREDLIST);
			break;
		case "li":
			updateCssStyles(styleCurrentElement, attrs);
			String dataFootnoteId=Attribute.value(attrs, "data-footnote-id", "");
			// Footnote list items carry their data-footnote-id as the list item id, which
			// processFootnotes uses as the key.
			startDocElement(Attribute.containsName(attrs, "data-footnote-id") ? new Listitem(dataFootnoteId) : DOC_LISTITEM);
			spaceProcessingState = SPACE_INIT;
			startSectionFlow();
			break;
		case "table":
			endDocElements(Para.class, false);
			// Table borders default to gray before CSS is merged, so a stylesheet colour still
			// overrides it.
			for (BorderFormat b : fmt.borders.sides)
				b.color.set(CssConstants.COLOR_GRAY);
			updateCssStyles(styleCurrentElement, attrs);
			startTable(attrs, fmt);
			break;
		case "caption":
			startDocElement(DOC_TITLE);
			break;
		case "thead":
			updateCssStyles(styleCurrentElement, attrs);
			startThead(attrs, fmt);
			break;
		case "tbody":
			updateCssStyles(styleCurrentElement, attrs);
			startTbody(attrs, fmt);
			break;
		case "colgroup":
			startColgroup(attrs, fmt);
			break;
		case "col":
			updateCssStyles(styleCurrentElement, attrs);
			setWidth(attrs);
			startColumn(attrs, fmt);
			break;
		case "tr":
			updateCssStyles(styleCurrentElement, attrs);
			startRow(attrs, fmt);
			break;
		// th falls through to td after setting bold.
		case "th":
			fmt.fontWeight.set(700);
		case "td":
			TableState ts = ListUtil.peek(tableStack);
			for (BorderFormat b : fmt.borders.sides) {
				// With a nonzero border attribute every cell side gets an inset style at the
				// default width; otherwise only the width is set to 30.
				if (ts.border != 0) {
					b.style.set("inset");
					b.width.set(BorderStyle.DEFAULT.width);
				}
				else
					b.width.set(30);
			}

			updateCssStyles(styleCurrentElement, attrs);
			setWidth(attrs);
			startCell(attrs, fmt);
			startSectionFlow();
			break;
		default:
			break;
		}
	}

	
	private void newLine() {
		addRichToken(DOC_NEWLINE);
		spaceProcessingState = SPACE_INIT;
	}


	/**
	 * Parses a leading number and an optional '%'. "50%" gives a relative length of 0.5; "12.5px"
	 * uses only the integer part, 12, giving 180 twips at 96 dpi; text without leading digits
	 * gives null.
	 */
	protected Length parseImageDimension(String value, int dpi) {
		int vit = 0, vlen = value.length();
		// int
		while (vit < vlen && Character.isDigit(value.charAt(vit)))
			vit++;
		int vintEnd = vit;
		// optional float
		if (vit < vlen && value.charAt(vit) == '.') {
			// read decimals
			vit++;
			while (vit < vlen && Character.isDigit(value.charAt(vit)))
				vit++;
		}
		int vfloatEnd = vit;
		// unit
		boolean vPercent = vit < vlen && value.charAt(vit) == '%';
		try {
			if (vPercent && vfloatEnd > 0) {
				String num = value.substring(0, vfloatEnd);
				Logger.debug("Relative image dimension may be approximative: {}", value);
				return new RelativeLength(RelativeLengthUnit.PERCENT, Float.parseFloat(num) / 100.0f);
			}
			else if (vintEnd > 0) {
				String num = value.substring(0, vintEnd);
				final int TWIPS = 1440;
				// Twips per pixel: 1440 / 96 = 15.
				float factor = TWIPS / dpi;
				return new TwipsLength((int) (Integer.parseInt(num) * factor));
			}
		} catch (NumberFormatException e) {
		}
		return null;
	}


	/**
	 * Heights count only when given in twips. With both sizes positive the extent is used as
	 * given; with one, the other is derived from the image's pixel aspect ratio, so a 400x200
	 * image with width 3000 gets height 1500. With neither, null is returned.
	 */
	protected TargetExtent getResizedImageExtent(Length width, Length height, byte[] data) {
		TargetExtent extent = null;
		try {
			int w = width != null ? width.absolute() : -1, h = height instanceof TwipsLength ? height.absolute() : -1;
			if(w>0 && h>0){
				return new TargetExtent(width.absolute(),height.absolute());
			}
			else if (w > 0 || h > 0) {
				ImageInfo ii = ImageInfoReader.extractImageInfo(new ByteArrayInputStream(data));
				final String px = "px";
				final String pt = "pt";
				float wp = CssUnit.convert(ii.width, px, pt), hp = CssUnit.convert(ii.height, px, pt);
				float ratio = wp / hp;
				extent = w > 0 ? new TargetExtent(w, (int) (w / ratio)) : new TargetExtent((int) (h * ratio), h);
			}
		} catch (IOException e) {
			Logger.warn("Failed to get image extent", e);
		}
		return extent;
	}


	/**
	 * The shared DOC_PARA is used when there is no alignment and no left margin, and a fresh Para
	 * otherwise, so indent values are never written onto the shared instance.
	 */
	protected void startParagraph() {
		CssHandler.Properties fmt = formattingHandler.cssHandler.current();
		Enums.Alignment vAlign = getAlignment(fmt.textAlign.get());
		Length leftIndentCss = fmt.margins.left().get();

		boolean hasLeftIndent = leftIndentCss != null && leftIndentCss.absolute() != 0;
		Para xmlElt = vAlign != null || hasLeftIndent ? new Para(vAlign) : DOC_PARA;
		if (hasLeftIndent)
			xmlElt.leftIndent = leftIndentCss.absolute();
		startDocElement(xmlElt);
	}


	protected static boolean isMonospace(List<String> fonts) {
		return fonts.stream().anyMatch(f -> "monospace".equals(CssFonts.guessFamily(f)));
	}


	/**
	 * A width attribute is fed through CSS so setColWidth reads it the same way as a style width.
	 */
	void setWidth(Collection<Attribute> attrs) {
		String w = Attribute.value(attrs, "width", null);
		if (w != null)
			formattingHandler.cssHandler.updateStyles("width: " + w + ";");
	}


	/**
	 * Places a cell in the column grid. Columns still covered by a rowspan from an earlier row are
	 * skipped first, column specs are added if needed, and the cell's rowspan is recorded for each
	 * column it covers. The cell is also recorded in the edge bands that endTable uses to merge
	 * table borders into cells.
	 */
	void startCell(Collection<Attribute> attrs, CssHandler.Properties fmt) {
		TableState ts = ListUtil.peek(tableStack);
		int colspan = parseColumnSpan(Attribute.value(attrs, "colspan", null));
		int rowspan = parseIntOrDefault(Attribute.value(attrs, "rowspan", null), 1);
		while (ts.colOff < ts.rowspans.size() && ts.rowspans.get(ts.colOff) > 0)
			ts.colOff++;
		addColspecs(ts, new Colspec(), colspan);
		for (int ic = 0; ic < colspan; ic++) {
			ts.rowspans.set(ts.colOff + ic, rowspan);
			setColWidth(ts.colspecs.get(ts.colOff + ic), attrs);
		}

		Entry rawEntry = new Entry(colspan, rowspan);

		String bgStr = Attribute.value(attrs, "bgcolor", null);
		// The background colour is moved onto the Entry and cleared from the formatting, so it is
		// not emitted again as text formatting.
		if (bgStr != null)
			fmt.backgroundColor.set(CssColors.parseColor(bgStr, new float[1]));
		CssColor bgColor = fmt.backgroundColor.get();
		if (bgColor != null) {
			rawEntry.backgroundColor = bgColor.nameOrHex();
			fmt.backgroundColor.set(null);
		}

		rawEntry.bordertop = borderStyle(fmt.borders.top());
		rawEntry.borderright = borderStyle(fmt.borders.right());
		rawEntry.borderbottom = borderStyle(fmt.borders.bottom());
		rawEntry.borderleft = borderStyle(fmt.borders.left());
		rawEntry.alignment = getAlignment(fmt.textAlign.get());
		startDocElement(rawEntry);
		applyFormatting();
		spaceProcessingState = SPACE_INIT;
		// While columns are still being collected, each row's first cell adds a right-band slot
		// and later cells replace it, so the last cell in the row wins; once the count is fixed, a
		// cell is added only when it ends at group.cols.
		if (ts.colOff == 0)
			ts.leftCells.add(rawEntry);
		if (ts.initCols != -1 && ts.colOff == 0 || ts.initCols == -1 && ts.colOff + colspan == ts.group.cols) {
			ts.rightCells.add(rawEntry);
		}
		else if (ts.initCols != -1 && ts.colOff > 0) {
			ts.rightCells.set(ts.rightCells.size() - 1, rawEntry);
		}
		if (ts.rows == 0)
			ts.topCells.add(rawEntry);
		// Keyed by start column, so a later row's cell replaces the previous bottom candidate for
		// that column.
		ts.bottomCells.put(ts.colOff, rawEntry);
		ts.colOff += colspan;
	}


	/**
	 * The first row fixes the column count; a row with no open thead or tbody opens an implicit
	 * tbody. Rowspan counters are then decreased by one, and a column whose counter was 1 or less
	 * loses its bottom-band cell.
	 */
	void startRow(Collection<Attribute> attrs, CssHandler.Properties fmt) {
		TableState ts = ListUtil.peek(tableStack);
		if (ts.initCols > 0) {
			ts.group.cols = ts.initCols;
			ts.initCols = -1;					
		}
		if (ts.rowSet == 0) {
			ts.rowSet = 2;
			startDocElement(DOC_TBODY);
		}
		startDocElement(DOC_ROW);
		ts.colOff = 0;
		for (int i = 0; i < ts.group.cols; i++) {
			int rowspan = ts.rowspans.get(i);
			if (rowspan <= 1)
				ts.bottomCells.remove(i);
			ts.rowspans.set(i, rowspan - 1);
		}
	}


	/**
	 * A col inside a colgroup resets colgroupSpan, so endColgroup does not add the group's own
	 * span columns again.
	 */
	void startColumn(Collection<Attribute> attrs, CssHandler.Properties fmt) {
		TableState ts = ListUtil.peek(tableStack);
		ts.colgroupSpan = 0;
		Colspec colspec = new Colspec();
		setColWidth(colspec, attrs);
		int span = parseColumnSpan(Attribute.value(attrs, "span", null));
		addColspecs(ts, colspec, span);
	}


	void startColgroup(Collection<Attribute> attrs, CssHandler.Properties fmt) {
		TableState ts = ListUtil.peek(tableStack);
		int span = parseColumnSpan(Attribute.value(attrs, "span", null));
		ts.colgroupSpan = span;
	}


	/**
	 * rowSet records which section is open: 0 none, 1 thead, 2 tbody; endTable uses it to close
	 * whatever is still open.
	 */
	void startTbody(Collection<Attribute> attrs, CssHandler.Properties fmt) {
		TableState ts = ListUtil.peek(tableStack);
		ts.rowSet = 2;
		startDocElement(DOC_TBODY);
	}


	void startThead(Collection<Attribute> attrs, CssHandler.Properties fmt) {
		TableState ts = ListUtil.peek(tableStack);
		ts.rowSet = 1;
		startDocElement(DOC_THEAD);
	}


	/**
	 * groupOff marks the token index just after the Tgroup start tag, where addColspecs inserts
	 * column specs. The border attribute is read with readUInt, so "2px" gives 2. The extra save
	 * is matched by restore in endTable, and the zeroed widths keep the table's own borders from
	 * passing to nested content.
	 */
	void startTable(Collection<Attribute> attrs, CssHandler.Properties fmt) {
		startDocElement(DOC_TABLE);
		TableState ts = new TableState();
		tableStack.add(ts);
		ts.group = new Tgroup();
		startDocElement(ts.group);
		ts.groupOff = richTokens.size();
		ts.border = readUInt(Attribute.value(attrs, "border", "0"));
		formattingHandler.save();
		for (BorderFormat b : formattingHandler.cssHandler.current().borders.sides)
			b.width.set(0);
	}


	/**
	 * A null alignment stays null; right, center and justify map directly, and any other value
	 * becomes left.
	 */
	static Enums.Alignment getAlignment(CssConstants.TextAlign cssEnum) {
		if (cssEnum == null)
			return null;
		else 
			switch (cssEnum) {
			case right:
				return Enums.Alignment.right;
			case center:
				return Enums.Alignment.center;
			case justify:
			case justifyall:
				return Enums.Alignment.justify;
			default:
				return Enums.Alignment.left;
			}
	}


	/**
	 * Only the first width seen for a column is kept. A 25% width gives "25*"; an absolute width
	 * is divided by 20 (twips to points), so 3000 twips gives "150pt".
	 */
	void setColWidth(Colspec colspec, Collection<Attribute> attrs) {
		if (colspec.colwidth == null) {
			Length width = formattingHandler.cssHandler.current().width.get();
			if (width != null) {
				if (width instanceof RelativeLength && ((RelativeLength)width).unit == RelativeLengthUnit.PERCENT) {
					colspec.colwidth = String.format("%d*", (int) (((RelativeLength)width).factor * 100));
				}
				else {
					colspec.colwidth = String.format("%dpt", width.absolute() / 20);
				}
			}
		}
	}

	/**
	 * Apply the whitespace simplification rules on a CharSequence
	 * @return the simplified string
	 */
	private String simplifyHtmlSpaces(CharSequence s) {
		StringBuilder simplified = new StringBuilder();
		int len = s.length();
		int state = spaceProcessingState;

		for (int it = 0; it < len; it++) {
			char c = s.charAt(it);
			switch (c) {
			case ' ':
			case '\t':
			case '\n':	
				if (state == SPACE_ACCEPT)
					state = SPACE_PENDING;
				break;
			default:
				if (state == SPACE_PENDING)
					simplified.append(' ');
				state = SPACE_ACCEPT;
				simplified.append(c);
				break;
			}
		}
		spaceProcessingState = state;
		return simplified.toString();
	}


	/**
	 * Text inside style is buffered, and text inside head or script is dropped. Text inside pre is
	 * kept verbatim; all other text is collapsed, and text that collapses to nothing opens no
	 * paragraph.
	 */
	private void characters(CharSequence chars) {
		if (textBuffer != null) {
			Logger.trace("HtmlHandler.characters push len {} to textBuffer", chars.length());
			textBuffer.append(chars);
		} 
		else if ((htmlState & (IN_HEADER | IN_IGNORED)) == 0) {
			String s = (htmlState & IN_PRE) == 0 ? simplifyHtmlSpaces(chars) : chars.toString();
			if (s.length() > 0) {
				Logger.trace("HtmlHandler.characters text {}", s);
				startDefaultParagraph();
				// Replace four non-breaking spaces by a tabulation
				String str = s.replaceAll("\u00A0{4}", "\t");
				addRichToken(new RichToken.PutText(str)); 
			}
		}
	}

	
	@Override
	public void characters(char[] chars, int start, int length) throws IOException {
		characters(CharBuffer.wrap(chars, start, length));
	}


	@Override
	public void endElement(String tagName) throws IOException {
		Logger.trace("HtmlHandler.endElement TAG {}", tagName);
		// The div and pre branches read display and font from fmt, so they choose the same table
		// part or literal layout instance that startElement chose.
		CssHandler.Properties fmt = formattingHandler.restore();
		// maintain current and previous SimpleHtmlElement
		stylePreviousElement = styleCurrentElement;
		styleCurrentElement = styleCurrentElement.parent;

		switch (tagName.toLowerCase()) {
		case "i":
		case "em":
		case "ins":
		case "u":
		case "b":
		case "strong":
		case "s":
		case "del":
		case "strike":
		case "sub":
		case "code":
		case "tt":
		case "kbd":
		case "samp":
		case "span":
		case "var":
			processSpacePending();
			applyFormatting();
			break;
			
		case "sup":
			processSpacePending();
			// A sup that opened a Footnote closes it; a plain sup only reapplies formatting.
			if (ListUtil.peek(elementStack) instanceof Footnote){
				endDocElement(); 
			}
			else
				applyFormatting();
			break;
			
		case "cite":
			if (inSectionFootnotes){
				endDocElement(); 
			}
			else{
				processSpacePending();
				applyFormatting();
			}
			break;
			
		case "section":
			// The order matters: the flow and section must be closed before removeFootnotesSection
			// looks for the section's end tag as the last token.
			if (inSectionFootnotes){
				closeSectionFlow();
				endDocElement(); 
				removeFootnotesSection();
				inSectionFootnotes=false;
			}
			break;

		case "q":{
			processSpacePending();
			// Closing quote for the current depth, emitted before the depth is lowered.
			String quote = QUOTES[Math.min(quoteDepth * 2, QUOTES.length) - 1];
			addRichToken(new RichToken.PutText(quote));
			quoteDepth--;
			applyFormatting();
			break;
		}
		case "a":{
			processSpacePending();
			applyFormatting();
			// The link must be closed before transformLastUlink, which expects the Ulink end tag
			// to be the last token.
			endDocElement(Ulink.class);
			transformLastUlink();
			break;
		}
		case "head":
			// The flag is toggled with XOR, so each end tag flips it whether or not the start tag
			// set it.
			htmlState ^= IN_HEADER;
			break;
		case "style":
			try {
				// Parse errors in the CSS are printed and skipped; textBuffer is cleared either
				// way so text collection ends.
				CssReader.read(new StringParserInput(textBuffer.toString()), stylesheet);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				textBuffer = null;
			}
			break;
		case "script":
			htmlState ^= IN_IGNORED;
			break;
		case "h1":case "h2":case "h3":case "h4":case "h5":case "h6":
			spaceProcessingState = SPACE_INIT;
			applyFormatting();
			endDocElement(DOC_TITLE);
			// styleCurrentElement is already the heading's parent here, matching the test made in
			// startElement.
			if (tagListForSection.contains(styleCurrentElement.tagName)){
				sectionStarted=false;
			}
			break;
		case "div":
			switch (fmt.display.get().inside) {
			case Table:
				endTable();
				break;
			case TableHeader:
				endThead();
				break;
			case TableBody:
			case TableFooter:
				endTbody();
				break;
			case Row:
				endRow();
				break;
			case Cell:
				closeSectionFlow();
				endCell();
				break;
			case Colgroup:
				endColgroup();
				break;
			case Column:
				break;
			default:
				formattingHandler.clearFormat();
				endDocElements(Para.class, true);
				break;
			}
			break;
		case "p":
			spaceProcessingState = SPACE_INIT;
			applyFormatting();
			endDocElements(Para.class, true);
			break;
		case "pre":
			htmlState ^= IN_PRE;
			applyFormatting();
			endDocElement(isMonospace(fmt.fontFamily.get()) ? DOC_PRE : DOC_PRE_NORMAL);
			break;
		case "address":
			spaceProcessingState = SPACE_INIT;
			applyFormatting();
			endDocElements(Para.class, true);
			break;
		case "ul":
			endDocElement(DOC_ITEMISEDLIST);
			break;
		case "ol":
			applyFormatting();
			endDocElement(DOC_ORDEREDLIST);
			break;
		case "li":
			spaceProcessingState = SPACE_INIT;
			applyFormatting();
			closeSectionFlow();
			endDocElements(Listitem.class, true);
			// Runs once the list item's end tag is the last token, so its cite content can be
			// saved and the item removed.
			if (inSectionFootnotes){
				processFootnotes();		
			}
			break;
		case "table":
			endTable();
			break;
		case "caption":
			endDocElements(Title.class, true);
			break;
		case "thead":
			endThead();
			break;
		case "tbody":
			endTbody();
			break;
		case "colgroup":
			endColgroup();
			break;
		case "tr":
			endRow();
			break;
		case "th":
		case "td":
			closeSectionFlow();
			endCell();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Closes everything down to and including the nearest Entry, so stray paragraphs left open in
	 * the cell are closed too.
	 */
	void endCell() throws IOException {
		spaceProcessingState = SPACE_INIT;
		applyFormatting();
		endDocElements(Entry.class, true);
	}


	/**
	 * A table whose first row has ended fixes group.cols here when startRow did not.
	 */
	void endRow() {
		TableState ts = ListUtil.peek(tableStack);
		if (ts.initCols >= 0) {
			ts.group.cols = ts.initCols;
			ts.initCols = -1;
		}
		ts.rows++;
		ts.colOff = 0;
		endDocElement(DOC_ROW);
	}


	void endColgroup() {
		// Adds the colgroup's span as columns, unless a col inside it already set colgroupSpan to
		// 0.
		addColspecs(ListUtil.peek(tableStack), new Colspec(), ListUtil.peek(tableStack).colgroupSpan);
	}


	void endTbody() {
		ListUtil.peek(tableStack).rowSet = 0;
		endDocElement(DOC_TBODY);
	}


	void endThead() {
		ListUtil.peek(tableStack).rowSet = 0;
		endDocElement(DOC_THEAD);
	}


	/**
	 * restore pops the extra save made in startTable, giving the table's own border settings. For
	 * each table side with positive width, the cells in that edge band get the table width merged
	 * in: with border collapse the larger width is kept, otherwise the widths are added, so table
	 * 2 and cell 1 give 2 or 3. A cell side with zero width or no colour takes the table's colour.
	 */
	void endTable() throws IOException {
		CssHandler.Properties fmt = formattingHandler.restore();
		TableState ts = ListUtil.pop(tableStack);
		switch (ts.rowSet) {
		case 1:
			endDocElement(DOC_THEAD);
			break;
		case 2:
			endDocElement(DOC_TBODY);
			break;
		default:
			break;
		}
		List<Collection<Entry>> bandArray = Arrays.asList(ts.leftCells, ts.topCells, ts.rightCells, ts.bottomCells.values());
		for (int b = 0; b < 4; b++) {
			BorderStyle bs = borderStyle(fmt.borders.sides.get(CSS_BORDER_SIDES[b]));
			int width = bs.width;
			if (width > 0) {
				for (Entry entry : bandArray.get(b)) {
					BorderStyle cbs = entry.getBorder(b);
					if (cbs.width == 0 || cbs.color == null)
						cbs = cbs.newColor(bs.color);
					entry.setBorder(b, cbs.newWidth(fmt.borderCollapse.get().enabled ? Math.max(width, cbs.width) : width + cbs.width));
				}
			}
		}
		ts.rowSet = 0;
		endDocElement(Tgroup.class);
		endDocElement(DOC_TABLE);
	}


	/**
	 * Walks back from the just-closed list item, recording the last cite end and then the cite
	 * start. At the Listitem start, tokens strictly between the cite tags are stored under the
	 * item's id, then everything from that start tag to the end of the list is removed, so the
	 * footnote list itself leaves no output. It returns early if the last token is not an end tag.
	 */
	void processFootnotes() {
		int footnoteStartToken = -1;
		int footnoteEndToken = -1;
		int iter = richTokens.size() - 1;

		List<RichToken> footnoteTokenList = null;
		if (richTokens.get(iter).getType() != RichToken.Type.EndTag) {
			return;
		}
		iter--;
		while (iter >= 0) {
			RichToken ritk = richTokens.get(iter);
    		switch ( ritk.getType() ) {
			case StartTag:
				if(ritk.getStartTag() instanceof Cite){
					footnoteStartToken = iter;						
				}
				else if(ritk.getStartTag() instanceof Listitem){
					String id = ((Listitem) ritk.getStartTag()).id;
					if(id!=null && footnoteStartToken>=0 && footnoteEndToken>=0){
						// save the footnote
						footnoteTokenList = new ArrayList<>(richTokens.subList(footnoteStartToken+1, footnoteEndToken));		
    						footnotesMap.put(id,footnoteTokenList);
					}
					// clean the footnote list
					richTokens.subList(iter, richTokens.size()).clear();
					footnoteStartToken = -1;
					footnoteEndToken = -1;
					iter= -1;
				}
				break;
			case EndTag:
				if(ritk.getEndTag() instanceof Cite){
					footnoteEndToken = iter;						
				}
				break;
            default:
                break;
			}	
		iter--;	
		}
	}


	/**
	 * Cuts the footnotes section, from its start tag to the end of the list, out of the output,
	 * then fills the footnote references with the text stored earlier.
	 */
	void removeFootnotesSection() {
		int iter = richTokens.size() - 1;
		if (richTokens.get(iter).getType() == RichToken.Type.EndTag) {
			iter--;
			while (iter >= 0) {
				RichToken ritk = richTokens.get(iter);
	    		switch ( ritk.getType() ) {
				case StartTag:
					if(ritk.getStartTag() instanceof Section){
						if ( "footnotes".equals(((Section)ritk.getStartTag()).type) ) {
							// clean the footnote list
							richTokens.subList(iter, richTokens.size()).clear();
							iter= -1;							
						}
					}
	                break;
	            default:
	                break;
				}	
			iter--;	
			}
		}
		updateFootnotes();
	}


	/**
	 * Scans forward for each Footnote start and end pair, clears whatever lies between them, and
	 * inserts the stored tokens wrapped in a paragraph styled "footnote text". With a start at 10
	 * and three stored tokens, the paragraph start goes to 11, the content to 12-14, the paragraph
	 * end to 15, and the Footnote end shifts to 16, so scanning resumes at 17.
	 */
	void updateFootnotes() {
		int footnoteStartToken = -1;
		int footnoteEndToken = -1;
		int iter = 0;
		while (iter < richTokens.size()) {
			RichToken ritk = richTokens.get(iter);
    		switch ( ritk.getType() ) {
			case StartTag:
				if(ritk.getStartTag() instanceof Footnote){
					footnoteStartToken = iter;						
				}
				break;
			case EndTag:
				if(ritk.getEndTag() instanceof Footnote){
					footnoteEndToken = iter;						
				}
				break;
            default:
                break;
			}	
			if(footnoteStartToken>=0 && footnoteEndToken>=0){
				// remove footnotes	content
				richTokens.subList(footnoteStartToken + 1, footnoteEndToken).clear();
				iter = footnoteStartToken + 1;
				Footnote fs0 = (Footnote) richTokens.get(footnoteStartToken).getStartTag();
				if(footnotesMap.containsKey(fs0.dataFootnoteId)){
					List<RichToken> subList = footnotesMap.get(fs0.dataFootnoteId);
					Para p = new Para();		
					p.style=FOOTNOTE_PARA_STYLE;
					addRichToken(footnoteStartToken + 1,  new RichToken.StartTag(p));
					richTokens.addAll(footnoteStartToken + 2, subList);
					iter=footnoteStartToken + subList.size() + 2;
					addRichToken( iter,  new RichToken.EndTag(p));
					iter++;
				}
				footnoteStartToken = -1;
				footnoteEndToken = -1;
			}	
		iter++;	
		}
	}


	/**
	 * Walks back from the just-closed link, prepending text and taking the first image inside it.
	 * When the link has both a URL and a download name, and the URL is a base64 data URL, the
	 * whole link is replaced by one FileAttachment carrying the MIME type, the name, the decoded
	 * bytes, that image and the link text, which falls back to the download name when empty. Any
	 * other token kind ends the walk without changes.
	 */
	void transformLastUlink() throws IOException {
		String txt = "";
		ImageObject imgObj = null;
		int iter = richTokens.size() - 1;
		if (richTokens.get(iter).getType() != RichToken.Type.EndTag) {
			return;
		}
		iter--;
		while (iter >= 0) {
			RichToken ritk = richTokens.get(iter);
    		switch ( ritk.getType() ) {
			case StartTag:
				if (ritk.getStartTag() instanceof Ulink){
					Ulink ulink = (Ulink) ritk.getStartTag();
					if (ulink.url!=null && ulink.download!=null ) {
						Matcher matcher = PATTERN_INLINE_B64DATA.matcher(ulink.url);
						if (matcher.find()) {
							String mimeType = matcher.group(1);
							String name = ulink.download;
							MediaData data = MediaData.fromBytes(decodeBase64(ulink.url.substring(matcher.end())));
							txt=StringUtil.nullOrEmpty(txt)?name:txt;
	
							FileAttachment fileAttachment = new FileAttachment(mimeType,name,data,imgObj,txt);
							// clean the Ulink Tag and  its content
							richTokens.subList(iter, richTokens.size()).clear();
							addRichToken(new RichToken.PutMediaData(fileAttachment));
						}
					}
				}
				iter= -1;						
				break;
				
			case Text:
				txt = ritk.getText() + txt;
				break;
				
			case MediaData:
				if (imgObj==null && ritk.getMediaData() instanceof ImageObject ){
					imgObj= (ImageObject)ritk.getMediaData();
					break;
				}
				else{
					iter= -1;						
					break;
				}

            default:
            		iter= -1;						
                break;
			}
		
		iter--;	
		}
	}


	/**
	 * Runs the string through the StreamUtil base64 filter and collects the decoded bytes;
	 * IOException from decoding is passed to the caller.
	 */
	static byte[] decodeBase64(String encodedB64Data) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StreamUtil.decode(new StringInputStream(encodedB64Data,StandardCharsets.US_ASCII), StreamUtil.FILTER_BASE64);
		StreamUtil.writeAllFromStream(StreamUtil.decode(new StringInputStream(encodedB64Data,StandardCharsets.US_ASCII), StreamUtil.FILTER_BASE64), baos);
		return baos.toByteArray();
	}

	
	/**
	 * Closes every element still open, so each start tag in richTokens gets an end tag even for
	 * unclosed HTML.
	 */
	@Override
	public void endDocument() throws IOException {
		while (!elementStack.isEmpty()) 
			endDocElement();
	}

}
