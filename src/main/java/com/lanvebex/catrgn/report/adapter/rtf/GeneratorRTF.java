/*
 * Turns a stream of DocBook start and end callbacks into RTF written to a Writer, after an RTF
 * template is parsed in the constructor. RTF needs some parts out of document order: the font,
 * color and list tables, table cell definitions, table captions, page-break paragraphs and
 * annotation texts. These go into named diversions of DiversionsApi, which close commits to the
 * writer and dispose discards. RtfContext carries the current destination and template, and
 * RtfDocument carries styles, fonts, colors, list ids and page extent; both are shared with the
 * helper generators made for annotations. A stack of ParagraphState records, with tableStack and
 * listLevels, tracks which paragraph groups are open, so each block closes the previous paragraph
 * before opening its own.
 */
package com.lanvebex.catrgn.report.adapter.rtf;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.HexAscii;
import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.report.adapter.Colors;
import com.lanvebex.catrgn.report.adapter.DiversionsApi;
import com.lanvebex.catrgn.report.adapter.DocBookAnnotationInterface;
import com.lanvebex.catrgn.report.adapter.DocBookChartInterface;
import com.lanvebex.catrgn.report.adapter.DocBookInterface;
import com.lanvebex.catrgn.report.adapter.GenUtils;
import com.lanvebex.catrgn.report.adapter.SimpleStackedGenDelegate;
import com.lanvebex.catrgn.report.adapter.SimpleStackedGenFootnoteFilter;
import com.lanvebex.catrgn.report.adapter.TemplateProperty;
import com.lanvebex.catrgn.report.adapter.mediaobject.FileAttachment;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.adapter.mediaobject.OleObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.SourceExtent;
import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.XrefLayer;
import com.lanvebex.catrgn.report.adapter.model.docbook.Abstract;
import com.lanvebex.catrgn.report.adapter.model.docbook.Anchor;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;
import com.lanvebex.catrgn.report.adapter.model.docbook.Article;
import com.lanvebex.catrgn.report.adapter.model.docbook.Beginpage;
import com.lanvebex.catrgn.report.adapter.model.docbook.BorderStyle;
import com.lanvebex.catrgn.report.adapter.model.docbook.Caption;
import com.lanvebex.catrgn.report.adapter.model.docbook.Colspec;
import com.lanvebex.catrgn.report.adapter.model.docbook.Computeroutput;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.Emphasis;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Enums;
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
import com.lanvebex.catrgn.report.adapter.model.docbook.PaperSize;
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
import com.lanvebex.catrgn.report.adapter.model.docbook.Xref;
import com.lanvebex.catrgn.report.adapter.msutil.FileIcon;
import com.lanvebex.catrgn.report.adapter.msutil.OlePackageObject;
import com.lanvebex.catrgn.report.adapter.util.ImageUtil;
import com.lanvebex.catrgn.report.charts.ReportChartException;
import com.lanvebex.catrgn.utils.aspose.words.AsposeWords;
import com.lanvebex.elorn.imagemisc.BaseImageResolver;
import com.lanvebex.elorn.ngcwmf.WmfParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GeneratorRTF extends SimpleStackedGenDelegate implements DocBookInterface, DocBookAnnotationInterface,
		DiversionsApi.ChangeDestListener {

	/**
	 * Byte limit for the EMF produced from an SVG; insertSVG embeds a 96 dpi PNG instead when the
	 * EMF is larger than this.
	 */
	public static int MAX_VG_SIZE = 2_000_000;
	/**
	 * Read once at class load; an environment value of exactly "1" makes insertSVG embed a PNG
	 * rendering rather than EMF for every SVG.
	 */
	public static boolean SVG_TO_PNG = "1".equals(System.getenv("RGN_RTF_SVG2PNG"));
	/**
	 * When set, putFileAttachment draws the caption into a file icon instead of writing it as a
	 * text line below the image.
	 */
	public static boolean CAPTION_TO_FILEICON = "1".equals(System.getenv("RGN_CAPTION_TO_FILEICON"));
	/**
	 * This flag and UPDATE_FIELDS decide in close whether AsposeWords.updateDocument rewrites the
	 * finished file; both are off unless the environment value is "1".
	 */
	public static boolean UPDATE_PAGE_NUMBERS = "1".equals(System.getenv("RGN_RTF_UPDATE_PAGENUMS"));
	public static boolean UPDATE_FIELDS = "1".equals(System.getenv("RGN_RTF_UPDATE_FIELDS"));

	/**
	 * Charset of the writer built by the OutputStream constructor.
	 */
	final static String ENCODING = "UTF-8";

	/**
	 * Column widths are kept in points and turned into twips with this factor, e.g. a 150 pt
	 * column moves the \cellx position by 3000.
	 */
	final static int TWIPS_PER_PT = 20;
	/**
	 * Gap between section columns in twips, written as \colx and subtracted once per gap in
	 * finalizePageDimensions.
	 */
	final static int DEFAULT_COLSX = 720;

	final static String RTF_NEW_LINE;
	static {
		// Chosen once at class load: "1" in RGN_RTF_TABNEWLINE puts a tab before each emitted line
		// break.
		boolean useTab = "1".equals(System.getenv("RGN_RTF_TABNEWLINE"));
		RTF_NEW_LINE = useTab ? "\\tab\\line\n" : "\\line\n";
	}

	/**
	 * Ordered from smallest to largest; start_inlinemediaobject keeps the entries above the
	 * current page and up to the requested maximum.
	 */
	final static PaperSize[] COMPATIBLE_PAPERSIZES_ISOA = new PaperSize[] { PaperSize.A6, PaperSize.A5, PaperSize.A4,
			PaperSize.A3 };

	/**
	 * Picture-type control words appended after \pict\ by insertRasterBlip.
	 */
	final static String JPGBLIP = "jpegblip";
	final static String PNGBLIP = "pngblip";
	final static String ANNOT_AUTHOR_ID = "RGT";
	final static String ANNOT_AUTHOR_NAME = "Report Generation";
	/**
	 * Offset added to each mark id so \atrfstart, \atrfend and \atnref of one mark carry the same
	 * number, e.g. id 5 becomes 1005.
	 */
	final static int ANNOT_FLOOR_NUMBER = 1000;

	/**
	 * Width in twips given to the helper generator that renders annotation text.
	 */
	final static int ANNOTATION_AVAIL_WIDTH = 1944;

	/**
	 * Width and height limits handed to FileIcon.createFileIcon.
	 */
	final static float[] MAX_FILE_ICON_SIZE = new float[] { 300, 100 };
	/**
	 * Indent step per list level in twips; level index 1 gets \fi-360\li720\lin720.
	 */
	static int LIST_INDENT = 360;

	// input parameters;
	InputStream templateInput;

	// output parameters;
	Writer out;

	GenUtils utils = new GenUtils();
	/**
	 * Shared with annotation helpers through the copy constructor, together with document.
	 */
	RtfContext context = new RtfContext();
	RtfDocument document = new RtfDocument();
	/**
	 * Counter for table titles; each one gets its own "Figure<n>" diversion.
	 */
	int rtfCounterFigure = 0;

	/**
	 * Buffer that receives the article title while curStream points at it, so end_title can write
	 * the text twice.
	 */
	StringBuilder infoTitleDest = null;

	/**
	 * Nesting depth of the cell being written, 0 outside tables; paragraph starts use it for
	 * \intbl and \itap, and appendRtfChar turns '\n' into \par while it is positive.
	 */
	int tableCellDepth = 0;

	/// Table Parameters
	TableState tableState = null;

	/**
	 * One TableState per open table, innermost last; tableState holds its top or null.
	 */
	ArrayList<TableState> tableStack = new ArrayList<TableState>();

	/**
	 * Top of a chain of paragraph states; each links to the state below it (stack), to its logical
	 * parent and to the last child opened under it.
	 */
	ParagraphState paragraphState;

	/**
	 * Usable width and height in twips; finalizePageDimensions recomputes them from the paper
	 * extent, margins and column count.
	 */
	int availWidth = 0;
	int availHeight = 0;

	int sectionCols = 1;
	int sectionColsx = DEFAULT_COLSX;
	/**
	 * Set once any section break is written, so end_article emits the closing \sect.
	 */
	boolean hasOpenedSection = false;

	/**
	 * Set by start_inlinemediaobject and cleared by end_inlinemediaobject; putImageObject passes
	 * them to the page-size search.
	 */
	boolean autoPictPageOrient = false;
	PaperSize[] autoPictPaperSize = null;

	/**
	 * Override id used by the current run of ordered lists, -1 until the first one;
	 * clearNumListDepth holds the depth of the last numbered list item and decides when numbering
	 * restarts.
	 */
	int numberListOverride = -1;
	int clearNumListDepth = 0;

	/**
	 * Stack of open lists, innermost last; its size gives the list level written into paragraph
	 * starts.
	 */
	List<ListLevel> listLevels = new ArrayList<ListLevel>();
	/**
	 * Net count of groups opened through rtfPush minus those closed through rtfPop.
	 */
	int rtfDepth = 0;

	// Constructors
	public GeneratorRTF(String outputFilename, String templateFilename, Map<String, String> kd, boolean textSubstitution)
			throws IOException {
		// Only this constructor records outputFilename, which close needs when fields or page
		// numbers are to be updated afterwards.
		this(new BufferedOutputStream(new FileOutputStream(outputFilename)),
				new BufferedInputStream(new FileInputStream(templateFilename)), kd, textSubstitution);
		context.outputFilename = outputFilename;
	}

	public GeneratorRTF(OutputStream out, InputStream template, Map<String, String> kd, boolean textSubstitution)
			throws IOException {
		// Wraps the stream in a UTF-8 writer; text passed through safeBasicAppend comes out as
		// ASCII, since every character above '~' is replaced or escaped.
		this(new OutputStreamWriter(out, Charset.forName(ENCODING)), template, kd, textSubstitution);
	}

	public GeneratorRTF(Writer out, InputStream template, Map<String, String> kd, boolean textSubstitution)
			throws IOException {
		super();
		// The footnote filter built around this generator becomes stackedGen; its chartGen and
		// splitLineMode fields are read and set later in this class.
		stackedGen = new SimpleStackedGenFootnoteFilter(this);

		templateInput = template;

		context.textSubstitution = textSubstitution;
		// Properties come from kd with the "$" and "" arguments; these raw values serve text
		// substitution, while the copy below, escaped through appendRtfString, goes to the
		// template.
		context.templateProperties = TemplateProperty.arrayFromMap(kd, "$", "");

		// clone properties and convert them to RTF string
		TemplateProperty[] tpl = ListUtil.map(context.templateProperties, new TemplateProperty[0],
				(p) -> {
					// Each value is escaped into a fresh buffer; the checked IOException is
					// rethrown unchecked because the mapping lambda cannot declare it.
					try {
						StringBuilder b = new StringBuilder();
						appendRtfString(b, p.value);
						return new TemplateProperty(p.name, b.toString());
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				});

		this.out = out;
		// This generator listens to destination changes, so curStream follows every start and end
		// of a diversion.
		context.divApi = new DiversionsApi(out, this);
		context.curStream = context.divApi.currentDest();
		// The main template is parsed here, before any element callback, and receives the escaped
		// properties.
		context.template = new RtfTemplate(template, tpl, this);
		context.template.parseMain();

		// register root paragraph
		pushParagraphState(null, null);
		// Root state with no parent and no element, marked closed so the loops that walk open
		// states stop at it.
		paragraphState.isClosed = true;
	}


	/**
	 * Builds a helper that shares context and document with other, so the text, fonts and colors
	 * it writes land in the same diversions and tables; out stays null, leaving close and dispose
	 * to the owner.
	 */
	protected GeneratorRTF(GeneratorRTF other) {
		super();
		stackedGen = new SimpleStackedGenFootnoteFilter(this);

		this.out = null;
		this.context = other.context;
		this.document = other.document;

		this.availWidth = other.availWidth;
		this.availHeight = other.availHeight;

		// register root paragraph
		this.pushParagraphState(null, null);
		paragraphState.isClosed = true;
	}



	// dest listener
	@Override
	public void changeDest(Appendable newDest) {
		context.curStream = newDest;
		context.template.changeDest(newDest);
	}

	@Override
	public void dispose() throws IOException {
		context.divApi.disposeAll();
		out.close();
		templateInput.close();
	}

	@Override
	public void close() throws IOException {
		context.divApi.commitDiversions();
		out.close();
		templateInput.close();

		if (UPDATE_FIELDS || UPDATE_PAGE_NUMBERS)
			AsposeWords.updateDocument(context.outputFilename, UPDATE_FIELDS, UPDATE_PAGE_NUMBERS);
	}

	GeneratorRTF rtfNewLine() throws IOException {
		basicAppend("\n");
		return this;
	}

	/**
	 * Opens an RTF group; rtfPop closes one, and both keep rtfDepth in step.
	 */
	GeneratorRTF rtfPush() throws IOException {
		basicAppend("{");
		rtfDepth++;
		return this;
	}

	GeneratorRTF rtfPop() throws IOException {
		basicAppend("}");
		rtfDepth--;
		return this;
	}

	// Basic Methods.
	GeneratorRTF basicAppend(CharSequence s) throws IOException {
		context.curStream.append(s);
		return this;
	}

	/**
	 * Called before any visible content: ends a still-open paragraph nested under the current
	 * state and marks the current state as holding content.
	 */
	void notifyContent() throws IOException {
		if (paragraphState.isClosed) {
			Logger.debug("GeneratorRTF.notifyContent: Paragraph is already closed!");
		}
		closePreviousNestedParagraph(paragraphState.last);
		paragraphState.isEmpty = false;
	}

	// StackedGen methods
	@Override
	public GeneratorRTF append(CharSequence s) throws IOException {
		notifyContent();
		appendRtfString(context.curStream,
				context.textSubstitution ? TemplateProperty.substitute(s.toString(), context.templateProperties) : s);
		return this;
	}

	@Override
	public GeneratorRTF append(CharSequence csq, int start, int end) throws IOException {
		// With substitution the range is copied out and substituted as a whole; otherwise the
		// range is escaped in place, end index exclusive.
		notifyContent();

		if (context.textSubstitution)
			appendRtfString(context.curStream,
					TemplateProperty.substitute(csq.subSequence(start, end).toString(), context.templateProperties));
		else
			appendRtfString(context.curStream, csq, start, end);
		return this;
	}

	@Override
	public GeneratorRTF append(char c) throws IOException {
		notifyContent();
		appendRtfChar(context.curStream, c);
		return this;
	}

	/**
	 * Escapes a whole string, collapsing each "\r\n" pair into one newline because the '\n' after
	 * a '\r' is skipped.
	 */
	static void safeBasicAppend(Appendable out, String s) throws IOException {
		char prevChar = 0;
		int len = s.length();

		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);

			// test if c is '\n' but the previous is '\r'
			if (prevChar != '\r' || c != '\n')
				safeBasicAppend(out, c);

			prevChar = c;
		}
	}

	static void safeBasicAppend(Appendable out, char c) throws IOException {
		switch (c) {
		case '\\':
		case '{':
		case '}':
			out.append('\\').append(c);
			return;

		case '\t':
			out.append("\\tab ");
			return;

		case '\r':
			out.append('\n');
			return;

		case '\n':
			out.append('\n');
			return;
		}

		if (c >= ' ' && c <= '~') {
			out.append(c);
		} else if (c <= 0x7F)
			out.append(' ');
		else if (c <= 0xFF) {
			basicAppendByte(out, c);
		} else {
			// go to 2 bytes
			out.append("\\uc2\\u").append(Integer.toString(c));
			basicAppendDoubleBytes(out, c);
		}
	}

	/**
	 * Writes the low 8 bits of c as two lowercase hex digits, zero padded, e.g. 10 gives "0a".
	 */
	static void basicAppendHex(Appendable out, int c) throws IOException {
		String hex = Integer.toHexString(c & 0xFF);
		out.append(hex.length() == 1 ? "0" : "").append(hex);
	}

	static void basicAppendByte(Appendable out, int c) throws IOException {
		out.append("\\'");
		basicAppendHex(out, c);
	}

	static void basicAppendDoubleBytes(Appendable out, int c) throws IOException {
		basicAppendByte(out, c);
		basicAppendByte(out, c >> 8);
	}

	/**
	 * Escapes cs from offset up to the exclusive index len; once appendRtfChar reports that a
	 * newline moved curStream, the remaining characters follow it to the new destination.
	 */
	void appendRtfString(Appendable out, CharSequence cs, int offset, int len) throws IOException {
		for (int i = offset; i < len; i++) {
			if (appendRtfChar(out, cs.charAt(i)))
				out = context.curStream;
		}
	}

	void appendRtfString(Appendable out, CharSequence s) throws IOException {
		appendRtfString(out, s, 0, s.length());
	}

	/**
	 * Returns true only when a body-text newline made splitLineHandler switch curStream. A newline
	 * sent to a buffer other than curStream becomes RTF_NEW_LINE, inside table cells it becomes
	 * \par, and otherwise splitLineHandler handles it; a no-break space becomes \~.
	 */
	boolean appendRtfChar(Appendable out, char c) throws IOException {
		switch (c) {
		case '\u00A0':
			out.append("\\~");
			return false;

		case '\n':
			if (out != context.curStream)
				out.append(RTF_NEW_LINE);
			else if (tableCellDepth > 0)
				out.append("\\par ");
			else {
				// Notes that out was the live destination, so a changed curStream afterwards tells
				// the caller to switch.
				boolean restoreDest = out == context.curStream;
				splitLineHandler();
				return restoreDest && out != context.curStream;
			}
			return false;

		case '\r':
			out.append(RTF_NEW_LINE);
			return false;

		default:
			safeBasicAppend(out, c);
			return false;
		}
	}

	/*
	 * RTF displays
	 */

	void putAlignment(Enums.Alignment alignment) throws IOException {
		if (alignment != null) {
			switch (alignment) {
			case justify:
				basicAppend("\\qj ");
				break;

			case left:
				basicAppend("\\ql ");
				break;

			case center:
				basicAppend("\\qc ");
				break;

			case right:
				basicAppend("\\qr ");
				break;
			}
		}
	}

	/*
	 * Utilities
	 */

	int availWidth(TableState table) {
		return table == null ? availWidth
				: (int) (table.cols.colWidths.get(table.curCol % table.cols.colNumber).doubleValue() * TWIPS_PER_PT);
	}

	/**
	 * Returns true when ImageUtil picks a new page for the picture, writing the chosen paper into
	 * outputPaper and the orientation into landscape; inside a table or a multi-column section it
	 * only shrinks the extent to fit and returns false.
	 */
	boolean bestPictureAndPageSize(PaperSize[] acceptablePaperSizes, boolean landscapeEnabled,
			TargetExtent[] tc, PaperSize[] outputPaper, boolean[] landscape) {

		// noop inside table
		if (tableState != null) {
			tc[0] = TargetExtent.fitExtent(tc[0], availWidth(tableState), availHeight);
			return false;
		}

		// no page change inside multiple columns
		if (sectionCols > 1) {
			tc[0] = TargetExtent.fitExtent(tc[0], availWidth, availHeight);
			return false;
		}

		float fitRatio = 0.90f;
		// The current page is recorded with its short side as width, and landscape tells the
		// orientation.
		landscape[0] = document.paperExtent[0] > document.paperExtent[1];
		outputPaper[0] = landscape[0] ? new PaperSize(document.paperExtent[1], document.paperExtent[0])
				: new PaperSize(document.paperExtent[0], document.paperExtent[1]);

		// reserve some height for the line holding the picture
		int[] max = new int[] { availWidth, availHeight - 700 };
		// Lower bounds passed as min: the sum of the horizontal margins (indices 0 and 2) and of
		// the vertical margins (1 and 3).
		int[] min = new int[] { (document.margins[2] + document.margins[0]), (document.margins[3] + document.margins[1]) };

		return ImageUtil.bestPictureAndPageSize(acceptablePaperSizes, landscapeEnabled, min, tc, max, outputPaper,
				landscape, fitRatio);
	}

	/**
	 * When a page change is chosen, opens a new section group with that page size and one column
	 * and returns true; the caller ends it with \sect and rtfPop after the picture. A null extent
	 * skips the search.
	 */
	boolean autoChangePictureAndPageSize(PaperSize[] acceptablePaperSizes, boolean landscapeEnabled,
			TargetExtent[] tc) throws IOException {

		boolean[] landscape = new boolean[] { false };
		PaperSize[] outputPaper = new PaperSize[] { null };

		if (tc[0] != null && bestPictureAndPageSize(acceptablePaperSizes, landscapeEnabled, tc, outputPaper, landscape)) {
			hasOpenedSection = true;

			basicAppend("\\sect");
			rtfPush();
			if (landscape[0])
				basicAppend("\\lndscpsxn");
			// outputPaper holds the short side as width, so a landscape page writes the two sizes
			// swapped.
			basicAppend("\\pgwsxn").basicAppend(Integer.toString(landscape[0] ? outputPaper[0].height : outputPaper[0].width));
			basicAppend("\\pghsxn").basicAppend(Integer.toString(landscape[0] ? outputPaper[0].width : outputPaper[0].height));
			basicAppend("\\cols1");
			return true;
		}

		return false;
	}


	/*
	 * RTF pics methods
	 */

	void insertWMF(ImageObject imgobj, TargetExtent tc) throws IOException {
		SourceExtent[] ic = new SourceExtent[] { null };
		ImageUtil.getWmfDetails(imgobj, ic, null);

		rtfPush().basicAppend("\\pict\\wmetafile8" + "\\picw" + ic[0].logicWidth + "\\pich" + ic[0].logicHeight + "\\picwgoal"
				+ tc.twipsWidth + "\\pichgoal" + tc.twipsHeight + " ").rtfNewLine();
		OutputStream hex = new HexAscii.HexAppendStream(context.curStream);
		StreamUtil.writeAllFromStream(WmfParser.skipPlaceable(imgobj.data.getInputStream()), hex);
		hex.close();
		rtfPop();
	}

	/**
	 * Opens the \emfblip picture group and leaves it open; the caller writes the hex data and
	 * closes it with rtfPop.
	 */
	void basicInsertEMFHeader(SourceExtent ic, TargetExtent tc) throws IOException {
		rtfPush().basicAppend("\\pict\\emfblip" + "\\picw" + ic.logicWidth + "\\pich" + ic.logicHeight + "\\picwgoal"
				+ tc.twipsWidth + "\\pichgoal" + tc.twipsHeight + " ").rtfNewLine();
	}

	/**
	 * Copies the EMF bytes unchanged, hex encoded, into the picture group.
	 */
	void insertEMF(ImageObject imgobj, TargetExtent tc) throws IOException {
		SourceExtent[] ic = new SourceExtent[] { null };
		ImageUtil.getEmfDetails(imgobj, ic, null);

		basicInsertEMFHeader(ic[0], tc);
		HexAscii.HexAppendStream hex = new HexAscii.HexAppendStream(context.curStream);
		StreamUtil.writeAllFromStream(imgobj.data.getInputStream(), hex);
		rtfPop();
	}

	/**
	 * Converts the SVG to EMF first, limited by the target extent or by the usable page when tc is
	 * null; tc2 receives the extent the conversion settles on. A forced PNG setting or an EMF
	 * above MAX_VG_SIZE switches to a 96 dpi PNG rendering of the same SVG.
	 */
	void insertSVG(ImageObject svgobj, TargetExtent tc) throws IOException {
		SourceExtent[] ic = new SourceExtent[] { null };
		ImageUtil.getSvgDetails(svgobj, ic, null);

		int maxWidth = tc == null ? this.availWidth : tc.twipsWidth;
		int maxHeight = tc == null ? this.availHeight : tc.twipsHeight;

		TargetExtent[] tc2 = { tc };
		byte[] emfBuffer = ImageUtil.convertVgToVg(svgobj, ic, maxWidth, maxHeight, tc2, ImageType.EMF);

		if (SVG_TO_PNG || emfBuffer.length > MAX_VG_SIZE){
			final int resolution = 96;

			byte[] pngBuffer = ImageUtil.convertVgToRaster(svgobj, ic, maxWidth, maxHeight, resolution, tc2, ImageType.PNG);
			insertRasterBlip(PNGBLIP, new ImageObject(MediaData.fromBytes(pngBuffer), ImageType.PNG, ic[0], tc2[0]));
		} else {
			basicInsertEMFHeader(ic[0], tc2[0]);
			OutputStream hex = new HexAscii.HexAppendStream(context.curStream);
			hex.write(emfBuffer);
			hex.close();
			rtfPop();
		}
	}

	/**
	 * Embeds raster data under the given blip keyword; the finally block closes the picture group
	 * even when copying fails, keeping braces balanced.
	 */
	void insertRasterBlip(String type, ImageObject imgobj, TargetExtent tc) throws IOException {
		SourceExtent[] ic = new SourceExtent[] { null };
		ImageUtil.getRasterImageDetails(imgobj, ic, null);

		rtfPush().basicAppend("\\pict\\" + type + "\\picw" + ic[0].logicWidth + "\\pich" + ic[0].logicHeight + "\\picwgoal"
				+ tc.twipsWidth + "\\pichgoal" + tc.twipsHeight + " ").rtfNewLine();
		try (InputStream is = imgobj.data.getInputStream()) {
			try (OutputStream os = new HexAscii.HexAppendStream(context.curStream)) {
				StreamUtil.writeAllFromStream(is, os);
			}
		} finally {
			rtfPop();
		}
	}

	/**
	 * Uses the image's own extent, shrunk to the usable page, when no target extent is known.
	 */
	void insertRasterBlip(String type, ImageObject imgobj) throws IOException {

		SourceExtent[] ic = new SourceExtent[] { null };
		TargetExtent defaultExtent = ImageUtil.getRasterImageDetails(imgobj, ic, null);
		defaultExtent = TargetExtent.fitExtent(defaultExtent, availWidth, availHeight);

		insertRasterBlip(type, imgobj, defaultExtent);
	}


	/*
	 * DocBook
	 */

	@Override
	public void putImageObject(ImageObject imgobj) throws IOException {

		try {
			notifyContent();

			XrefLayer xrefLayer = imgobj.xrefLayer;
			TargetExtent[] tcDefaultExtent = { null };

			tcDefaultExtent[0] = ImageUtil.getImageDetails(imgobj, new SourceExtent[] { null }, null);

			// Without a measured extent the xref layer is dropped, since RtfXrefLayer is built
			// from the picture extent.
			if (tcDefaultExtent[0] == null) {
				Logger.warn("Could not get {} picture extent", imgobj.type.name());
				xrefLayer = null;
			}

			// A null extent leaves the page unchanged.
			boolean asPageLanscape = autoChangePictureAndPageSize(autoPictPaperSize, autoPictPageOrient, tcDefaultExtent);

			TargetExtent imgExtent = tcDefaultExtent[0];

			RtfXrefLayer rtfXrefLayer = null;

			if (xrefLayer != null) {
				rtfXrefLayer = new RtfXrefLayer(this, xrefLayer, imgExtent);

				rtfXrefLayer.putXrefLayerBegin();
				rtfXrefLayer.putPictureFrameBegin();
			}

			switch (imgobj.type) {
			case WMF:
				insertWMF(imgobj, imgExtent);
				break;

			case SVG:
				insertSVG(imgobj, imgExtent);
				break;

			// GIF and BMP are converted to PNG before embedding; types not listed here write
			// nothing.
			case GIF:
			case BMP:
				insertRasterBlip(PNGBLIP, ImageUtil.convertRaster(imgobj, ImageType.PNG), imgExtent);
				break;

			case PNG:
				insertRasterBlip(PNGBLIP, imgobj, imgExtent);
				break;

			case JPG:
				insertRasterBlip(JPGBLIP, imgobj, imgExtent);
				break;

			case EMF:
				insertEMF(imgobj, imgExtent);
				break;

			default:
				break;
			}

			if (rtfXrefLayer != null) {
				rtfXrefLayer.putPictureFrameEnd();
				rtfXrefLayer.putXrefLayerBody();
				rtfXrefLayer.putXrefLayerEnd();
			}

			// Ends the picture's section and closes the group opened for it.
			if (asPageLanscape)
				basicAppend("\\sect").rtfPop();
		} catch (IOException e) {
			Logger.error("Failed to insert {} picture", imgobj.type.name(), e);
			append(String.format("Failed to insert %s picture", imgobj.type.name()));
		}
	}

	@Override
	public void putOleObject(OleObject oleobj) throws IOException {
		notifyContent();

		rtfPush().basicAppend("\\*\\object\\objemb");

		rtfPush().basicAppend("\\*\\objclass ");

		basicAppend(oleobj.oleClass);

		basicAppend("").rtfPop();

		rtfPush().basicAppend("\\*\\objdata ");

		try (InputStream is = oleobj.oleData.getInputStream()) {
			try (OutputStream os = new HexAscii.HexAppendStream(context.curStream)) {
				StreamUtil.writeAllFromStream(is, os);
			}
		}

		basicAppend("").rtfPop();

		rtfPush().basicAppend("\\result ");

		putImageObject(oleobj.image);

		rtfPop();

		rtfPop();
	}

	@Override
	public void putFileAttachment(FileAttachment fa) throws IOException {
		notifyContent();

		rtfPush().basicAppend("\\*\\object\\objemb");

		rtfPush().basicAppend("\\*\\objclass ");

		basicAppend("Package");

		basicAppend("").rtfPop();

		rtfPush().basicAppend("\\*\\objdata ");

		// real file attachment
		OlePackageObject pack = new OlePackageObject(fa.getCaption(), fa.filename, fa.filename, fa.fileData.getBinaryData());
		com.lanvebex.catrgn.report.adapter.msutil.OleObject oleobj =
				new com.lanvebex.catrgn.report.adapter.msutil.OleObject("Package", "", "", pack.getBytes());
		oleobj.write(new HexAscii.HexAppendStream(context.curStream));

		basicAppend("").rtfPop(); // close
		rtfPush().basicAppend("\\result ");

		// insert image
		if (fa.image != null) {

			if (StringUtil.nullOrEmpty(fa.caption)) {
				putImageObject(fa.image);
			} else if (CAPTION_TO_FILEICON) {
				ImageUtil.VgPict pict = FileIcon.createFileIcon(ImageUtil.loadVg(fa.image, new BaseImageResolver(), true),
						fa.caption, MAX_FILE_ICON_SIZE[0], MAX_FILE_ICON_SIZE[1]);

				// The icon's bounds give the PNG size: width bounds[2] minus bounds[0], height
				// bounds[3] minus bounds[1].
				if (fa.image.type.isRaster)
					writePNG(pict, TargetExtent.fromSource(new SourceExtent((int) (pict.bounds[2] - pict.bounds[0]),
							(int) (pict.bounds[3] - pict.bounds[1]))));
				else
					writeEMF(pict);
			} else {
				putImageObject(fa.image);

				// The caption goes through append, so it is escaped and substituted like document
				// text.
				basicAppend("\\line ").append(fa.caption);
			}
		} else
			writeEMF(FileIcon.createFileIcon(fa.caption, MAX_FILE_ICON_SIZE[0], MAX_FILE_ICON_SIZE[1]));

		rtfPop();

		rtfPop();
	}

	/**
	 * Rasterizes the vector picture at 96 dpi within the usable page and embeds it as a PNG blip.
	 */
	void writePNG(ImageUtil.VgPict<BaseImageResolver> svg, TargetExtent tc) throws IOException {
		SourceExtent[] ic = new SourceExtent[] { null };
		TargetExtent[] tc2 = { tc };
		int resolution = 96;

		byte[] pngBuffer = ImageUtil.convertVgToRaster(svg, ic, availWidth, availHeight, resolution, tc2, ImageType.PNG);
		insertRasterBlip(PNGBLIP, new ImageObject(MediaData.fromBytes(pngBuffer), ImageType.PNG, ic[0], tc2[0]));
	}

	/**
	 * Converts into memory first, because the picture header needs the source and target extents
	 * that the conversion fills into param.
	 */
	void writeEMF(ImageUtil.VgPict<BaseImageResolver> pict) throws IOException {
		ImageUtil.ConvertParam param = new ImageUtil.ConvertParam();

		ByteArrayOutputStream memBuffer = new ByteArrayOutputStream();

		OutputStream out = null;

		ImageUtil.vgToVg(param, pict, ImageType.EMF, memBuffer);

		// insert to the dest...
		basicInsertEMFHeader(param.sourceExtent, param.targetExtent);

		out = new HexAscii.HexAppendStream(context.curStream);

		memBuffer.writeTo(out);
		out.close();

		rtfPop();
	}

	@Override
	public void start_abstract(Abstract abstractObj) throws IOException {
	}

	@Override
	public void end_abstract(Abstract abstractObj) throws IOException {
	}

	@Override
	public void start_article(Article article) throws IOException {
		context.divApi.startDiversion("DocBody");
		rtfPush();
	}

	@Override
	public void end_article(Article article) throws IOException {
		if (hasOpenedSection)
			basicAppend("\\sect");
		rtfPop();

		context.divApi.endDiversion("DocBody");
	}

	@Override
	public void start_section(Section section) throws IOException {
		closePreviousNestedParagraph(paragraphState);
		utils.sectionStart();
	}

	@Override
	public void end_section(Section section) throws IOException {
		utils.sectionEnd();
	}

	// ------------------------------------------------------------------------------
	// Title
	// ------------------------------------------------------------------------------

	@Override
	public void start_subtitle(Subtitle subtitle) throws IOException {
		Element parent = parentElement();

		if (parent instanceof Article)
			startParagraphStyle("Subtitle");
		else
			startParagraphStyle(null);

		pushParagraphState(paragraphState, subtitle);
	}

	@Override
	public void end_subtitle(Subtitle subtitle) throws IOException {
		closeTopLevelParagraph();
		popParagraphState();
	}

	/**
	 * Section depth capped at RtfDocument.MAX_LIST_DEPTH, used in "heading <n>" style names.
	 */
	int rtfSectionDepth() {
		return Math.min(utils.sectionDepth(), RtfDocument.MAX_LIST_DEPTH);
	}

	@Override
	public void start_title(Title title) throws IOException {
		closePreviousNestedParagraph(paragraphState);

		Element parent = parentElement();
		if (parent instanceof Table) {
			rtfCounterFigure++;
			context.divApi.startDiversion("Figure" + rtfCounterFigure);
			tableState.figureNumber = rtfCounterFigure;
			startParagraphStyle("caption");

		} else if (parent instanceof Article) {
			startParagraphStyle("Title");

			// switch the dest to infoTitleDest
			infoTitleDest = new StringBuilder();
			context.curStream = infoTitleDest;
		} else {
			startParagraphStyle("heading " + rtfSectionDepth());
		}

		pushParagraphState(paragraphState, title);
	}

	@Override
	public void end_title(Title title) throws IOException {
		Element parent = parentElement();
		if (parent instanceof Table) {
			closeTopLevelParagraph();
			context.divApi.endDiversion();
		} else if (parent instanceof Article) {
			context.divApi.startDiversion("InfoTitle");
			basicAppend(infoTitleDest.toString());
			context.divApi.endDiversion();
			basicAppend(infoTitleDest.toString());
			closeTopLevelParagraph();
		} else {
			closeTopLevelParagraph();
		}
		popParagraphState();
	}

	// ------------------------------------------------------------------------------
	// Table
	// ------------------------------------------------------------------------------

	@Override
	public void start_table(Table table) throws IOException {
		closePreviousNestedParagraph(paragraphState);
		tableStack.add(tableState = new TableState());

		// for chart as table, suppress the displays
		if (tableStack.size() == 1) {
			DocBookChartInterface chartGen;
			if ((chartGen = stackedGen.chartGen) != null && chartGen.isCompatibleChartStyle(table.style))
				context.divApi.startDiversion("ChartTable");
		}
	}

	/**
	 * Renders the chart's vector graphics as EMF within the usable page; when a
	 * ReportChartException is raised its stack trace is printed and no picture is written.
	 */
	void writeEMFChart(DocBookChartInterface chartGen) throws IOException {
		try {
			ImageUtil.VgPict pict;

			pict = chartGen.getVectorGraphics();

			ByteArrayOutputStream memBuffer = new ByteArrayOutputStream();

			ImageUtil.ConvertParam param = new ImageUtil.ConvertParam();
			param.maxExtent = new TargetExtent(availWidth, availHeight);

			ImageUtil.vgToEmf(param, pict, memBuffer);

			basicInsertEMFHeader(param.sourceExtent, param.targetExtent);

			OutputStream hexDest = new HexAscii.HexAppendStream(context.curStream);
			memBuffer.writeTo(hexDest);
			hexDest.close();
			rtfPop();
		} catch (ReportChartException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the chart as PNG bytes and embeds them at their own size, shrunk to fit the page.
	 */
	void writePNGChart(DocBookChartInterface chartGen) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		chartGen.writePicture(baos, "png");
		MediaData data = MediaData.fromBytes(baos.toByteArray());
		ImageObject imageObject = new ImageObject(data, ImageType.PNG);
		insertRasterBlip(PNGBLIP, imageObject);
	}

	@Override
	public void end_table(Table table) throws IOException {
		boolean alreadyDown = false;

		if (tableState.figureNumber != null) {
			context.divApi.includeDiversion("Figure" + tableState.figureNumber);
			context.divApi.lockDiversion("Figure" + tableState.figureNumber);
		}

		ListUtil.pop(tableStack);

		// Index 1 from the end is the new innermost table, or null when the stack is empty.
		tableState = ListUtil.peekAtOrNull(tableStack, 1);

		if (tableStack.size() == 0) {
			DocBookChartInterface chartGen;

			// for only inline chart, suppress the displays
			if ((chartGen = stackedGen.chartGen) != null && chartGen.isCompatibleChartStyle(table.style)) {
				context.divApi.endDiversion("ChartTable");

				if (chartGen.isChartAvailable()) {
					rtfPush().basicAppend("\\pard");
					writePNGChart(chartGen);
					basicAppend("\\par").rtfPop().basicAppend("\n");
					context.divApi.discardDiversion("ChartTable");
					alreadyDown = true;
				} else {
					context.divApi.includeDiversion("ChartTable");
					context.divApi.lockDiversion("ChartTable");
				}
			}

			if (context.divApi.hasDiversion("PageBreak")) {
				if (!alreadyDown) {
					context.divApi.startDiversion("PageBreak");
					basicAppend("\\par");
					context.divApi.endDiversion("PageBreak");
				}
				context.divApi.lockDiversion("PageBreak");
			}
		}
	}

	@Override
	public void start_tgroup(Tgroup tgroup) throws IOException {
		tableState.cols.init(tgroup.cols);

		tableState.rowSpans = new Entry[tgroup.cols];
	}

	@Override
	public void end_tgroup(Tgroup tgroup) throws IOException {}

	@Override
	public void start_colspec(Colspec colspec) throws IOException {
		tableState.cols.addCol(colspec.hasColWidth() ? colspec.colwidth : null);
	}

	@Override
	public void end_colspec(Colspec colspec) throws IOException {}

	@Override
	public void start_thead(Thead thead) throws IOException {

		TableState parent = ListUtil.peekAtOrNull(tableStack, 2); // one level less
		tableState.cols.fixAutosize(availWidth(parent) / TWIPS_PER_PT);
	}

	@Override
	public void end_thead(Thead thead) throws IOException {}

	@Override
	public void start_tbody(Tbody tbody) throws IOException {

		// Repeats the fitting done for a header, so a body without thead still gets its columns
		// sized.
		TableState parent = ListUtil.peekAtOrNull(tableStack, 2);
		tableState.cols.fixAutosize(availWidth(parent) / TWIPS_PER_PT);
	}

	@Override
	public void end_tbody(Tbody tbody) throws IOException {}

	@Override
	public void start_row(Row row) throws IOException {
		tableState.coordX = tableState.curCol = 0;

		int size = tableStack.size();

		// row definition
		basicAppend("\n").rtfPush();
		if (size > 1) {
			context.divApi.startDiversion("NestedRowProperties" + (size));
			basicAppend("\n\\itap" + size + "{\\*\\nesttableprops ");
		}

		basicAppend("\\trowd\\trgraph70");

		// Header rows are marked with \trhdr so they repeat on each page.
		if (parentElement() instanceof Thead)
			basicAppend("\\trhdr");

		basicAppend(document.defaultTableAlign);

		context.divApi.includeDiversion("CellProperties" + size);

		if (size == 1)
			basicAppend(" ");
		else {
			basicAppend("\\nestrow").rtfPop().basicAppend("\n");
			context.divApi.endDiversion("NestedRowProperties" + size);
		}
	}

	@Override
	public void end_row(Row row) throws IOException {
		int size = tableStack.size();

		if (tableState.curCol < tableState.rowSpans.length)
			writePrevVerticalMerge(size);

		context.divApi.lockDiversion("CellProperties" + size);

		if (size == 1)
			basicAppend("\\row").rtfPop().basicAppend("\n");
		else {
			context.divApi.includeDiversion("NestedRowProperties" + size);
			context.divApi.lockDiversion("NestedRowProperties" + size);

			// end the nested table object.
			rtfPush().basicAppend("\\nonesttables\\par").rtfPop().rtfPop().basicAppend("\n");
		}
	}

	/**
	 * Writes a continuation cell for each column at the cursor still covered by a vertical span:
	 * \clvmrg definitions go to the cell-properties diversion, one cell end per spanned column to
	 * the text. The Entry's own rowspan is decremented and the slot freed at 1, so rowspan 3
	 * yields continuation cells in the next two rows.
	 */
	void writePrevVerticalMerge(int size) throws IOException {
		String cellEnd = size == 1 ? "\\intbl\\cell" : "\\intbl\\itap" + size + "\\nestcell";

		while (tableState.curCol < tableState.rowSpans.length && tableState.rowSpans[tableState.curCol] != null) {
			Entry rowSpan = tableState.rowSpans[tableState.curCol];

			context.divApi.startDiversion("CellProperties" + size);
			writeBasicCellProperties(rowSpan, 2);
			context.divApi.endDiversion();

			for (int b = 0; b < rowSpan.colspan; b++)
				basicAppend(cellEnd);

			if (--rowSpan.rowspan <= 1)
				tableState.rowSpans[tableState.curCol] = null;

			tableState.curCol += rowSpan.colspan;
		}
	}

	/**
	 * Writes a single-line border of the given width; a color is added only when it is set, the
	 * width is positive and it differs from the default border color.
	 */
	void appendBorderStyle(String direction, BorderStyle border) throws IOException {
		basicAppend(direction + "\\brdrs\\brdrw" + border.width);

		if (border.color != null && border.width > 0 && !border.color.equals(BorderStyle.DEFAULT.color))
			basicAppend("\\brdrcf" + getLocalColorRef(border.color));
	}

	/**
	 * Writes one \cellx definition per spanned column, marking horizontal merges \clmgf then
	 * \clmrg and vertical merges by vert (1 first cell, 2 continuation, 0 none). coordX
	 * accumulates right edges in twips: with widths 100 and 50 pt and colspan 2, the \cellx values
	 * are 2000 and 3000.
	 */
	void writeBasicCellProperties(Entry entry, int vert) throws IOException {
		int hCount = entry.colspan;

		for (int i = 0; i < hCount; i++) {
			// \clvmgf first cell of vertical merge
			// \clvmrg subsequent cell of vertical merge

			if (vert == 1)
				basicAppend("\\clvmgf");
			else if (vert == 2)
				basicAppend("\\clvmrg");

			if (hCount > 1)
				basicAppend(i == 0 ? "\\clmgf" : "\\clmrg");

			tableState.coordX += tableState.cols.colWidths.get((tableState.curCol + i) % tableState.cols.colNumber).doubleValue() * TWIPS_PER_PT;

			if (entry.borderbottom.width > 0)
				appendBorderStyle("\\clbrdrb", entry.borderbottom);

			if (entry.borderleft.width > 0)
				appendBorderStyle("\\clbrdrl", entry.borderleft);

			if (entry.borderright.width > 0)
				appendBorderStyle("\\clbrdrr", entry.borderright);

			if (entry.bordertop.width > 0)
				appendBorderStyle("\\clbrdrt", entry.bordertop);

			if (entry.backgroundColor != null)
				basicAppend("\\clcbpat" + getLocalColorRef(entry.backgroundColor));

			basicAppend("\\cellx");
			basicAppend(Integer.toString(tableState.coordX));
		}
	}

	@Override
	public void start_entry(Entry entry) throws IOException {
		int size = tableStack.size();

		// first must write the intermediate vertical merge cells
		writePrevVerticalMerge(size);

		boolean vmerge = entry.rowspan > 1;

		context.divApi.startDiversion("CellProperties" + size);
		writeBasicCellProperties(entry, vmerge ? 1 : 0);
		context.divApi.endDiversion();

		// register vertical span tracking...
		if (vmerge && tableState.curCol < tableState.rowSpans.length)
			tableState.rowSpans[tableState.curCol] = entry;

		String styleName = document.styleDictionary.get(entry.style);

		// Later paragraph starts read this to add \intbl and, in nested tables, \itap.
		tableCellDepth = size;

		if (styleName == null) {
			if (grandParentElement() instanceof Thead)
				startParagraphStyle("TitleEntry", document.rtfDefaultTitleEntryStyle);
			else
				startParagraphStyle("Entry");
		} else
			startParagraphProperties(styleName);

		putAlignment(entry.alignment);
		pushParagraphState(null, entry);
	}

	@Override
	public void end_entry(Entry entry) throws IOException {
		String cellEnd = tableStack.size() == 1 ? "\\cell" : "\\nestcell";

		tableState.curCol += entry.colspan;

		for (int i = 0; i < entry.colspan; i++)
			basicAppend(cellEnd);

		tableCellDepth--;

		for (ParagraphState p = paragraphState; p != null && !p.isClosed; p = p.last) {
			p.isClosed = true;
			rtfPop();
		}

		popParagraphState();
	}

	// ------------------------------------------------------------------------------
	// Page Format
	// ------------------------------------------------------------------------------

	void finalizePageDimensions() {
		availWidth = (document.paperExtent[0] - document.margins[0] - document.margins[2] - (sectionColsx * (sectionCols - 1))) / sectionCols;
		availHeight = document.paperExtent[1] - document.margins[1] - document.margins[3];
	}

	/**
	 * With a null size only the orientation is enforced, swapping the stored width and height when
	 * they disagree with landscape; otherwise the size is stored in the requested orientation.
	 */
	void changePageSize(PaperSize papersize, boolean landscape) {
		if (papersize == null) {
			// restore orientation
			if ((document.paperExtent[0] > document.paperExtent[1]) != landscape) {
				int tmp = document.paperExtent[0];
				document.paperExtent[0] = document.paperExtent[1];
				document.paperExtent[1] = tmp;
			}
		} else {
			document.paperExtent[0] = landscape ? papersize.height : papersize.width;
			document.paperExtent[1] = landscape ? papersize.width : papersize.height;
		}
	}

	/**
	 * breakType above 0 starts the section on a new page and restates orientation and page size; 0
	 * continues on the same page. Column count and gap are written in both cases.
	 */
	void printSectionProperties(int breakType) throws IOException {
		hasOpenedSection = true;

		if (breakType > 0) {
			basicAppend("\\sbkpage");

			if (document.paperExtent[0] > document.paperExtent[1])
				basicAppend("\\lndscpsxn");

			basicAppend("\\pgwsxn").basicAppend(Integer.toString(document.paperExtent[0]));
			basicAppend("\\pghsxn").basicAppend(Integer.toString(document.paperExtent[1]));
		} else {
			basicAppend("\\sbknone");
		}
		basicAppend("\\cols").basicAppend(Integer.toString(sectionCols));
		basicAppend("\\colx").basicAppend(Integer.toString(sectionColsx));
	}

	@Override
	public void start_beginpage(Beginpage beginpage) throws IOException {
		if (beginpage.orient != null || beginpage.paperSize != null) {
			basicAppend("\\sect").rtfPop().basicAppend("\n").rtfPush();

			changePageSize(PaperSize.getPredefined(beginpage.paperSize), beginpage.orient == Enums.Orientation.land);

			printSectionProperties(1);

			finalizePageDimensions();

		} else {
			basicAppend("\n\\page");

			context.divApi.includeDiversion("PageBreak");

			basicAppend("\n");
		}
	}

	@Override
	public void end_beginpage(Beginpage beginpage) {

	}

	@Override
	public void start_multicolumn(Multicolumn multicolumn) throws IOException {
		this.sectionCols = multicolumn.count;

		basicAppend("\\sect\n");

		printSectionProperties(0);

		finalizePageDimensions();
	}

	@Override
	public void end_multicolumn(Multicolumn multicolumn) {

	}

	@Override
	public void start_caption(Caption caption) throws IOException {}

	@Override
	public void end_caption(Caption caption) throws IOException {}

	// ------------------------------------------------------------------------------
	// Paragraph & List
	// ------------------------------------------------------------------------------

	@Override
	public void start_literallayout(Literallayout literal) throws IOException {
		closePreviousNestedParagraph(paragraphState);

		stackedGen.splitLineMode = 1;
		startParagraphStyle(literal.clazz == Enums.Class_.Monospaced ? "Plain Text" : "Body Text");
		pushParagraphState(paragraphState, literal);
	}

	@Override
	public void end_literallayout(Literallayout literal) throws IOException {
		closeTopLevelParagraph();
		popParagraphState();
		stackedGen.splitLineMode = 0;
	}

	@Override
	public void start_mediaobject(Mediaobject mediaobject) throws IOException {

	}

	@Override
	public void end_mediaobject(Mediaobject mediaobject) throws IOException {

	}

	/**
	 * Takes (font name, bullet text) pairs and keeps those whose font is in fontDictionary,
	 * returning them flat as (font control words, text); a null font name is kept with empty font
	 * control words.
	 */
	String[] availableBullets(String... symbols) {
		ArrayList<String> bullets = new ArrayList<String>();

		for (int i = 1; i < symbols.length; i += 2) {
			String fontCode = symbols[i - 1];
			String family = fontCode == null ? "" : document.fontDictionary.get(fontCode);

			if (family != null) {
				bullets.add(family);
				bullets.add(symbols[i]);
			}
		}

		return bullets.toArray(new String[bullets.size()]);
	}

	/**
	 * Appends a definition with MAX_LIST_DEPTH levels to the "ListTable" diversion and returns its
	 * new list id. Ordered levels use number format 0, bullet levels format 23; each level's
	 * indent string goes to numberLevelIndent or bulletLevelIndent for paragraph starts. Bullet
	 * pairs cycle by level, so with two pairs levels 0, 2 and 4 share the first.
	 */
	int writeListDef(String name, boolean isOrdered) throws IOException {

		context.divApi.startDiversion("ListTable");

		int templateId = RtfDocument.newId(document.templateIds);
		int listId = RtfDocument.newId(document.listIds);

		basicAppend("\n").rtfPush().basicAppend("\\list\\listtemplateid" + templateId);

		int nfc = isOrdered ? 0 : 23;
		String[] bullets = availableBullets("Symbol", "\\'01\\u-3913 ?", null, "\\'01o");

		for (int lvl = 0; lvl < RtfDocument.MAX_LIST_DEPTH; lvl++) {
			basicAppend("\n").rtfPush().basicAppend("\\listlevel\\levelnfc" + nfc + "\\levelnfcn" + nfc
					+ "\\leveljc0\\leveljcn0\\levelfollow0\\levelstartat1\\levelspace0\\levelindent0");

			int levelIx = LIST_INDENT * (lvl + 1);
			String traxStyle = "\\fi-" + LIST_INDENT + "\\li" + levelIx + "\\lin" + levelIx;

			if (isOrdered) {
				rtfPush().basicAppend("\\leveltext \\'02\\'0" + lvl + ".;}");

				rtfPush().basicAppend("\\levelnumbers \\'01;").rtfPop();

				document.numberLevelIndent[lvl] = traxStyle;
			} else {
				rtfPush().basicAppend("\\leveltext " + bullets[(lvl * 2) % bullets.length + 1] + ";}");
				rtfPush().basicAppend("\\levelnumbers ;").rtfPop();

				basicAppend(bullets[(lvl * 2) % bullets.length]);
				document.bulletLevelIndent[lvl] = traxStyle;
			}
			basicAppend(traxStyle + "}");
		}
		basicAppend("\n").rtfPush().basicAppend("\\listname ;").rtfPop().basicAppend("\\listid" + listId
				+ "{\\*\\liststylename " + name + ";}}");

		context.divApi.endDiversion("ListTable");

		return listId;
	}

	/**
	 * Appends an override of listId to the "ListOverride" diversion with levelCount levels, each
	 * restarting at 1, and returns the new \ls number that paragraphs refer to.
	 */
	int writeListoverride(int listId, int levelCount) throws IOException {

		context.divApi.startDiversion("ListOverride");

		int override = RtfDocument.newId(document.listOverrides);

		basicAppend("\n").rtfPush().basicAppend("\\listoverride\\listid" + listId
				+ "\\listoverridecount" + levelCount + "\\ls" + override);

		for (int i = 0; i < levelCount; i++)
			rtfPush().basicAppend("\\lfolevel\\listoverridestartat\\levelstartat1").rtfPop();

		rtfPop();

		context.divApi.endDiversion("ListOverride");

		return override;
	}

	@Override
	public void start_itemizedlist(Itemizedlist itemizedlist) throws IOException {

		// Lazy Init
		if (document.bulletListOverride == -1) {
			if (document.bulletListId == -1)
				document.bulletListId = writeListDef("Bullet Lists", false);

			document.bulletListOverride = writeListoverride(document.bulletListId, 0);
		}

		listLevels.add(new ListLevel(false, document.bulletListOverride,
				document.bulletLevelIndent[Math.min(listLevels.size(), RtfDocument.MAX_LIST_DEPTH)]));
	}

	@Override
	public void end_itemizedlist(Itemizedlist itemizedlist) throws IOException {
		ListUtil.pop(listLevels);
	}

	@Override
	public void start_orderedlist(Orderedlist orderedlist) throws IOException {
		int nestingLevel = listLevels.size();
		// Level index capped one below MAX_LIST_DEPTH; this local hides the rtfDepth field.
		int rtfDepth = Math.min(nestingLevel, RtfDocument.MAX_LIST_DEPTH - 1);

		// Use a new number list override after higher level is used...
		if (numberListOverride == -1 || nestingLevel <= clearNumListDepth) {
			// Lazy Init
			if (document.numberListId == -1)
				document.numberListId = writeListDef("Number Lists", true);

			numberListOverride = writeListoverride(document.numberListId, rtfDepth + 1);
		}

		listLevels.add(new ListLevel(true,
				numberListOverride, document.numberLevelIndent[rtfDepth]));
	}

	@Override
	public void end_orderedlist(Orderedlist orderedlist) throws IOException {
		ListUtil.pop(listLevels);
	}

	@Override
	public void start_listitem(Listitem listitem) throws IOException {
		closePreviousNestedParagraph(paragraphState);

		int depth = listLevels.size() - 1;

		if (depth >= 0 && depth < RtfDocument.MAX_LIST_DEPTH) {
			ListLevel level = listLevels.get(depth);

			if (level.isNumber)
				clearNumListDepth = depth;
		}
	}

	@Override
	public void end_listitem(Listitem listitem) throws IOException {}

	// ------------------------------------------------------------------------------
	// Paragraph
	// ------------------------------------------------------------------------------

	void startParagraphProperties(String properties) throws IOException {
		rtfNewLine();
		rtfPush();

		basicAppend("\\pard\\plain");

		if (tableCellDepth >= 1) {
			basicAppend("\\intbl");
		}

		if (tableCellDepth >= 2)
			basicAppend("\\itap" + tableCellDepth);

		basicAppend(properties);

		int nlistLevels = listLevels.size();

		if (nlistLevels > 0) {
			int levelIx = nlistLevels - 1;

			ListLevel level = listLevels.get(levelIx);
			basicAppend("\\ls" + level.listNum + "\\ilvl" + levelIx + level.levelIndent);
		}

		basicAppend(" ");
	}

	/**
	 * Looks key up in the style dictionary and falls back to def when it is absent.
	 */
	void startParagraphStyle(String key, String def) throws IOException {
		String style = document.styleDictionary.get(key);
		if (style == null) {
			style = def;
		}
		startParagraphProperties(style);
	}

	void startParagraphStyle(String key) throws IOException {
		startParagraphStyle(key, document.rtfDefaultParaStyle);
	}

	/**
	 * A pending "PageBreak" diversion is locked before \par is written; end_table locks it the
	 * same way after adding its own \par.
	 */
	void endParagraph(boolean appendSpace) throws IOException {
		if (context.divApi.hasDiversion("PageBreak"))
			context.divApi.lockDiversion("PageBreak");

		basicAppend("\\par");

		if (appendSpace)
			basicAppend(" ");
	}

	void endParagraphStyle() throws IOException {
		endParagraph(false);
		rtfPop();
	}

	/**
	 * Writes the \chftn mark in its own group, then opens a new group and a paragraph group for
	 * the note body; endFootNode pops one group.
	 */
	void startFootNote() throws IOException {
		startParagraphProperties("footnote text");
		basicAppend("\\chftn").rtfPop().rtfPush();
		startParagraphProperties("footnote reference");
	}

	void endFootNode() throws IOException {
		rtfPop();
	}

	/**
	 * Returns the requested style if the dictionary defines it, otherwise a name chosen by the
	 * parent element: "caption", "Body Text 2" under an abstract, or "Body Text".
	 */
	public String getParaStyle(String desiredStyle) {
		if (document.styleDictionary.containsKey(desiredStyle))
			return desiredStyle;

		Element parent = parentElement();
		if (parent instanceof Caption)
			return "caption";

		if (parent instanceof Abstract)
			return "Body Text 2";

		return "Body Text";
	}


	/**
	 * The new state keeps the current top as its stack link; a non-null parent also gets it as
	 * last child, so closing can walk from the parent into open nested paragraphs.
	 */
	void pushParagraphState(ParagraphState parent, Element element) {
		paragraphState = new ParagraphState(paragraphState, parent, element);
		if (parent != null)
			parent.last = paragraphState;
	}

	/**
	 * Restores the previous top; when the popped state had a parent, the restored state stays
	 * empty only if the popped one was.
	 */
	void popParagraphState() {
		ParagraphState me = paragraphState.parent == null ? null : paragraphState;
		paragraphState = paragraphState.stack;

		if (me != null)
			paragraphState.isEmpty &= me.isEmpty;
	}

	/**
	 * Ends the current paragraph only when it is open and its parent is the root rather than a
	 * table entry, then closes the open nested paragraphs below it; otherwise nothing is written.
	 */
	void closeTopLevelParagraph() throws IOException {
		if (!paragraphState.isClosed && paragraphState.parent.isRoot() && !paragraphState.parent.isEntry()) {
			endParagraphStyle();
			paragraphState.isEmpty = true;
			paragraphState.isClosed = true;
			for (ParagraphState p = paragraphState.last; p != null && !p.isClosed; p = p.last) {
				p.isClosed = true;
				rtfPop();
			}
		}
	}

	/**
	 * Before new content under parent: with no child yet, text written directly at that level is
	 * ended with \par; with an open last child, that paragraph ends and its group chain is closed.
	 * A null parent does nothing.
	 */
	void closePreviousNestedParagraph(ParagraphState parent) throws IOException {
		if (parent != null)
			if (parent.last == null) {
				if (!parent.isEmpty) {
					endParagraph(false);
					rtfNewLine();
				}
				parent.isEmpty = true;
			} else if (!parent.last.isClosed) {
				endParagraph(false);
				parent.last.isEmpty = true;
				for (ParagraphState p = parent.last; p != null && !p.isClosed; p = p.last) {
					p.isClosed = true;
					rtfPop();
				}
			}
	}

	@Override
	public void start_para(Para para) throws IOException {
		ParagraphState parent = paragraphState;
		Element element = parentElement();

		if (element instanceof Footnote)
			startFootNote();
		else {
			closePreviousNestedParagraph(parent);
			startParagraphStyle(getParaStyle(para.style));
		}
		putAlignment(para.alignment);

		/*
		 * If leftIndent is unspecified for list item, the list defines the left indent.
		 */
		if (para.leftIndent != 0 && listLevels.isEmpty()) {
			basicAppend("\\li");
			basicAppend(Integer.toString(para.leftIndent));
			basicAppend(" ");
		}

		pushParagraphState(parent, para);
	}

	@Override
	public void end_para(Para para) throws IOException {
		if (parentElement() instanceof Footnote)
			endFootNode();
		else
			closeTopLevelParagraph();

		popParagraphState();
	}

	@Override
	public void start_anchor(Anchor anchor) throws IOException {
		rtfPush().basicAppend("\\*\\bkmkstart ");
		appendRtfString(context.curStream, anchor.id);
		rtfPop();
	}

	@Override
	public void end_anchor(Anchor anchor) throws IOException {
		rtfPush().basicAppend("\\*\\bkmkend ");
		appendRtfString(context.curStream, anchor.id);
		rtfPop();
	}

	@Override
	public void start_computeroutput(Computeroutput computeroutput) throws IOException {
	}

	@Override
	public void end_computeroutput(Computeroutput computeroutput) throws IOException {
	}

	// ------------------------------------------------------------------------------
	// Text Style
	// ------------------------------------------------------------------------------

	int addLocalColor(int rgb) throws IOException {
		int ref = document.colors.size();
		document.colors.add(rgb);

		context.divApi.startDiversion("ColorTable");
		basicAppend("\\red");
		basicAppend(Integer.toString(rgb / 256 / 256));
		basicAppend("\\green");
		basicAppend(Integer.toString((rgb / 256) % 256));
		basicAppend("\\blue");
		basicAppend(Integer.toString((rgb % 256)));
		basicAppend(";");
		context.divApi.endDiversion();

		return ref;
	}

	/**
	 * Parses colorName and reuses the existing index when the same RGB value is already in the
	 * list.
	 */
	int getLocalColorRef(String colorName) throws IOException {
		int rgb = Colors.parseString(colorName);
		int ref = document.colors.indexOf(rgb);
		if (ref == -1)
			return addLocalColor(rgb);

		return ref;
	}

	/**
	 * Keeps the first name FontFamily.ofCssName recognizes as a family and the first one it does
	 * not as the font name, and hands both to changeFont.
	 */
	protected void changeFontFamily(List<String> styles) throws IOException {
		FontFamily fontFamilyEnum = null;
		String customFontFamily = null;

		for (String s : styles) {
			FontFamily test = FontFamily.ofCssName(s);
			if (test == null && customFontFamily == null)
				customFontFamily = s;
			else if (test != null && fontFamilyEnum == null)
				fontFamilyEnum = test;
		}

		changeFont(fontFamilyEnum, customFontFamily);
	}

	@Override
	public void start_emphasis(Emphasis emphasis) throws IOException {
		rtfPush();

		List<String> fontFamily = emphasis.getFonts();
		if (!fontFamily.isEmpty())
			changeFontFamily(fontFamily);

		if (emphasis.Role_2 != null)
			switch (emphasis.Role_2) {
			case strong:
				basicAppend("\\b");
				break;

			case underline:
				basicAppend("\\ul");
				break;

			case deleted:
				basicAppend("\\strike");
				break;

			case italic:
				basicAppend("\\i");
				break;
			}


		if (emphasis.Color != null)
			basicAppend("\\cf" + getLocalColorRef(emphasis.Color));

		if (emphasis.Highlight != null)
			basicAppend("\\chcbpat" + getLocalColorRef(emphasis.Highlight));

		basicAppend(" ");
	}

	@Override
	public void end_emphasis(Emphasis emphasis) throws IOException {
		rtfPop();
	}

	@Override
	public void start_footnote(Footnote footnote) throws IOException {}

	@Override
	public void end_footnote(Footnote footnote) throws IOException {}

	@Override
	public void start_inlinemediaobject(Inlinemediaobject inlinemediaobject) throws IOException {
		autoPictPageOrient = inlinemediaobject.autoChangeOrientation;

		if (inlinemediaobject.autoChangeMaxPaperSize != null) {

			PaperSize maxPaper = PaperSize.getPredefined(inlinemediaobject.autoChangeMaxPaperSize);
			PaperSize currentSize = document.paperExtent[1] >= document.paperExtent[0]
					? new PaperSize(document.paperExtent[0], document.paperExtent[1])
					: new PaperSize(document.paperExtent[1], document.paperExtent[0]);

			ArrayList<PaperSize> sizes = new ArrayList<PaperSize>();
			for (PaperSize s : COMPATIBLE_PAPERSIZES_ISOA)
				if (s.compareTo(currentSize) > 0 && s.compareTo(maxPaper) <= 0)
					sizes.add(s);
			autoPictPaperSize = sizes.toArray(new PaperSize[0]);
		}
	}

	@Override
	public void end_inlinemediaobject(Inlinemediaobject inlinemediaobject) throws IOException {
		autoPictPageOrient = false;
		autoPictPaperSize = null;
	}

	@Override
	public void start_link(Link link) throws IOException {}

	@Override
	public void end_link(Link link) throws IOException {}

	// ------------------------------------------------------------------------------
	// Basic Fonts
	// ------------------------------------------------------------------------------

	String addFont(FontFamily style, String fontName) throws IOException {
		context.divApi.startDiversion("FontTable");
		int ref = ++document.lastFontNum;

		StringBuilder sb = new StringBuilder();
		sb.append("\\f").append(ref);

		if (style != null && style != FontFamily.fnil)
			sb.append("\\").append(style);

		String fdata = sb.toString();
		document.fontDictionary.put(fontName, fdata);

		basicAppend(fdata);
		basicAppend(" ");
		basicAppend(fontName);
		basicAppend(";");
		context.divApi.endDiversion();

		return fdata;
	}

	/**
	 * A space follows only when control words were written, to separate them from the text.
	 */
	void startFontChange(FontFamily style, String fontName) throws IOException {
		rtfPush();
		if (changeFont(style, fontName))
			basicAppend(" ");
	}

	/**
	 * Falls back to the family's default font when no name is given, reuses or creates the font
	 * entry, and returns whether control words were written.
	 */
	boolean changeFont(FontFamily style, String fontName) throws IOException {
		if (fontName == null && style != null)
			fontName = style.defaultFont;

		if (fontName != null) {
			String fdata = document.fontDictionary.get(fontName);

			if (fdata == null)
				fdata = addFont(style, fontName);

			basicAppend(fdata);

			return !fdata.isEmpty();
		}
		return false;
	}

	void endFontChange() throws IOException {
		rtfPop();
	}

	@Override
	public void start_literal(Literal literal) throws IOException {
		startFontChange(FontFamily.fmodern, "Courier New");
	}

	@Override
	public void end_literal(Literal literal) throws IOException {
		endFontChange();
	}

	@Override
	public void start_subscript(Subscript subscript) throws IOException {
		rtfPush().basicAppend("\\sub ");
	}

	@Override
	public void end_subscript(Subscript subscript) throws IOException {
		rtfPop();
	}

	@Override
	public void start_superscript(Superscript superscript) throws IOException {
		rtfPush().basicAppend("\\super ");
	}

	@Override
	public void end_superscript(Superscript superscript) throws IOException {
		rtfPop();
	}

	@Override
	public void start_ulink(Ulink ulink) throws IOException {

		if (!StringUtil.nullOrEmpty(ulink.url)) {
			rtfPush().basicAppend("\\field").rtfPush().basicAppend("\\*\\fldinst HYPERLINK \"");
			safeBasicAppend(context.curStream, ulink.url);
			basicAppend("\"}{\\fldrslt ");

			String linkStyle = document.styleDictionary.get("Hyperlink");
			if (linkStyle != null)
				basicAppend(linkStyle).basicAppend(" ");
		} else
			rtfPush().rtfPush();
	}

	@Override
	public void end_ulink(Ulink ulink) throws IOException {
		rtfPop().rtfPop();
	}

	@Override
	public void start_userinput(Userinput userinput) throws IOException {}

	@Override
	public void end_userinput(Userinput userinput) throws IOException {}


	/**
	 * Writes a PAGEREF field to the bookmark linkend with \h; its result shows #XREF# until the
	 * field is updated, which close can request.
	 */
	void printPageNumber(String linkend) throws IOException {
		rtfPush().basicAppend("\\field").rtfPush().basicAppend("\\*\\fldinst ").rtfPush().basicAppend(" PAGEREF ");
		appendRtfString(context.curStream, linkend);

		basicAppend(" \\\\h ").rtfPop().rtfPop().rtfPush().basicAppend("\\fldrslt #XREF#").rtfPop().rtfPop();
	}

	@Override
	public void start_xref(Xref xref) throws IOException {
		switch (xref.xrefStyle) {
		case "select:page":
			append("(page ");
			printPageNumber(xref.linkend);
			append(")");
			break;

		case "select:pageabbrev":
			append("(p. ");
			printPageNumber(xref.linkend);
			append(")");
			break;

		case "select:pagenumber":
			printPageNumber(xref.linkend);
			break;
		}
	}

	@Override
	public void end_xref(Xref xref) throws IOException {}


	// Annotations

	@Override
	public void create_annotation(Annotation annotation) throws IOException {
		context.divApi.startDiversion("AnnotDefinitions");

		GeneratorRTF base = new GeneratorRTF(this);
		base.availWidth = ANNOTATION_AVAIL_WIDTH;

		annotation.description.accept(base.getStackedGenerator());

		context.divApi.endDiversion();
	}

	@Override
	public void single_mark(AnnotMark mark) throws IOException {

		rtfPush().basicAppend("\\*\\atnid " + ANNOT_AUTHOR_ID + "}");
		rtfPush().basicAppend("\\*\\atnauthor " + ANNOT_AUTHOR_NAME + "}");

		rtfPush().basicAppend("\\chatn\\trowd"); // identifies the inline annotation

		rtfPush().basicAppend("\\*\\annotation ");

		startParagraphStyle(document.rtfDefaultParaStyle);

		context.divApi.includeDiversion("AnnotDefinitions");
		context.divApi.lockDiversion("AnnotDefinitions");

		rtfPop().rtfPop().rtfPop(); // close three items...
	}

	@Override
	public void begin_mark(AnnotMarkBegin mark) throws IOException {
		rtfPush().basicAppend("\\*\\atrfstart ").basicAppend(Integer.toString(ANNOT_FLOOR_NUMBER + mark.id));
		rtfPop();
	}

	@Override
	public void end_mark(AnnotMarkEnd mark) throws IOException {
		rtfPush().basicAppend("\\*\\atrfend ").basicAppend(Integer.toString(ANNOT_FLOOR_NUMBER + mark.id));
		rtfPop();

		rtfPush().basicAppend("\\*\\atnid " + ANNOT_AUTHOR_ID + "}");
		rtfPush().basicAppend("\\*\\atnauthor " + ANNOT_AUTHOR_NAME + "}");

		rtfPush().basicAppend("\\chatn\\trowd");

		rtfPush().basicAppend("\\*\\annotation");

		rtfPush().basicAppend("\\*\\atnref ").basicAppend(Integer.toString(ANNOT_FLOOR_NUMBER + mark.id));
		rtfPop();

		startParagraphStyle(document.rtfDefaultParaStyle);

		context.divApi.includeDiversion("AnnotDefinitions");
		context.divApi.lockDiversion("AnnotDefinitions");

		rtfPop().rtfPop().rtfPop();

	}

}
