/*
 * Renders a DocBook-style element tree as an HTML page built from a template. The first
 * constructor copies the template header to the output, includes the annotation diversion and
 * skips ahead to the trailer. Element visits then call the start_/end_ callbacks, append and the
 * put* image methods, which write tags through xmlWriter into whatever destination divApi
 * currently selects. Diversions hold content that is produced out of order: table captions, tables
 * that a chart may replace, and annotation bodies. Annotation marks are kept as properly nested
 * spans by closing them at every tag boundary and reopening them when text arrives, and close
 * finally commits the diversions and copies the trailer.
 */
package com.lanvebex.catrgn.report.adapter.html;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.pervasive.util.SAXParserUtil;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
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
import com.lanvebex.catrgn.report.adapter.mediaobject.OleObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.SourceExtent;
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
import com.lanvebex.catrgn.report.adapter.model.docbook.BorderStyle;
import com.lanvebex.catrgn.report.adapter.model.docbook.Caption;
import com.lanvebex.catrgn.report.adapter.model.docbook.Colspec;
import com.lanvebex.catrgn.report.adapter.model.docbook.Computeroutput;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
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
import com.lanvebex.catrgn.report.adapter.table.TableColumns;
import com.lanvebex.catrgn.report.adapter.util.ImageUtil;
import com.lanvebex.catrgn.report.adapter.util.SimpleXMLStream;
import com.lanvebex.catrgn.report.charts.ReportChartException;
import com.lanvebex.elorn.ngcawt.AwtImageResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each constructor wraps this instance in a SimpleStackedGenFootnoteFilter stored in stackedGen;
 * that stacked generator carries the splitLineMode and chartGen fields read by the table and
 * user-input callbacks below.
 */
public class GeneratorHTML extends SimpleStackedGenDelegate implements DocBookInterface, DocBookAnnotationInterface, DiversionsApi.ChangeDestListener {

    /**
     * Output format for EMF/WMF metafiles: PNG unless RGN_HTML_VG2PNG is exactly "0", so an unset
     * variable also gives PNG.
     */
    public static ImageType VG_OUT_FORMAT  = !"0".equals(System.getenv("RGN_HTML_VG2PNG"))  ? ImageType.PNG : ImageType.SVG;
    /**
     * Output format for SVG images: SVG unless RGN_HTML_SVG2PNG is exactly "1", so an unset
     * variable keeps SVG.
     */
    public static ImageType SVG_OUT_FORMAT = "1".equals(System.getenv("RGN_HTML_SVG2PNG")) ? ImageType.PNG : ImageType.SVG;

    /**
     * When true, SVG output is copied into the page as XML elements; when false it goes into an
     * img data URI. True unless RGN_HTML_SVGBASE64 is exactly "0".
     */
    public static boolean SVG_INLINE = !"0".equals(System.getenv("RGN_HTML_SVGBASE64"));

    /**
     * Upper size limits handed to ImageUtil.convert for the SVG-to-PNG and metafile conversions in
     * putBasicImage.
     */
    public static int MAX_PICTURE_WIDTH  = 11906;
    public static int MAX_PICTURE_HEIGHT = 11906;

    /**
     * Read by insertXmlPicture: when true, a root svg element with no viewBox gets one built from
     * the computed bounds.
     */
    public static boolean SVG_AUTO_ADD_VIEWBOX = false;

    /**
     * Read by insertXmlPicture: when true, an svg element that declares only one of width and
     * height gets the other added as well; when false, dimensions are added only if both are
     * missing.
     */
    public static boolean SVG_AUTO_ADD_OTHER_DIMENSION = true;


    /**
     * Names of the diversions used by this generator; the figure diversion name is suffixed with
     * htmlCounterFigure, so the third titled table uses "FigureDiv3".
     */
    static final String FIGURE_DIVERSION = "FigureDiv", TABLE_DIVERSION = "TableDiv", ANNOT_DIVERSION = "AnnotDiv";
    static final String[] EMPTY_STRING_ARRAY = new String[0];
    static final String ENCODING = "UTF-8";
    /**
     * A tab character is written as these four non-breaking spaces, since HTML collapses ordinary
     * whitespace.
     */
    static final String TAB_CHARS = "\u00A0\u00A0\u00A0\u00A0";
    static final String ALT_EMBEDDED_IMAGE = "Embedded Image";


    /**
     * One shared factory; insertXmlPicture creates a fresh parser from it for each inline SVG.
     */
    static final SAXParserFactory SAXPARSER_FACTORY = SAXParserUtil.newFactory(true);


    // I/O
    File file;
    /**
     * Template stream, read in three stages: header up to %endheader in the constructor, skipped
     * up to %begintrailer, and the rest copied out by close.
     */
    InputStreamReader    templateInput;
    /**
     * Only the master generator owns rootWriter and templateInput; the second constructor leaves
     * both null.
     */
    OutputStreamWriter   rootWriter;
    SimpleXMLStream      xmlWriter;
    /**
     * Built from the constructor's property map; append runs every text string through
     * TemplateProperty.substitute with these before writing it.
     */
    TemplateProperty[]   templateProperties;


    GenUtils utils = new GenUtils();


    /**
     * Per-table state: the column widths gathered from colspec, and whether the HTML table element
     * has already been opened for the current tgroup.
     */
    static class TableState {
        TableColumns columns = new TableColumns();
        boolean isOpened  = false;
    }
          /**
           * Stack of the tables currently open; table points at the innermost one, and tgroup,
           * colspec and entry handling all read it.
           */
          List<TableState>                 tables     = new ArrayList<>();
          TableState                       table      = null;
          DiversionsApi                    divApi;
    /**
     * Annotation spans currently open inside each element; closeAnnotMarks closes them when that
     * element ends or a child tag starts.
     */
    final Map<Element, List<AnnotMarkBegin>> openedAnnots = new HashMap<>();
    /**
     * Annotation spans that were closed or could not be opened yet; reopenAnnotMarks reopens them,
     * in order, once text is written inside a TextContainer.
     */
    final List<AnnotMarkBegin>             pendingAnnots = new ArrayList<>();

    /**
     * Numbers table titles as figures. Subservient generators copy the value, so increments they
     * make do not reach the master.
     */
    int htmlCounterFigure = 0;
    /**
     * Holds the splitLineMode that was active before a userinput element; only one slot exists, so
     * it is restored correctly only when userinput elements are not nested.
     */
    int splitLineModePriorUserInput;
    int listItemStarted = 0; // 0:not a list item, 1:suspended until first text by para, 2:current, see start_listitem & end_listitem


    /**
     * Constructs a HTML document generator using some additional external configuration.
     */
    public GeneratorHTML(String outputPath, String templatePath, Map<String, String> properties) throws IOException {
        // Properties become substitution entries that append applies to each text string.
        this.templateProperties = TemplateProperty.arrayFromMap(properties, "$", "");
        this.stackedGen = new SimpleStackedGenFootnoteFilter(this);
        this.file = new File(outputPath);
        // Both the template and the output file are read and written as UTF-8.
        this.templateInput = new InputStreamReader(new BufferedInputStream(new FileInputStream(templatePath)), Charset.forName(ENCODING));
        this.rootWriter = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(outputPath)), Charset.forName(ENCODING));
        // divApi writes into rootWriter and calls changeDest on this generator whenever it
        // switches destination; xmlWriter starts on the current destination.
        this.divApi = new DiversionsApi(rootWriter, this);
        this.xmlWriter = new SimpleHTMLStream(this.divApi.currentDest(), true);

        // Template based generation: additional content
        StreamUtil.appendFromReaderUntilToken(templateInput, divApi.currentDest(), "%endheader".toCharArray());
        // Including the annotation diversion at this point means annotation blocks collected later
        // by create_annotation appear here once diversions are committed.
        this.divApi.includeDiversion(ANNOT_DIVERSION);                        // annotations are collected here
        // The template text between the header and %begintrailer is dropped; the remainder is the
        // trailer written by close.
        StreamUtil.skipAllUntilToken(templateInput, "%begintrailer".toCharArray());
    }

    /**
     * Constructs a HTML document generator subservient to the master generator.
     */
    public GeneratorHTML(GeneratorHTML master) {
        // Subservient generators share the master's writer, diversions and template properties but
        // own no template or output file; close and dispose read rootWriter and templateInput,
        // which stay null here, so only the master may call them.
        this.stackedGen = new SimpleStackedGenFootnoteFilter(this);
        this.templateProperties = master.templateProperties;
        this.xmlWriter          = master.xmlWriter;
        this.divApi             = master.divApi;
        this.htmlCounterFigure  = master.htmlCounterFigure;
    }


    @Override
    public void changeDest(Appendable newDest) {
        // Keeps xmlWriter aligned with divApi: every diversion start, end or include switches the
        // destination, and tags must follow it.
        this.xmlWriter.changeDest(newDest); // redirect XML writer after divApi change destination
    }

    /**
     * Releases all diversions without committing them, then closes the output and template; unlike
     * close, no trailer is written.
     */
    public void dispose() throws IOException {
        this.divApi.disposeAll();
        this.rootWriter .close();
        this.templateInput.close();
    }

    /**
     * Write remaining and close.
     */
    @Override
    public void  close() throws IOException     {
        // Diversions must be committed before the trailer is appended so their content lands ahead
        // of it in the output file.
        this.divApi.commitDiversions();
        StreamUtil.appendAllFromReaderCrLfAware(this.templateInput, this.rootWriter);
        this.rootWriter .close();
        this.templateInput.close();
    }


    @Override
    public GeneratorHTML append(CharSequence str) throws IOException {
        // Pending annotation spans are reopened before any text so the text falls inside them;
        // then template properties are substituted and each character goes through basicAppend.
        reopenAnnotMarks();
        str = TemplateProperty.substitute(str.toString(), templateProperties);
        for (int i = 0, count = str.length(); i < count; i++) basicAppend(str.charAt(i));
        return this;
    }

    @Override
    public GeneratorHTML append(CharSequence csq, int start, int end) throws IOException {
        // Delegates to append(CharSequence), so the substring also gets property substitution and
        // annotation reopening.
        return append(csq.subSequence(start, end));
    }

    @Override
    public GeneratorHTML append(char c) throws IOException {
        // Single characters get annotation reopening but no template property substitution.
        reopenAnnotMarks();
        basicAppend(c);
        return this;
    }

    /**
     * Translates control characters: tab becomes four non-breaking spaces, newline goes to the
     * inherited splitLineHandler, and carriage return becomes an empty br element.
     */
    public void basicAppend(char c) throws IOException {
        switch (c) {
          case '\t': xmlWriter.append(TAB_CHARS); break;
          case '\n': this.splitLineHandler(); break;
          case '\r': this.xmlWriter.emptyTag("br", false); break;
          case ' ' : xmlWriter.append(' '); break;
          default  : xmlWriter.append(c);   break;
        }
    }


    // Sequential structure

    public void start_abstract(Abstract abs) throws IOException {}
    public void end_abstract(Abstract abs) throws IOException {}

    public void start_article(Article obj) throws IOException {}
    public void end_article(Article obj) throws IOException {}

    /**
     * GenUtils tracks section nesting; its depth drives heading levels and section numbering.
     */
    public void start_section(Section section) throws IOException { utils.sectionStart(); }
    public void end_section(Section section) throws IOException { utils.sectionEnd(); }

    /**
     * HTML has only h1 to h6, so depth plus one is capped: sectionDepth 2 gives h3, and
     * sectionDepth 9 still gives h6.
     */
    int htmlSectionHeadingDepth() {
        return Math.min(6, utils.sectionDepth() + 1);
    }

    public void start_subtitle(Subtitle subtitle) throws IOException {
        // Open annotation spans of the parent are closed before the heading tag so no span
        // straddles the tag boundary; they move to pending and reopen inside the heading's text.
        closeAnnotMarks(parentElement());
        // Only article and section subtitles become headings; under any other parent the subtitle
        // text is written inline with no tag.
        if      (parentElement() instanceof Article) xmlWriter.startTag("h1", "class", "subtitle");
        else if (parentElement() instanceof Section) xmlWriter.startTag("h" + htmlSectionHeadingDepth(), "class", "subtitle");
    }

    public void end_subtitle(Subtitle subtitle) throws IOException {
        closeAnnotMarks(currentElement());
        if      (parentElement() instanceof Article) xmlWriter.endTag("h1", false);
        else if (parentElement() instanceof Section) xmlWriter.endTag("h" + htmlSectionHeadingDepth(), false);
    }

    /**
     * Article titles become h1; section titles use the depth-based heading followed by the section
     * number from GenUtils; table titles become figure captions.
     */
    public void start_title(Title title) throws IOException {
        Element e = parentElement();
        if (e instanceof Article) {
            xmlWriter.startTag("h1");
        }
        else if (e instanceof Section) {
            xmlWriter.startTag("h" + htmlSectionHeadingDepth());
            utils.appendSectionNumbering(xmlWriter);
        }
        else if (e instanceof Table) {
            // A table title is diverted into its own FigureDiv diversion because the caption must
            // sit inside the table element, which openTableOnce writes later; the third table
            // title, for example, writes "Figure 3" plus a tab into FigureDiv3.
            htmlCounterFigure++;
            divApi.startDiversion(FIGURE_DIVERSION + htmlCounterFigure);
            xmlWriter.startTag("caption");
            append("Figure " + htmlCounterFigure + "\t");
        }
    }

    public void end_title(Title title) throws IOException {
        closeAnnotMarks(currentElement());
        Element e = parentElement();
        if (e instanceof Article) {
            xmlWriter.endTag("h1", false);
        }
        else if (e instanceof Section) {
            xmlWriter.endTag("h" + htmlSectionHeadingDepth(),
                    false);
        }
        else if (e instanceof Table) {
            // Closes the caption and ends the FigureDiv diversion so writing returns to the
            // table's destination.
            xmlWriter.endTag("caption", false);
            divApi.endDiversion();
        }
    }

    public void start_table(Table xTable) throws IOException {
        // A table may be the first block in a list item, so the pending li is opened first.
        startIfListItem();
        closeAnnotMarks(parentElement());

        // Pushes a fresh state; nested tables each get their own columns and opened flag.
        this.tables.add(this.table = new TableState());

        DocBookChartInterface chartGen = this.stackedGen.chartGen;
        // When the chart generator accepts this table's style, the whole table is diverted because
        // end_table may replace it with a chart; splitLineMode 1 marks the content as
        // non-splittable.
        if (chartGen != null && chartGen.isCompatibleChartStyle(xTable.style)) {
            // => non-splittable
            this.stackedGen.splitLineMode = 1;
            this.divApi.startDiversion(TABLE_DIVERSION);                 // anticipated, not yet ready
        }
    }

    /**
     * Renders the chart's vector graphics to SVG in memory, then inlines it as XML or embeds it as
     * an SVG data URI depending on SVG_INLINE; a chart failure is logged and nothing is written.
     */
    void writeSVGChart(DocBookChartInterface chartGen) throws IOException {
        try {
            ImageUtil.VgPict img = chartGen.getVectorGraphics();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageUtil.vgToSvg(new ImageUtil.ConvertParam(), img, baos);

            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            if (SVG_INLINE) {
                insertXmlPicture(bais, null, null);
            }
            else {
                insertPicture(ImageUtil.dataURIScheme(ImageType.SVG.mime, bais), "alt", ALT_EMBEDDED_IMAGE);
            }
        }
        catch (ReportChartException e) {
            Logger.error("Failed to print chart", e);
        }
    }

    /**
     * Renders the chart as PNG into memory and embeds it as a data URI image.
     */
    void writePNGChart(DocBookChartInterface chartGen) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        chartGen.writePicture(baos, "png");
        insertPicture(ImageUtil.dataURIScheme(ImageType.PNG.mime, baos), "alt", ALT_EMBEDDED_IMAGE);
    }

    public void end_table(Table xTable) throws IOException {
        // Resets splitLineMode to 0, whatever value it had before start_table.
        this.stackedGen.splitLineMode = 0;

        DocBookChartInterface chartGen = this.stackedGen.chartGen;
        // Pops this table's state and reselects the table state from the remaining stack.
        ListUtil.pop(tables); // pop 1 level
        table = ListUtil.peekAtOrNull(tables, 1);

        // APPEND TABLE, UNLESS CHART AVAILABLE: first diversion if any
        if (chartGen != null && chartGen.isCompatibleChartStyle(xTable.style)) {
            divApi.endDiversion();       // TABLE_DIVERSION, formatted to keep it "pending"
            if (chartGen.isChartAvailable()) {
                xmlWriter.startTag("p");
                // A ready chart is written in a paragraph in place of the table and the diverted
                // table markup is thrown away.
                writeSVGChart(chartGen);
                xmlWriter.endTag("p");
                divApi.discardDiversion(TABLE_DIVERSION);
            }
            else {                                  // no chart: keep the table itself
                // Without a chart the diverted table is included at this point and locked.
                divApi.includeDiversion(TABLE_DIVERSION);
                divApi.lockDiversion   (TABLE_DIVERSION);
            }
        }
    }

    public void start_tgroup(Tgroup obj) throws IOException {
        // The table element is opened lazily by thead or tbody so that all colspec widths are
        // known before the colgroup is written.
        this.table.isOpened = false;
        this.table.columns.init(obj.cols);
    }

    public void end_tgroup(Tgroup obj) throws IOException {
        if (this.table.isOpened) {
            xmlWriter.endTag("table");
            this.table.isOpened = false;
        }
    }

    public void start_colspec(Colspec obj) throws IOException {
        // Columns without a declared width are added as null.
        table.columns.addCol((obj.hasColWidth()) ? obj.colwidth : null);
    }

    public void end_colspec(Colspec obj) throws IOException {}

    /**
     * Opens the HTML table once per tgroup: table tag, any pending figure caption, then a colgroup
     * built from the collected column widths.
     */
    protected void openTableOnce() throws IOException {
        if (!this.table.isOpened) {
            // Width 100% is set only when the column set reports autosize columns.
            if (table.columns.hasAutosize()) xmlWriter.startTag("table", "width", "100%");
            else                             xmlWriter.startTag("table");

            // CHART INCLUDE
            String figDiv = FIGURE_DIVERSION + htmlCounterFigure;
            if (divApi.hasDiversion(figDiv)) {
                xmlWriter.notifyTagContent(false);
                divApi.includeDiversion(figDiv);
                divApi.lockDiversion   (figDiv);
            }

            xmlWriter.startTag("colgroup");
            {
                // Negative widths are treated as proportional shares: their absolute values are
                // summed into emWidthTotal, while each non-negative width subtracts 1000 from
                // regularMassTotal.
                int regularMassTotal = 1000, emWidthTotal = 0;
                for (Double width : table.columns.colWidths) {
                    if (width < 0) emWidthTotal = (int) (emWidthTotal - width);
                    else           regularMassTotal -= 1000;
                }
                // Integer division makes the factor 1.0 when every width is negative and 0.2 as
                // soon as any width is non-negative. Example: widths -1, -3 and 150 give
                // emWidthTotal 4 and factor 0.2, so the columns become "5%", "15%" and "150".
                double emSizePct = Math.max(regularMassTotal / 1000, 0.2);

                for (Double width : table.columns.colWidths) {
                    // A share column gets share times factor times 100 divided by emWidthTotal
                    // percent, truncated to an int; emWidthTotal is non-zero whenever this branch
                    // runs. Two columns of -1 with no fixed column give 50% each.
                    if (width < 0) xmlWriter.emptyTag("col", "width",
                            Integer.toString((int) (-width * emSizePct * 100.0 / emWidthTotal)) + "%");
                    else xmlWriter.emptyTag("col", "width",
                            Integer.toString(width.intValue()));
                }
            }
            xmlWriter.endTag("colgroup");
            this.table.isOpened = true;
        }
    }

    public void start_thead(Thead thead) throws IOException {
        // thead and tbody both call openTableOnce, so whichever comes first opens the table and
        // colgroup.
        openTableOnce(); xmlWriter.startTag("thead");
    }
    public void end_thead(Thead thead) throws IOException {
        xmlWriter.endTag("thead");
    }
    public void start_tbody(Tbody tbody) throws IOException {
        openTableOnce(); xmlWriter.startTag("tbody");
    }
    public void end_tbody(Tbody tbody) throws IOException {
        xmlWriter.endTag("tbody");
    }

    public void start_row(Row row) throws IOException {
        xmlWriter.startTag("tr");
    }
    public void end_row(Row row) throws IOException {
        xmlWriter.endTag("tr");
    }

    /**
     * Appends one CSS border declaration: width 0 gives style none, null or the default style
     * gives nothing, and any other width is divided by 20 as points, so width 10 gives "0.5pt
     * solid black" when no color is set.
     */
    void appendBorderStyle(StringBuilder sb, String armName, BorderStyle bs) {
        if (bs != null && bs.width == 0) {
            sb.append("border" + armName + "-style: none; ");
        }
        else if (bs == null || bs.equals(BorderStyle.DEFAULT)) {
            ; // nothing to write for the default border
        }
        else {
            sb.append("border" + armName + ": " + (bs.width / 20.0) + "pt solid "
                    + (bs.color == null ? "black" : bs.color) + "; ");
        }
    }

    public void start_entry(Entry entry) throws IOException {
        StringBuilder sb = new StringBuilder();

        // When all four borders match, a single shorthand "border" declaration built from the left
        // border covers them; otherwise each side is written separately.
        if (BorderStyle.areSame(entry.borderStyles())) {
            appendBorderStyle(sb, "", entry.borderleft);
        }
        else {
            appendBorderStyle(sb, "-left",   entry.borderleft);
            appendBorderStyle(sb, "-right",  entry.borderright);
            appendBorderStyle(sb, "-top",    entry.bordertop);
            appendBorderStyle(sb, "-bottom", entry.borderbottom);
        }

        if (entry.backgroundColor != null) {
            sb.append("background-color: ").append(entry.backgroundColor).append("; ");
        }
        if (entry.alignment != null) sb.append("text-align: ").append(entry.alignment.name()).append("; ");

        // The grandparent of an entry is its thead or tbody, so header cells become th and body
        // cells td; colspan and rowspan are written only when greater than 1, and empty style is
        // dropped.
        xmlWriter.startTag(
                (grandParentElement() instanceof Thead) ? "th" : "td",
                SimpleXMLStream.removeNullArgs(
                        "style", sb.length() == 0 ? null : sb.toString(),
                        "class", entry.style,
                        "colspan", entry.colspan > 1 ? Integer.toString(entry.colspan) : null,
                        "rowspan", entry.rowspan > 1 ? Integer.toString(entry.rowspan) : null));
        xmlWriter.notifyTextContent();
    }

    public void end_entry(Entry entry) throws IOException {
        // Annotation spans opened inside the cell are closed before the cell tag so they do not
        // cross it; they reopen in the next text container.
        closeAnnotMarks(currentElement());
        xmlWriter.endTag((grandParentElement() instanceof Thead) ? "th" : "td", false);
    }


    public void start_beginpage(Beginpage obj) throws IOException {}
    public void end_beginpage(Beginpage obj) throws IOException {}

    /**
     * Captions produce no HTML of their own; they only close annotation spans at their boundaries
     * to keep nesting valid.
     */
    public void start_caption(Caption obj) throws IOException { closeAnnotMarks(parentElement()); }
    public void end_caption(Caption obj) throws IOException { closeAnnotMarks(currentElement()); }



    // Sequential lists


    public void start_itemizedlist(Itemizedlist obj) throws IOException {
        xmlWriter.startTag("ul");
    }
    public void end_itemizedlist(Itemizedlist obj) throws IOException {
        xmlWriter.endTag("ul");
    }

    /**
     * Opens the deferred li on the first block inside a list item (paragraph, table or literal
     * layout) and moves the state from 1 to 2, so later blocks in the same item reuse the same li.
     */
    void startIfListItem() throws IOException {
        if (listItemStarted == 1) {
            xmlWriter.startTag("li");
            xmlWriter.notifyTagContent(false);
            listItemStarted = 2;
        }
    }

    public void start_listitem(Listitem obj) throws IOException {
        // The li is not written yet; startIfListItem opens it when the first block arrives.
        this.listItemStarted = 1;
    }
    public void end_listitem(Listitem obj) throws IOException {
        // An li is closed only if one was actually opened, and the state then returns to 0.
        if (listItemStarted == 2) {
            xmlWriter.endTag("li"); listItemStarted = 0;
        }
    }

    public void start_literallayout(Literallayout obj) throws IOException {
        closeAnnotMarks(parentElement());
        startIfListItem();
        // Literal layouts become pre so their line breaks and spacing survive.
        xmlWriter.startTag("pre", false);
    }
    public void end_literallayout(Literallayout obj) throws IOException {
        closeAnnotMarks(currentElement());
        xmlWriter.endTag("pre", false);
    }

    public void start_mediaobject(Mediaobject obj) throws IOException {}
    public void end_mediaobject(Mediaobject obj) throws IOException {}

    public void start_orderedlist(Orderedlist obj) throws IOException {
        xmlWriter.startTag("ol");
    }
    public void end_orderedlist(Orderedlist obj) throws IOException {
        xmlWriter.endTag("ol");
    }



    // Inlined structure


    public void start_para(Para para) throws IOException {              // Is a block-level
        // The left indent is divided by 20 as points, so an indent of 720 becomes "margin-left:
        // 36pt;".
        String style = "";
        if (para.leftIndent != 0 && listItemStarted == 0) style += "margin-left: " + (para.leftIndent / 20) + "pt;"; // if list item there is already margin-left
        if (para.alignment != null) style += "text-align: " + para.alignment.toString() + ";";

        // Parent annotation spans close before the p opens, and the pending li opens first so the
        // paragraph lands inside it.
        closeAnnotMarks(parentElement());
        startIfListItem();

        xmlWriter.startTag("p", !parentIsTextAllowed(),
                SimpleXMLStream.removeNullArgs(
                        "class", para.style,
                        "style", style.isEmpty() ? null : style));
    }
    public void end_para(Para para) throws IOException {
        closeAnnotMarks(currentElement());
        xmlWriter.endTag("p", false);
    }

    public void start_anchor(Anchor anchor) throws IOException {
        // Like every inline element below: spans of the parent close before the start tag and
        // spans of this element close before the end tag, keeping span nesting valid; closed spans
        // reopen with the next text.
        closeAnnotMarks(parentElement());
        xmlWriter.startTag("a", false, "id", anchor.id);
    }

    public void end_anchor(Anchor anchor) throws IOException {
        closeAnnotMarks(currentElement());
        xmlWriter.endTag("a", false);
    }

    public void start_computeroutput(Computeroutput obj) throws IOException {
        closeAnnotMarks(parentElement());
        xmlWriter.startTag("tt", false);
    }

    public void end_computeroutput(Computeroutput obj) throws IOException {
        closeAnnotMarks(currentElement());
        xmlWriter.endTag("tt", false);
    }

    /**
     * Maps the emphasis role to an HTML tag: none gives span, italic i, strong b, underline u,
     * deleted s, and any other role em. Start and end both call it, so the tags always match.
     */
    static String tagName(Emphasis emp) {
        if (emp.Role_2 == null) return "span";

        switch (emp.Role_2) {
        case italic   : return "i";
        case strong   : return "b";
        case underline: return "u";
        case deleted  : return "s";
        default       : return "em";
        }
    }

    public void start_emphasis(Emphasis obj) throws IOException {
        closeAnnotMarks(parentElement());
        StringBuilder style = new StringBuilder();
        // Text color and highlight are written as an inline style; with neither set no style
        // attribute is written.
        if (obj.Color != null)     style.append("color: "           ).append(obj.Color    ).append("; ");
        if (obj.Highlight != null) style.append("background-color: ").append(obj.Highlight).append("; ");

        xmlWriter.startTag(tagName(obj), false, SimpleXMLStream.removeNullArgs(
                "style", style.length() == 0 ? null : style.toString()));
    }
    public void end_emphasis(Emphasis obj) throws IOException {
        closeAnnotMarks(currentElement());
        xmlWriter.endTag(tagName(obj), false);
    }

    public void start_footnote(Footnote footnote) throws IOException {}

    public void end_footnote(Footnote footnote) throws IOException {}

    public void start_inlinemediaobject(Inlinemediaobject obj) throws IOException {}
    public void end_inlinemediaobject(Inlinemediaobject obj) throws IOException {}

    public void start_link(Link link) throws IOException {
        closeAnnotMarks(parentElement());
        // Internal links point to the element whose id equals linkend, such as an anchor written
        // by start_anchor.
        xmlWriter.startTag("a", false, "href", "#" + link.linkend);
    }
    public void end_link(Link link) throws IOException {
        closeAnnotMarks(currentElement());
        xmlWriter.endTag("a", false);
    }

    public void start_literal(Literal obj) throws IOException {
        closeAnnotMarks(parentElement());
        xmlWriter.startTag("tt", false);
    }
    public void end_literal(Literal obj) throws IOException {
        closeAnnotMarks(currentElement());
        xmlWriter.endTag("tt", false);
    }

    public void start_subscript(Subscript obj) throws IOException {
        closeAnnotMarks(parentElement());
        xmlWriter.startTag("sub", false);
    }
    public void end_subscript(Subscript obj) throws IOException {
        closeAnnotMarks(currentElement());
        xmlWriter.endTag("sub", false);
    }
    public void start_superscript(Superscript obj) throws IOException {
        closeAnnotMarks(parentElement());
        xmlWriter.startTag("sup", false);
    }
    public void end_superscript(Superscript obj) throws IOException {
        closeAnnotMarks(currentElement());
        xmlWriter.endTag("sup", false);
    }

    public void start_ulink(Ulink obj) throws IOException {
        // Links with a null or empty URL produce no tag at all, and end_ulink applies the same
        // test so tags stay balanced.
        if (!StringUtil.nullOrEmpty(obj.url)) {
            closeAnnotMarks(parentElement());
            xmlWriter.startTag("a", false, SimpleXMLStream.removeNullArgs(
                    "href"    , obj.url,
                    "download", obj.download,
                    "target"  , obj.url.startsWith("#") ? null : "_blank"));
        }
    }

    public void end_ulink(Ulink obj) throws IOException {
        if (!StringUtil.nullOrEmpty(obj.url)) {
            // A link with no content would be invisible, so its URL is written as its text; append
            // also applies template property substitution to it.
            if (xmlWriter.isEmptyTag()) append(obj.url); // no link text: show the url itself
            closeAnnotMarks(currentElement());
            xmlWriter.endTag("a", false);
        }
    }

    public void start_userinput(Userinput obj) throws IOException {
        // User input must not be split, so splitLineMode is forced to 1 and restored in
        // end_userinput.
        splitLineModePriorUserInput = stackedGen.splitLineMode;
        stackedGen.splitLineMode = 1;
        // The span is editable in the browser and carries the element id.
        xmlWriter.startTag("span", false, "id", obj.id, "contenteditable", "true");
    }
    public void end_userinput(Userinput obj) throws IOException {
        closeAnnotMarks(currentElement());
        xmlWriter.endTag("span", false);
        stackedGen.splitLineMode = splitLineModePriorUserInput;
    }







    // Sequential structure


    public void start_multicolumn(Multicolumn multicolumn) {}
    public void end_multicolumn(Multicolumn multicolumn) {}

    public void create_annotation(Annotation annotation) throws IOException {
        // => is non-splittable
        xmlWriter.notifyTagContent(false);
        divApi.startDiversion(ANNOT_DIVERSION);
        // The div id "annot" plus the annotation id matches the data-annot-id written on each
        // mark, so annotation 7 links "annot7" to its marks.
        xmlWriter.startTag("div", "class", "annot", "id", "annot" + annotation.id);
        xmlWriter.startTag("p", "class", "caption");
        xmlWriter.append("Annotation " + annotation.id);
        xmlWriter.endTag("p", false);

        // The description is rendered by a subservient generator that shares this writer and
        // divApi, so it lands in the same diversion without reopening the template.
        GeneratorHTML descGenerator = new GeneratorHTML(this);          // Don't mess with template and body tags !
        annotation.description.accept(descGenerator.getStackedGenerator());
        xmlWriter.endTag("div");
        divApi.endDiversion();
    }

    void startAnnotMark(AnnotMark mark) throws IOException {
        // Each mark is a span whose data-annot-id names the annotation div built by
        // create_annotation.
        xmlWriter.startTag("span", false, "class", "annoted", "data-annot-id", "annot" + mark.id);
    }
    void endAnnotMark() throws IOException {
        xmlWriter.endTag("span", false);

    }

    /**
     * A single mark is an empty span at that position.
     */
    public void single_mark(AnnotMark mark) throws IOException {
        startAnnotMark(mark);
        endAnnotMark();
    }
    public void begin_mark(AnnotMarkBegin mark) throws IOException {
        // Inside a text container the span opens now and is recorded on that element; elsewhere it
        // waits in pendingAnnots until text is written.
        if (currentElement() instanceof TextContainer) {
            getAnnotList(currentElement()).add(mark);
            startAnnotMark(mark);
        }
        else pendingAnnots.add(mark);
    }
    /**
     * Ends one annotation's span while keeping spans properly nested: spans above it are closed
     * too and moved to pending, so they reopen with the next text. Example: open A then B, end A
     * closes B and A, and B reopens later.
     */
    public void end_mark(AnnotMarkEnd mark) throws IOException {
        List<AnnotMarkBegin> list = getAnnotList(currentElement());

        // put corresponding begin in open list
        for (int i = pendingAnnots.size() - 1; i >= 0; i--) {
            AnnotMarkBegin prevBegin = pendingAnnots.get(i);
            if (prevBegin.id == mark.id) {
                startAnnotMark(prevBegin);
                list.add(prevBegin);
                pendingAnnots.remove(i);
                break;
            }
        }

        // Closes from the innermost span outward until the matching id; if no open span has that
        // id, every span on the element is closed and moved to pending.
        for (int i = list.size() - 1; i >= 0; i--) {
            AnnotMarkBegin prevBegin = list.get(i);
            endAnnotMark();
            list.remove(prevBegin);
            if (prevBegin.id == mark.id) break;
            else pendingAnnots.add(prevBegin);
        }
    }

    /**
     * Lazily creates the open-span list for an element.
     */
    List<AnnotMarkBegin> getAnnotList(Element e) {
        List<AnnotMarkBegin> list = openedAnnots.get(e);
        if (list == null) {
            openedAnnots.put(e, list = new ArrayList<>());
        }
        return list;
    }

    /**
     * Pending spans reopen only when the current element is a TextContainer; otherwise they stay
     * pending for a later call. Reopening in list order restores the original outer-to-inner
     * nesting.
     */
    void reopenAnnotMarks() throws IOException {
        Element e = currentElement();
        if (currentElement() instanceof TextContainer) {
            for (AnnotMarkBegin prevBegin : pendingAnnots) {
                startAnnotMark(prevBegin);
            }
            getAnnotList(e).addAll(pendingAnnots);
            pendingAnnots.clear();
        }
    }

    /**
     * Closes every span still open on the element and moves the whole list to pending, keeping its
     * order, so the same spans reopen in the next text container.
     */
    void closeAnnotMarks(Element e) throws IOException {
        List<AnnotMarkBegin> list = openedAnnots.get(e);
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                endAnnotMark();
            }
            openedAnnots.remove(e);
            pendingAnnots.addAll(list);
        }
    }


    // Base block picture


    protected void insertXmlPicture(InputStream svgStream, final TargetExtent svgExtent, final float[] svgBounds) throws IOException {
        try {
            XMLReader reader = SAXPARSER_FACTORY.newSAXParser().getXMLReader();
            reader.setContentHandler(new DefaultHandler() {
                @Override
                public void startElement(String nameSpace, String localName, String qName, Attributes attributes) throws SAXException {
                    int n = attributes.getLength(); List<String> args = new ArrayList<>(n + n);
                    String svgViewBox = null, svgWidth = null, svgHeight = null;
                    // The viewBox and dimension additions below apply to every element named svg,
                    // nested ones included.
                    boolean isSvgElement = qName.equals("svg");

                    for (int i = 0; i < n; i++) {
                        String name = attributes.getQName(i); String value = attributes.getValue(i);
                        switch (name) {
                        case "viewBox": svgViewBox = value; break;
                        case "width" : svgWidth  = value; break;
                        case "height": svgHeight = value; break;
                        }
                        // Attributes are copied in their original order as name, value pairs; the
                        // three SVG sizing attributes are also captured for the checks below.
                        args.add(name); args.add(value);
                    }

                    if (isSvgElement) {
                        if (SVG_AUTO_ADD_VIEWBOX && svgViewBox == null && svgBounds != null) {
                            args.add("viewBox");
                            // Bounds are x0, y0, x1, y1; the viewBox needs origin plus size, so
                            // bounds 0, 0, 200, 100 become "0.000000 0.000000 200.000000
                            // 100.000000".
                            args.add(String.format(Locale.ROOT, "%f %f %f %f", svgBounds[0], svgBounds[1], svgBounds[2] - svgBounds[0], svgBounds[3] - svgBounds[1]));
                        }
                        // Dimensions are added when both are missing, or when only one is missing
                        // and SVG_AUTO_ADD_OTHER_DIMENSION is set.
                        if ((svgWidth == null && svgHeight == null) || (SVG_AUTO_ADD_OTHER_DIMENSION && (svgWidth == null || svgHeight == null))) {
                            // The extent comes from the caller if given, otherwise from the
                            // element's viewBox, otherwise from the computed bounds converted to
                            // origin plus size.
                            TargetExtent te = svgExtent;
                            if (te == null) {
                                if      (svgViewBox != null) te = ImageUtil.getSvgExtent(svgWidth, svgHeight, svgViewBox);
                                else if (svgBounds!= null) te = ImageUtil.getSvgExtent(svgWidth, svgHeight, new float[] { svgBounds[0], svgBounds[1], svgBounds[2] - svgBounds[0], svgBounds[3] - svgBounds[1] });
                            }
                            // Only a missing attribute is filled; twips are divided by 20 for
                            // points, so a width of 2000 twips becomes "100.000000pt".
                            if (svgWidth  == null && te != null) { args.add("width" ); args.add(String.format(Locale.ROOT, "%fpt", te.twipsWidth  / 20.f)); }
                            if (svgHeight == null && te != null) { args.add("height"); args.add(String.format(Locale.ROOT, "%fpt", te.twipsHeight / 20.f)); }
                        }
                    }

                    try {
                        xmlWriter.startTag(qName, false, args.toArray(new CharSequence[args.size()]));
                    }
                    catch (IOException e) {
                        // The handler cannot throw IOException, so write failures are wrapped in
                        // SAXException and rewrapped as IOException below.
                        throw new SAXException(e);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    try {
                        xmlWriter.endTag(qName, false);
                    }
                    catch (IOException e) {
                        throw new SAXException(e);
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                    try {
                        xmlWriter.append(CharBuffer.wrap(ch, start, length));
                    }
                    catch (IOException e) {
                        throw new SAXException(e);
                    }
                }
            });

            reader.parse(new InputSource(svgStream));
        }
        catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }

    /**
     * The given attribute pairs are filtered by removeNullArgs before src is appended last, and
     * the img is written as an empty tag.
     */
    protected void insertPicture(String dataURI, String... attribs) throws IOException {
        List<String> args = new ArrayList<>();
        SimpleXMLStream.removeNullArgs(args, attribs);
        args.addAll(Arrays.asList("src", dataURI));
        xmlWriter.emptyTag("img", false, args);
    }

    void putBasicImage(ImageObject image) throws IOException {
        TargetExtent te = image.targetExtent;
        switch (image.type) {
        // BMP is converted to PNG and then falls through to the raster case, which embeds it as a
        // PNG data URI.
        case BMP: image = ImageUtil.convertRaster(image, ImageType.PNG); // no break: continue as PNG
        case PNG:
        case JPG:
        case GIF: {
            String dataUrl = ImageUtil.dataURIScheme(image.type.mime, image.data.getInputStream());
            // With a known extent, width and height come from twips divided by 20 as points, so
            // 2880 twips gives "144.0pt"; without one the image keeps its natural size.
            String style = null; if (te != null) style = String.format(Locale.ROOT, "width: %spt; height: %spt;", te.twipsWidth / 20.f, te.twipsHeight / 20.f);
            insertPicture(dataUrl, "alt", ALT_EMBEDDED_IMAGE, "style", style);
            break;
        }
        case SVG: {
            // Without a target extent, the size declared inside the SVG is tried first.
            if (te == null) te = ImageUtil.getDeclaredSvgExtent(image.data.getInputStream());
            if (SVG_OUT_FORMAT == ImageType.SVG) {
                // Bounds are only computed when no extent is known; their minimum x and y are
                // clamped to 0 so the drawing's origin stays inside the box.
                float[] svgBounds = null; if (te == null) {
                    svgBounds = ImageUtil.loadSvg(image, new AwtImageResolver()).bounds;
                    if (svgBounds[0] > 0) svgBounds[0] = 0;
                    if (svgBounds[1] > 0) svgBounds[1] = 0;
                }
                if (SVG_INLINE) {
                    insertXmlPicture(image.data.getInputStream(), te, svgBounds);
                }
                else {
                    String dataUri = ImageUtil.dataURIScheme(image.type.mime, image.data.getInputStream());
                    if (svgBounds != null) {
                        // Five units are added to each size: bounds 10, 20, 110, 70 become 0, 0,
                        // 110, 70 after clamping, giving width "115.0" and height "75.0".
                        String width  = Float.toString(svgBounds[2] - svgBounds[0] + 5);
                        String height = Float.toString(svgBounds[3] - svgBounds[1] + 5);
                        insertPicture(dataUri, "alt", ALT_EMBEDDED_IMAGE, "width", width, "height", height);
                    }
                    else {
                        String style  = String.format(Locale.ROOT, "width: %spt; height: %spt;", te.twipsWidth / 20.f, te.twipsHeight / 20.f);
                        insertPicture(dataUri, "alt", ALT_EMBEDDED_IMAGE, "style", style);
                    }
                }
            }
            else {
                // When SVG_OUT_FORMAT is PNG, the SVG is rasterized within the maximum picture
                // size and embedded as a data URI.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ImageUtil.convert(image,
                        null, MAX_PICTURE_WIDTH, MAX_PICTURE_HEIGHT,
                        new TargetExtent[] { te }, SVG_OUT_FORMAT, baos);
                insertPicture(ImageUtil.dataURIScheme(SVG_OUT_FORMAT.mime, baos), "alt", ALT_EMBEDDED_IMAGE);
            }
            break;
        }
        case EMF:
        case WMF: {
            // vector metafiles are converted to VG_OUT_FORMAT (PNG or SVG)
            if (te == null) te = ImageUtil.getImageDetails(image, null, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageUtil.convert(image,
                    null, MAX_PICTURE_WIDTH, MAX_PICTURE_HEIGHT,
                    new TargetExtent[] { te }, VG_OUT_FORMAT, baos);

            // Converted metafiles are inlined only when the target format is SVG and SVG_INLINE is
            // set; any PNG result goes into a data URI. A type with no case in this switch writes
            // nothing.
            if (SVG_INLINE && VG_OUT_FORMAT == ImageType.SVG) {
                insertXmlPicture(new ByteArrayInputStream(baos.toByteArray()), null, null);
            }
            else {
                insertPicture(ImageUtil.dataURIScheme(VG_OUT_FORMAT.mime, baos), "alt", ALT_EMBEDDED_IMAGE);
            }
            break;
        }
        }
    }

    /**
     * Overlays clickable regions and text on an image: an absolute div fills the relative
     * container from putImageObject, and an SVG in the image's coordinate space, set by the
     * layer's viewBox, holds anchors, links and text areas.
     */
    void printXrefLayer(XrefLayer xref) throws IOException {
        float[] vb = xref.viewBox;
        xmlWriter.startTag("div", "style", "position: absolute; left: 0; top: 0; width: 100%; height: 100%;");
        xmlWriter.startTag("svg", "class", "xreflayer", "width", "100%", "height", "100%", "viewBox",
                String.format(Locale.ROOT, "%f %f %f %f", vb[0], vb[1], vb[2], vb[3]));
        // The rules make anchors and link shapes invisible while keeping links clickable with a
        // pointer cursor; polylines get a wide transparent stroke so they can be hit.
        xmlWriter.startTag("style");
        xmlWriter.append("svg.xreflayer rect.anchor { stroke: none; fill: none; }\n");
        xmlWriter.append("svg.xreflayer a > polyline { cursor: pointer; stroke: rgba(0,0,0,0); stroke-width: 5; }\n");
        xmlWriter.append("svg.xreflayer a > rect, svg.xreflayer a > polygon { cursor: pointer; fill: rgba(0,0,0,0); stroke: none; }\n");
        xmlWriter.append("svg.xreflayer foreignObject div { width: 100%; }\n");
        xmlWriter.endTag("style");

        for (com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Anchor anchor : xref.anchors) {
            // Each anchor becomes an invisible rect whose id can be the target of a "#" link.
            xmlWriter.emptyTag("rect", "class", "anchor", "id", anchor.id,
                    "x", String.valueOf(anchor.rectangle[0]), "y", String.valueOf(anchor.rectangle[1]),
                    "width", String.valueOf(anchor.rectangle[2]), "height", String.valueOf(anchor.rectangle[3]));
        }
        for (Hyperlink link : xref.hyperlinks) {
            // Links starting with "#" open in the same page; all others open a new window.
            xmlWriter.startTag("a", "href", link.url,
                    "target", link.url.startsWith("#") ? "_self" : "_blank");
            StringBuilder sb = new StringBuilder();
            switch (link.shape) {
            case Rectangle:
                xmlWriter.emptyTag("rect", "x", String.valueOf(link.points[0]), "y", String.valueOf(link.points[1]),
                        "width", String.valueOf(link.points[2]), "height", String.valueOf(link.points[3]));
                break;
            case Polyline:
                // Points are x, y pairs joined as "x,y x,y"; with an odd count, the last value is
                // ignored, so five values give two pairs.
                for (int i = 1; i < link.points.length; i += 2) {
                    sb.append(i > 1 ? " " : "").append(link.points[i - 1]).append(",").append(link.points[i]);
                }
                xmlWriter.emptyTag("polyline", "points", sb);
                break;
            case Polygon:
                for (int i = 1; i < link.points.length; i += 2) {
                    sb.append(i > 1 ? " " : "").append(link.points[i - 1]).append(",").append(link.points[i]);
                }
                xmlWriter.emptyTag("polygon", "points", sb);
                break;
            }
            xmlWriter.endTag("a");
        }

        // xref layers can include text areas
        for (TextArea area : xref.textAreas) {
            // Text areas are HTML inside a foreignObject; verticalOverflow lets the text extend
            // below the rectangle.
            xmlWriter.startTag("foreignObject",
                    "x", String.valueOf(area.rectangle[0]), "y", String.valueOf(area.rectangle[1]),
                    "width", String.valueOf(area.rectangle[2]), "height", String.valueOf(area.rectangle[3]),
                    "style", area.verticalOverflow ? "overflow-y: visible;" : "");
            xmlWriter.startTag("div", "style", String.format(Locale.ROOT, "font-size: %fpt", area.fontHeight));

            // The area's text is rendered by a subservient generator sharing this writer, so it is
            // written inside the foreignObject.
            GeneratorHTML contentGenerator = new GeneratorHTML(this);          // Don't mess with template and body tags !
            area.xrefText.accept(contentGenerator.getStackedGenerator());
            xmlWriter.endTag("div");
            xmlWriter.endTag("foreignObject");
        }
        xmlWriter.endTag("svg");
        xmlWriter.endTag("div"); // note that z-order is taken by position in file
    }

    @Override
    public void putImageObject(ImageObject image) throws IOException {
        // The image counts as content, so pending annotation spans are reopened around it.
        reopenAnnotMarks();

        SourceExtent[] se = new SourceExtent[] { null };
        TargetExtent te = null;

        // An image with a cross-reference layer is wrapped in a relatively positioned div whose
        // width is the image width in points (twips divided by 20), giving the overlay something
        // to stretch over.
        if (image.xrefLayer != null) {
            // use an html foundation to position the xref layer relative to
            te = ImageUtil.getImageDetails(image, se, te);
            xmlWriter.startTag("div", "style", String.format(Locale.ROOT, "position: relative; left: 0; top: 0; width: %fpt", te.twipsWidth / 20.)); // the foundation must be an element that the svg can stretch horizontally
        }

        // The layer is written after the image so it stacks above it.
        putBasicImage(image); // will do all that is necessary to output some image according to its original type

        if (image.xrefLayer != null) {
            printXrefLayer(image.xrefLayer);
            xmlWriter.endTag("div");
        }
    }

    @Override
    public void putOleObject(OleObject oleObject) throws IOException {
        // OLE objects are shown only through their preview image.
        putImageObject(oleObject.image); // will do all that is necessary to output some image according to its original type
    }

    @Override
    public void putFileAttachment(FileAttachment fileAtt) throws IOException {
        // The whole attachment is a download link whose href is the file data as a data URI, named
        // by the attachment's filename.
        xmlWriter.startTag("a", "download", fileAtt.filename, "href", ImageUtil.dataURIScheme(fileAtt.mimeType, fileAtt.fileData.getInputStream()));
        xmlWriter.startTag("figure"); {
            // The preview image is optional; the caption is always written inside the figure.
            if (fileAtt.image != null) {
                putImageObject(fileAtt.image);
            }

            xmlWriter.startTag("figcaption", true);
            xmlWriter.append(fileAtt.getCaption());
            xmlWriter.endTag("figcaption", false);
        }
        xmlWriter.endTag("figure");
        xmlWriter.endTag("a");
    }
}
