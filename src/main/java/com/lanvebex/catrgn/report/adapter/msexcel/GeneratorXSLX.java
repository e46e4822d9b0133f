/*
 * Writes a stream of DocBook element callbacks into an Excel workbook loaded from a template. The
 * constructor substitutes template variables and reads the defined names TABLE_CHARTS,
 * ROWS_AFTER_TABLES, START_REPORT and PAGE_BREAK to set the chart mode, spacing, start cell and
 * sheet-per-section behaviour. The start/end callbacks move a cursor (curSheet, curLine, curCol)
 * and collect text in textBuf. Paragraphs are committed one per row into the cell under the
 * cursor, while table entries fill one cell each and track merges, row heights and the table
 * range. Images and chart pictures are anchored through Drawing. The sheet edits stay in
 * SheetCache objects until close() applies them and saves, so close() must come last.
 */
package com.lanvebex.catrgn.report.adapter.msexcel;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.DomUtil;
import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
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
import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.model.docbook.Abstract;
import com.lanvebex.catrgn.report.adapter.model.docbook.Anchor;
import com.lanvebex.catrgn.report.adapter.model.docbook.Article;
import com.lanvebex.catrgn.report.adapter.model.docbook.Beginpage;
import com.lanvebex.catrgn.report.adapter.model.docbook.BlockElement;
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
import com.lanvebex.catrgn.report.adapter.model.docbook.SupportStyle;
import com.lanvebex.catrgn.report.adapter.model.docbook.Table;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tbody;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tgroup;
import com.lanvebex.catrgn.report.adapter.model.docbook.Thead;
import com.lanvebex.catrgn.report.adapter.model.docbook.Title;
import com.lanvebex.catrgn.report.adapter.model.docbook.Ulink;
import com.lanvebex.catrgn.report.adapter.model.docbook.Userinput;
import com.lanvebex.catrgn.report.adapter.msoffice.PropertyMatcher;
import com.lanvebex.catrgn.report.adapter.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GeneratorXSLX extends SimpleStackedGenDelegate implements DocBookInterface{
  /**
   * Matches a defined-name reference such as 'My Sheet'!$C$5: group 1 is the possibly quoted sheet
   * name, group 2 the column letters and group 3 the row number. It is used with find() and
   * anchored only at the start, so a range tail like :$D$9 is ignored.
   */
  final static Pattern CELLNAME_REGEXP = Pattern.compile("^(.+)!\\$([A-Z]+)\\$(\\d+)");
  /**
   * Accepts plain digits or comma-grouped thousands, each with an optional decimal part and
   * uppercase exponent. For example "12", "1,234.5" and ".5E-3" match, while "1234,5" and "-3" do
   * not. The pattern also matches the empty string, but commitText only tests non-empty text.
   */
  final static Pattern NUMBER_REGEXP = Pattern.compile("^(?:\\d+|[1-9]\\d{0,2}(?:,\\d{3})+)?(?:\\.\\d+(?:E[+-]?\\d+)?)?$");
  final static String STYLES_SHEETNAME = "Styles";

  /**
   * Bounds passed to TargetExtent.fitExtent for every raster, EMF and chart picture, and to the
   * SVG-to-EMF conversion.
   */
  final static int MAX_PICTURE_WIDTH = 11906;
  final static int MAX_PICTURE_HEIGHT = 11906;

  final String filename;
  final TemplateProperty[] templateProperties;
  final ExcelDocument excelDoc;
  /**
   * Every sheet whose cached DOM receives report output. close() applies each one, and
   * makeSheetJump appends each new sheet.
   */
  final ArrayList<SheetCache> modifiedSheets = new ArrayList<>();

  /**
   * Cursor origin on every sheet: curCol returns to startCol after each top-level table row, and
   * curLine returns to startLine on each sheet jump.
   */
  final int startCol, startLine;
  /**
   * Snapshot of the start sheet taken before any output is written, so each sheet created by
   * makeSheetJump starts from untouched template content.
   */
  final SheetCache tmplSheet;

  SheetCache curSheet;
  int curSheetIndex = 0;
  int curLine, curCol;

  float defaultRowHeight; // In points (1/72 inch)
  /**
   * curRowHeight is the height the current row had when it was started. newRowHeight grows as
   * content needs more space, and applyCurRowHeight writes it only when it exceeds curRowHeight.
   */
  float curRowHeight, newRowHeight;

  private String tableStyle;

  ExcelDocument.RelationShips startSheetRels;
  TableState tableState;

  public int rowsAfterTables = 1;
  public int rowsAfterSection = 1;
  public int rowsBeforeSection = 1;
  /**
   * Number of blank rows already left below the last output. The value -1 (nothing written yet)
   * and Integer.MAX_VALUE (fresh sheet) both stop start_title from adding rows before a section
   * title.
   */
  int previousEmptyRows = -1;
  public boolean section1JumpSheet = false;

  GenUtils utils = new GenUtils();
  StringBuilder textBuf = new StringBuilder();
  int section1Count = 0;
  /**
   * Stack of paragraph-like elements. isEmpty tells whether text was appended since the last
   * commit.
   */
  ParagraphState paragraphState = ParagraphState.root();
  /**
   * One entry per open list: -1 for an itemized list, otherwise the last number used in an ordered
   * list.
   */
  List<Integer> numberingStack = new ArrayList<>();
  /**
   * Set by start_listitem and consumed by the next paragraph-like start, so the bullet or number
   * lands at the start of the item's first paragraph.
   */
  String listItemPrefix = "";
  ChartMode chartMode = ChartMode.NONE;

  private enum ChartMode {NONE, PICTURE, TABLE_PICTURE};

  public GeneratorXSLX(String filename, String template, Map<String,String> metadata) throws IOException {
    this.filename = filename;
    // Template properties built from the metadata map are used both for the workbook-wide
    // substitution below and for every string passed to append(CharSequence).
    this.templateProperties = TemplateProperty.arrayFromMap(metadata, "$", "");
    // Routes element callbacks through a footnote filter that wraps this generator.
    this.stackedGen = new SimpleStackedGenFootnoteFilter(this);
    try {
      this.excelDoc = new ExcelDocument(template);
    } catch (ParserConfigurationException e) {
      throw new IOException(e);
    }

    // Variable replacement
    PropertyMatcher propertyMatcher = new PropertyMatcher(templateProperties, Collections.singleton("t"));
    // The substitution runs before any defined-name cell is read, so the configuration cells below
    // see substituted values.
    excelDoc.substitueVariables(propertyMatcher);

    Matcher m;

    // Chart
    Element tableCharts = excelDoc.definedNames.get("TABLE_CHARTS");
    // The TABLE_CHARTS cell selects the chart mode. tablepicture or table_picture (case and
    // surrounding spaces ignored) selects TABLE_PICTURE, and any other text, including empty,
    // selects PICTURE. Without the name the mode stays NONE and tables are never charted.
    m = tableCharts==null ? null : CELLNAME_REGEXP.matcher(tableCharts.getTextContent());
    if( m!=null && m.find() ) {
      String sheetName = decodeSheetNameRef(m.group(1));
      SheetCache cache = new SheetCache(excelDoc.getSheet(sheetName));
      int colIndex = CellRange.parseColumn(m.group(2));
      int lineIndex = Integer.parseInt(m.group(3));

      SheetCache.Row tmplRow = cache.getOrCreateRow(lineIndex);
      Element tag = tmplRow.getOrCreateCell(colIndex).cellTag;
      String code = getFirstStringValue(tag).trim().toLowerCase();
      switch( code ) {
      case "tablepicture": case "table_picture":
        chartMode = ChartMode.TABLE_PICTURE;
        break;

      case "picture": default:
        chartMode = ChartMode.PICTURE;
        break;
      }
    }

    // Rows after table
    Element rowsAfterTables = excelDoc.definedNames.get("ROWS_AFTER_TABLES");
    // The ROWS_AFTER_TABLES cell holds an integer count. A non-numeric or empty cell
    // (getFirstStringValue gives "" when there is no value) is logged and the default of 1 is
    // kept.
    m = rowsAfterTables==null ? null : CELLNAME_REGEXP.matcher(rowsAfterTables.getTextContent());
    if( m!=null && m.find() ) {
      String sheetName = decodeSheetNameRef(m.group(1));
      SheetCache cache = new SheetCache(excelDoc.getSheet(sheetName));
      int colIndex = CellRange.parseColumn(m.group(2));
      int lineIndex = Integer.parseInt(m.group(3));

      SheetCache.Row tmplRow = cache.getOrCreateRow(lineIndex);
      Element tag = tmplRow.getOrCreateCell(colIndex).cellTag;
      try {
        this.rowsAfterTables = Integer.parseInt(getFirstStringValue(tag));
      } catch( NumberFormatException nfe ) {
        Logger.error("Cell content is not a number", nfe);
      }
    }

    // Configure template sheet visibility
    Element styleSheet = excelDoc.sheetRefs.find(STYLES_SHEETNAME);
    // The Styles sheet is hidden and its tab deselected so that only the report sheet appears
    // selected.
    if( styleSheet!=null )
      styleSheet.setAttribute("state", "hidden");
    clearActiveTab(excelDoc.getSheet(STYLES_SHEETNAME));

    // Get current start sheet
    Element startReportName = excelDoc.definedNames.get("START_REPORT");
    // START_REPORT gives the start sheet and cursor. Without it the report starts on the first
    // sheet reference at column 1, row 1.
    m = startReportName == null ? null : CELLNAME_REGEXP.matcher(startReportName.getTextContent());
    String startSheetIndex;
    if(m != null && m.find()) {
      startSheetIndex = decodeSheetNameRef(m.group(1));
      this.curCol = this.startCol = CellRange.parseColumn(m.group(2));
      this.curLine = this.startLine = Integer.parseInt(m.group(3));

    } else {
      // There is no START_REPORT name, use first sheet
      startSheetIndex = decodeSheetNameRef(excelDoc.sheetRefs.key(0));
      this.curLine = this.startLine = 1;
      this.curCol = this.startCol = 1;
    }

    curSheet = new SheetCache(excelDoc.getSheet(startSheetIndex));
    // Finds the start sheet's position among the sheet references. If no name matches, the index
    // stays 0.
    for( int i=0; i<excelDoc.sheetRefs.size(); i++ )
      if( excelDoc.sheetRefs.key(i).equals(startSheetIndex) )
        curSheetIndex = i;
    // Kept so that makeSheetJump can copy the start sheet's printerSettings and drawing relations
    // to each new sheet.
    startSheetRels = excelDoc.getOrCreateRelationShips(ExcelDocument.getRelationPartOf(excelDoc.getSheetPath(startSheetIndex)));

    // The copy is made before the tab is selected and before any cell is written.
    tmplSheet = curSheet.copy();
    resetDefaultRowHeight();

    // Set active tab
    for( Element tabView : DomUtil.elementsInPath(curSheet.sheet, DomUtil.tagPath("worksheet", "sheetViews", "sheetView")))
          DomUtil.setAttributes(tabView, "tabSelected", "1");

    // Should be after deciding start cursor ?
    if( excelDoc.definedNames.containsKey("PAGE_BREAK"))
      this.section1JumpSheet = true;

    modifiedSheets.add(curSheet);
  }

  /**
   * Unquotes a sheet reference and turns doubled quotes back into single ones, for example 'Q1''s
   * data' becomes Q1's data. Unquoted names are returned unchanged.
   */
  private String decodeSheetNameRef(String sheetNameRef) {
    if( sheetNameRef.indexOf('\'')==0 ) {
      // Sheet name is between quotes
      String content = sheetNameRef.substring(1, sheetNameRef.length()-1);   // Strip leading and trailing quotes
      return content.indexOf('\'') < 0 ? content : content.replace("''", "'");
    } else
      return sheetNameRef;
  }

  /**
   * Reads a cell's text by its t attribute: "s" treats v as an index into the shared strings,
   * "inlineStr" reads the is child, and any other type reads v or gives "" when there is none. The
   * first two cases expect the child element to be present.
   */
  private String getFirstStringValue(Element cellTag) {
    String type = DomUtil.attributeValue(cellTag, "t");
    if( "s".equals(type) ) {
      // Referencing shared string
      Element v = DomUtil.firstChildElement(cellTag, DomUtil.hasTagName("v"));
      String vContent = v.getTextContent();
      return excelDoc.sharedStrings.get(Integer.parseInt(vContent)).getTextContent();

    } else if( "inlineStr".equals(type) ) {
      Element is = DomUtil.firstChildElement(cellTag, DomUtil.hasTagName("is"));
      return is.getTextContent();

    } else {
      Element v = DomUtil.firstChildElement(cellTag, DomUtil.hasTagName("v"));
      return v==null ? "" : v.getTextContent();
    }
  }

  @Override
  public void dispose() throws IOException {
    // Nothing to do
  }

  @Override
  public void close() throws IOException {
    // Cell writes live in the SheetCache objects, so each one must be applied before the document
    // is saved.
    for(SheetCache cache : modifiedSheets)
      cache.applyModifications();

    excelDoc.save(filename);
    excelDoc.close();
  }

  static void clearActiveTab(Document sheet) {
    for( Element tabView : DomUtil.elementsInPath(sheet, DomUtil.tagPath("worksheet", "sheetViews", "sheetView")))
      DomUtil.setAttributes(tabView, "tabSelected", "0");
  }

  void resetDefaultRowHeight() {
    // Starts at 15 points. If the sheet declares defaultRowHeight in sheetFormatPr, that value
    // replaces it, and the last match wins. The current and new row heights are reset to the
    // result as well.
    defaultRowHeight = 15;
    for( Element sheetFormatPr : DomUtil.elementsInPath(curSheet.sheet, DomUtil.tagPath("worksheet", "sheetFormatPr"))) {
      String defaultRowHeightValue = DomUtil.attributeValue(sheetFormatPr, "defaultRowHeight");
      if(defaultRowHeightValue!=null)
        defaultRowHeight = Float.parseFloat(defaultRowHeightValue);
    }
    curRowHeight = newRowHeight = defaultRowHeight;
  }

  void resetCurRowHeight() {
    // Uses the row's explicit ht attribute, or the default height when there is none. Calling
    // currentRow() creates the row if it does not exist yet.
    String htValue = DomUtil.attributeValue(currentRow().rowTag, "ht");
    curRowHeight = htValue==null ? defaultRowHeight : Float.parseFloat(htValue);
    newRowHeight = curRowHeight;
  }

  void applyCurRowHeight() {
    // Heights only grow. With curRowHeight 15 and newRowHeight 45, the row gets ht="45.0" and
    // customHeight="1"; with newRowHeight 15 the row is left unchanged.
    if(newRowHeight > curRowHeight)
      DomUtil.setAttributes(currentRow().rowTag, "ht", Float.toString(newRowHeight), "customHeight", "1");
  }

  String uniqueSheetName(int exceptIndex, String sheetName) {
    // When a valid index is given, that sheet's own name is removed from the taken set, so
    // renaming a sheet to its current name does not get a suffix. Passing -1 checks against all
    // names.
    Set set = excelDoc.sheetRefs.keySet();
    if( 0<=exceptIndex && exceptIndex<excelDoc.sheetRefs.size() ) {
      set = new HashSet(set);
      set.remove(excelDoc.sheetRefs.key(exceptIndex));
    }
    return StringUtil.uniqueName(set, sheetName);
  }

  /**
   * Starts a new sheet from the template snapshot and moves the cursor to startLine on it. The
   * name is derived from the index, for example index 0 gives "Sheet2", made unique. The position
   * of the Styles sheet reference is passed to addSheetRef. Only relations whose type ends in
   * printerSettings or drawing are copied from the start sheet.
   */
  void makeSheetJump() {
    // Create a copy of template sheet
    SheetCache newCache = tmplSheet.copy();
    clearActiveTab(newCache.sheet);
    resetDefaultRowHeight();
    modifiedSheets.add(newCache);

    // Update name index
    String newSheetName = uniqueSheetName(-1, "Sheet"+(curSheetIndex+2));
    curSheetIndex = excelDoc.addSheetRef(newSheetName, newCache.sheet, excelDoc.sheetRefs.find(STYLES_SHEETNAME));

    // Copy printer and drawing
    ExcelDocument.RelationShips newRels = excelDoc.getOrCreateRelationShips(ExcelDocument.getRelationPartOf(excelDoc.getSheetRefPath(excelDoc.sheetRefs.get(curSheetIndex))));
    for(Element relation : startSheetRels.rels.values()) {
      if( relation.getAttribute("Type").endsWith("printerSettings") || relation.getAttribute("Type").endsWith("drawing"))
        newRels.createRelation(relation.getAttribute("Target"), relation.getAttribute("Type"));
    }

    // Set cur position
    curLine = startLine;
    // With MAX_VALUE no rowsBeforeSection setting can exceed it, so the first title on the new
    // sheet sits directly at startLine.
    previousEmptyRows = Integer.MAX_VALUE;
    this.curSheet = newCache;
  }

  void nextLine() {
    curLine ++;
  }

  void nextLine(int count) {
    curLine += count;
  }

  SheetCache.Row currentRow() {
    return curSheet.getOrCreateRow(curLine);
  }

  SheetCache.Row.Cell currentCell() {
    return currentRow().getOrCreateCell(curCol);
  }

  /**
   * Accepts the XML 1.0 character ranges: tab, LF, CR, 0x20-0xD7FF, 0xE000-0xFFFD and
   * 0x10000-0x10FFFF. A lone surrogate unit (0xD800-0xDFFF) falls in none of them and is rejected.
   */
  static boolean isSafeXmlCodePoint(int codePoint) {
    // Valid XML 1.0 character ranges
    return codePoint==0x9 || codePoint==0xa || codePoint==0xd
           | (codePoint>=0x20 & codePoint<=0xD7ff)
           | (codePoint>=0xe000 && codePoint<=0xfffd)
           | (codePoint>=0x10000 && codePoint<=0x10FFFF); // For surrogate pairs
  }

  /** Remove any forbidden xml chars (see {@link #isSafeXmlCodePoint(int)}
   *  and replace them by the replacement char
   */
  static String replaceUnsafeXmlChars(String str, char replacement) {
    boolean unsafeFound = false;
    StringBuilder out = new StringBuilder();
    for(int i=0; i<str.length(); i++) {
      char c = str.charAt(i);
      if( Character.isHighSurrogate(c) && i<str.length()-1 && Character.isLowSurrogate(str.charAt(i+1)) ) {
        // Surrogate pair
        if( isSafeXmlCodePoint(Character.toCodePoint(c, str.charAt(i+1))) )
          out.append(c).append(str.charAt(i+1));
        else {
          // Replace all the surrogate pair by the replacement char
          out.append(replacement);
          unsafeFound = true;
        }
        i++;
      } else if( isSafeXmlCodePoint(c) )
        out.append(c);
      else {
        // Replace the unsafe char by the replacement char
        out.append(replacement);
        unsafeFound = true;
      }
    }

    return unsafeFound ? out.toString() : str;
  }

  void commitText(SheetCache.Row.Cell cell, String text) {
    // wrapText="1" in style ?
    int style = Integer.parseInt(DomUtil.attributeValue(cell.cellTag, "s"));
    Element cellXf = excelDoc.cellXfs.get(style);
    boolean isWrapText = DomUtil.firstChildElement(cellXf, DomUtil.hasTagName("alignment").and(DomUtil.hasAttribute("wrapText", "1"))) != null;

    // Estimates one default row height per text line, for example "a\nb\nc" with a 15-point
    // default gives 45. The estimate is applied only when the cell's xf has no wrapText alignment.
    float newRH = defaultRowHeight;
    for(int i=0; i<text.length(); i++) {
      if( text.charAt(i)=='\n' )
        newRH += defaultRowHeight;
    }

    if( ! isWrapText && newRH > newRowHeight )
      newRowHeight = newRH;

    if( text.length() > 0 ) {
      Element v = DomUtil.getOrCreateElement(cell.cellTag, "v");
      // Leading zeros keep text as a string, so "007" stays text while "0" and "0.25" become
      // numbers. Thousands commas are stripped, so "1,234" is stored as 1234.
      if( NUMBER_REGEXP.matcher(text).matches() && (text.equals("0") || text.startsWith("0.") || !text.startsWith("0")) ) {
        // Numeric cell
        cell.cellTag.removeAttribute("t");
        v.setTextContent(text.replace(",", ""));

      } else {
        // String cell stored as shared string, cleared of chars not allowed in XML
        text = replaceUnsafeXmlChars(text, ' ');
        Integer cnt = excelDoc.getOrCreateSharedString(text);
        cell.cellTag.setAttribute("t", "s");
        v.setTextContent(Integer.toString(cnt));
      }
      // The buffer is cleared only after a non-empty write.
      textBuf = new StringBuilder();
    }
  }

  String styleOrDefault(String style, String defaultStyle) {
    // Falls back to defaultStyle when style is null or the workbook has no cell style of that
    // name.
    return (style!=null && excelDoc.cellStyles.find(style)!=null) ? style : defaultStyle;
  }

  /**
   * Resolves a named cell style to its xfId and then to a cellXfs entry (found or created), and
   * stores that index in the cell's s attribute. An unknown name throws. Because of this the
   * default names para, entry, tableTitle, title and sect1 to sect9 must exist in the template
   * when they are used.
   */
  int applyStyle(SheetCache.Row.Cell cell, String styleName) {
    Element cellStyle = excelDoc.cellStyles.find(styleName);
    if( cellStyle==null )
      throw new RuntimeException("Excel style not found '"+styleName+"'");

    int xfId = Integer.parseInt(DomUtil.attributeValue(cellStyle, "xfId"));
    int xf = excelDoc.getOrCreateCellXfOfStyle(xfId);
    cell.cellTag.setAttribute("s", Integer.toString(xf));

    return xf;
  }

  /**
   * Writes the buffered text into the cell under the cursor with the block's own style when it
   * exists, grows the row height and moves down one row with no blank rows pending.
   */
  void commitParagraph(BlockElement block, String defaultStyle) {
    SheetCache.Row.Cell cell = currentCell();
    String style = block instanceof SupportStyle ? ((SupportStyle)block).getStyle() : null;
    applyStyle(cell, styleOrDefault(style, defaultStyle));
    commitText(cell, textBuf.toString());
    applyCurRowHeight();
    paragraphState.isEmpty = true;
    nextLine();
    previousEmptyRows = 0;
  }

  void commitParagraph(BlockElement block) {
    commitParagraph(block, "para");
  }

  void startParagraphLikeStructure(BlockElement block) {
    // Outside table entries, a pending non-empty Para is committed first so the new block starts
    // on its own row, and the new row's height is read. Inside an entry, text keeps accumulating
    // in the same cell.
    if( ! stackHasElement(Entry.class) ) {
      if( paragraphState.element instanceof Para && ! paragraphState.isEmpty)
        commitParagraph(block);
      resetCurRowHeight();
    }
    // Insert list structure prefix
    textBuf.append(listItemPrefix);
    listItemPrefix = "";

    paragraphState = paragraphState.pushState(paragraphState, block);
  }

  void endParagraphLikeStructure(BlockElement block) {
    // Inside an entry, paragraphs are separated by newlines in the cell text. Elsewhere the
    // paragraph is committed as a row when it received text or when paragraphState.last is null.
    if( stackHasElement(Entry.class) ) {
      if( paragraphState.last==null || ! paragraphState.isEmpty ) {
        append('\n');
        // Note: Will generate one \n at the end of cell content
        paragraphState.isEmpty = true;
      }
    } else {
      if( paragraphState.last==null || ! paragraphState.isEmpty )
        commitParagraph(block);
      paragraphState.isEmpty = true;
    }
    paragraphState = paragraphState.popState();
  }

  @Override
  public GeneratorXSLX append(CharSequence chars) throws IOException {
    // Template properties are substituted in the incoming text before each char is buffered.
    String propSubst = TemplateProperty.substitute(chars.toString(), templateProperties);
    for( int i=0, iSup=propSubst.length(); i<iSup; i++)
      append(propSubst.charAt(i));
    return this;
  }

  @Override
  public GeneratorXSLX append(CharSequence chars, int start, int end) throws IOException {
    return append(chars.subSequence(start, end));
  }

  @Override
  public Appendable append(char c) {
    paragraphState.isEmpty = false;
    switch(c){
    case '\n':
    case '\r':
      textBuf.append('\n');
      break;

    default:
      textBuf.append(c);
      break;
    }
    return this;
  }

  void insertPicture(ImageType type, ImageObject img, TargetExtent tgtExtent) {
    // The cursor is 1-based while the drawing anchor is 0-based, hence the -1 on both axes.
    insertPictureOverCell(type, img, tgtExtent, curCol-1, curLine-1);

    // Update row size
    float newHeight = tgtExtent.twipsHeight / 20; // 1 point = 20 twips
    newRowHeight = Math.max(newRowHeight, newHeight);
  }

  void insertPictureOverCell(ImageType type, ImageObject img, TargetExtent tgtExtent, int col, int lin) {
    String sheetPart = excelDoc.getSheetRefPath(excelDoc.sheetRefs.get(curSheetIndex));
    Drawing.insertImage(excelDoc, sheetPart, type, "Picture", "Picture", col, lin, img.data, tgtExtent);
  }

  @Override
  public void start_abstract(Abstract element) throws IOException {
    // TODO
  }

  @Override
  public void end_abstract(Abstract element) throws IOException {
    // TODO
  }

  @Override
  public void start_article(Article element) throws IOException {
    // TODO
  }

  @Override
  public void end_article(Article element) throws IOException {
    // TODO
  }

  @Override
  public void start_section(Section element) throws IOException {
    utils.sectionStart();
    // Only level-1 sections are counted. The first stays on the current sheet, and each later one
    // starts a new sheet when PAGE_BREAK was defined.
    if( utils.sectionDepth() == 1 ) {
      // Jump to a new sheet on each section1 if 'section1JumpSheet' is set by PAGE_BREAK
      this.section1Count++;
      if( section1JumpSheet && section1Count>1 )
        makeSheetJump();
    }
  }

  @Override
  public void end_section(Section element) throws IOException {
    utils.sectionEnd();
  }

  @Override
  public void start_subtitle(Subtitle element) throws IOException {
    // TODO
  }

  @Override
  public void end_subtitle(Subtitle element) throws IOException {
    // TODO
  }

  @Override
  public void start_title(Title title) throws IOException {
    com.lanvebex.catrgn.report.adapter.model.docbook.Element parent = parentElement();
    // Inside an entry, a title is separated from earlier cell text by a newline. For section
    // titles, other than level-1 titles in sheet-jump mode, blank rows are skipped up to
    // rowsBeforeSection. With rowsBeforeSection 1 and previousEmptyRows 0 one row is skipped, with
    // previousEmptyRows 1 none is skipped, and with -1 (start of report) none is skipped.
    if( stackHasElement(Entry.class) ) {
      if( ! paragraphState.isEmpty)
        append("\n");
    } else if( parent instanceof Section && ( ! section1JumpSheet || utils.sectionDepth()>1 ) ) {
      // Leave empty rows before the section title
      if( previousEmptyRows>=0 && rowsBeforeSection > previousEmptyRows )
        nextLine(rowsBeforeSection - previousEmptyRows);
      previousEmptyRows = 0;
    }
    paragraphState.pushState(paragraphState, title);
  }

  /**
   * Makes a title usable as a sheet name. A leading or trailing quote is dropped, and each run of
   * \ / ? : * [ ] becomes an underscore between the surrounding parts, so "Q1/Q2: Sales" gives
   * "Q1_Q2_ Sales". Names longer than 31 chars are cut to 28 chars plus "...", and an empty result
   * becomes "Sheet1".
   */
  static String validSheetName(String temp) {
    if( StringUtil.nullOrEmpty(temp) )
      return "Sheet1";

    StringBuilder out = new StringBuilder();
    int start = 0, end = temp.length();
    if( temp.charAt(start)=='\'' )
      start ++;
    Matcher invalidMatcher = Pattern.compile("[\\\\/?:*\\[\\]]+").matcher(temp);
    while(start<end && invalidMatcher.find(start)) {
      if( out.length()>0 )
        out.append('_');
      out.append(temp, start, invalidMatcher.start());
      start = invalidMatcher.end();
    }
    if( temp.charAt(end-1)=='\'' )
      end --;
    if( end > start ) {
      if( out.length()>0 )
        out.append('_');
      out.append(temp, start, end);
    }

    return out.length()==0 ? "Sheet1"
         : out.length()<=31 ? out.toString()
         : out.substring(0, 28)+"...";
  }

  @Override
  public void end_title(Title title) throws IOException {
    com.lanvebex.catrgn.report.adapter.model.docbook.Element parent = parentElement();
    // A title inside an entry ends with a newline in the cell. A table title becomes its own row.
    if( stackHasElement(Entry.class) ) {
      append("\n");
      paragraphState.isEmpty = true;
    } else if( parent instanceof Table ) {
      commitParagraph(title);
      previousEmptyRows = 0;
    } else if( parent instanceof Section ) {
      // In sheet-jump mode a level-1 title renames the current sheet and is not written to any
      // cell. Other section titles use style sect plus the depth, capped at 9 (depth 12 gives
      // sect9), followed by rowsAfterSection blank rows.
      if( section1JumpSheet && utils.sectionDepth()==1 ) {
        // Name the sheet after the level 1 section title
        String name = textBuf.toString();
        excelDoc.renameSheetRef(curSheetIndex, uniqueSheetName(curSheetIndex, validSheetName(name)));
        textBuf = new StringBuilder();
      } else {
        commitParagraph(title, "sect"+Math.min(utils.sectionDepth(), 9));
        previousEmptyRows = rowsAfterSection;
        nextLine(previousEmptyRows);
      }

    } else if( parent instanceof Article && ! section1JumpSheet ) {
        // An article title styles columns 2 to 5 of its row with "title" before committing the
        // text in the cursor cell.
        final SheetCache.Row row = currentRow();
        for( int i=2; i<=5; i++ )
          applyStyle(row.getOrCreateCell(i), "title");
        commitParagraph(title, "title");
        previousEmptyRows = rowsAfterSection;
        nextLine(previousEmptyRows);
    }

    paragraphState.isEmpty = true;
    paragraphState.popState();
  }

//region Xdm_table
  TableState tableState() {
    return tableState;
  }

  @Override
  public void start_table(Table table) throws IOException {
    // Each table gets a state linked to its parent for nesting. range holds firstCol, firstLine,
    // lastCol and lastLine, and starts as the single cursor cell.
    tableState = new TableState(tableState);
    tableState().table = table;
    tableState().range = new int[] {curCol, curLine, curCol, curLine};
    tableStyle = table.style;
  }

  @Override
  public void end_table(Table table) throws IOException {
    // Only a top-level table leaves rowsAfterTables blank rows below it. In chart picture mode the
    // row height state is reset because no table rows were written.
    if( ! tableState().isNestedTable() ) {
      previousEmptyRows = rowsAfterTables;
      nextLine(previousEmptyRows);
      paragraphState.isEmpty = true;
    }
    if( isInChartPictureMode() )
      resetDefaultRowHeight();
    tableState = tableState.parent;
  }

  @Override
  public void start_tgroup(Tgroup tgroup) throws IOException {
    // A table is charted only when a chart mode is configured and the chart generator accepts the
    // table's style.
    boolean hasChart = this.chartMode!=ChartMode.NONE && stackedGen.chartGen!=null && stackedGen.chartGen.isCompatibleChartStyle(tableStyle);
    tableState().setChart(hasChart);

    if( ! tableState().isNestedTable() && ! isInChartPictureMode() ) {
      // One rowSpans slot per grid column. The range spans the declared columns, for example
      // cursor column 2 with 4 columns gives columns 2 to 5.
      tableState().rowSpans = new Entry[tgroup.cols];
      tableState().range = new int[] {curCol, curLine, curCol+tgroup.cols-1, curLine};
    }
  }

  @Override
  public void end_tgroup(Tgroup tgroup) throws IOException {
    if( ! isInChartPictureMode() ) {
      Table table = tableState().table;
      // A styled top-level table becomes a table part with an autoFilter over its final range and
      // the column names collected in end_entry. A charted table gets a tableStyleInfo element
      // without a name.
      if( !tableState().isNestedTable() && table.style!=null && !table.style.isEmpty() ) {
        final String sheetPart = excelDoc.getSheetRefPath(excelDoc.sheetRefs.get(curSheetIndex));
        String range = CellRange.range(tableState().range);
        Element table1 = TablePart.addTablePart(excelDoc, sheetPart, range);
        DomUtil.createElement(table1, "autoFilter", "ref", range);
        TablePart.addColumns(table1, tableState().tableColumns);

        // Use chart style attribute ?
        if( isInChart() )
          DomUtil.createElement(table1, "tableStyleInfo");
        else
          DomUtil.createElement(table1, "tableStyleInfo", "name", table.style);
      }
    }
    if( isInChart() ) {
      // Once the chart data is complete, the chart picture is inserted when the generator has one
      // available.
      stackedGen.splitLineMode = 0;
      if( stackedGen.chartGen.isChartAvailable() ) {
        // Generate image and paste it
        putChartObject();
      }
    }
  }

  @Override
  public void start_colspec(Colspec colspec) throws IOException {
    // TODO
  }

  @Override
  public void end_colspec(Colspec table) throws IOException {
    // TODO
  }

  @Override
  public void start_thead(Thead element) throws IOException {
    // TODO
  }

  @Override
  public void end_thead(Thead element) throws IOException {
    // TODO
  }

  @Override
  public void start_tbody(Tbody element) throws IOException {
    // TODO
  }

  @Override
  public void end_tbody(Tbody element) throws IOException {
    // TODO
  }

  @Override
  public void start_row(Row row) throws IOException {
    if( ! tableState().isNestedTable() && ! isInChartPictureMode() )
      resetCurRowHeight();
  }

  @Override
  public void end_row(Row row) throws IOException {
    if( ! isInChartPictureMode() ) {
      // A top-level row applies its height and skips merged cells still pending at its end. It
      // then extends the range right to the last written column and down to this line, returns to
      // startCol and moves down. A nested table row becomes a newline in the outer cell.
      if( ! tableState().isNestedTable() ) {
        applyCurRowHeight();
        if( curCol-startCol < tableState().rowSpans.length )
          // Some cells under regular cells
          skipPrevVerticalMerge();
        if( curCol-1 > tableState().range[2] )
          tableState().range[2] = curCol-1;
        tableState().range[3] = curLine;
        curCol = startCol;
        nextLine();
        previousEmptyRows = 0;
      } else {
        append('\n');
      }
    }
  }

  /** Skip the cells covered by vertical merges of previous rows
   * @throws IOException
   */
  void skipPrevVerticalMerge() throws IOException {
    // Advances curCol past cells covered by vertical merges from earlier rows, and stops at the
    // first free slot. Each pass decrements the stored entry's rowspan. For example, a rowspan 3,
    // colspan 2 entry shifts the next two rows by 2 columns, and its slot is cleared after the
    // second.
    for( int colIndex = curCol-startCol; colIndex<tableState().rowSpans.length && tableState().rowSpans[colIndex]!=null; ) {
      Entry prevEntry = tableState().rowSpans[colIndex];
      prevEntry.rowspan --;
      if( prevEntry.rowspan <= 1 )
        tableState().rowSpans[colIndex] = null;
      curCol += prevEntry.colspan;
      colIndex += prevEntry.colspan;
    }
  }

  @Override
  public void start_entry(Entry entry) throws IOException {
    if( ! tableState().isNestedTable() && ! isInChartPictureMode() ) {
      skipPrevVerticalMerge();
      paragraphState.pushState(null, entry);
    }
  }

  @Override
  public void end_entry(Entry entry) throws IOException {
    // In chart picture mode the cell text feeds only the chart, so it is discarded here.
    if( isInChartPictureMode() ) {
      textBuf = new StringBuilder(); // Discard cell content
    } else if( ! tableState().isNestedTable() ) {
      SheetCache.Row.Cell refCell = currentCell();
      // Header cells default to tableTitle and body cells to entry. Every cell of the merge area
      // gets the style.
      String style = styleOrDefault(entry.getStyle(), grandParentElement() instanceof Thead ? "tableTitle" : "entry");
      final SheetCache.Row.Cell[] mergeArea = refCell.mergeCells(entry.colspan, entry.rowspan).toArray(new SheetCache.Row.Cell[0]);
      for(SheetCache.Row.Cell markedCell : mergeArea) {
        applyStyle(markedCell, style);
      }
      String text = textBuf.toString();
      // Register columns names
      if( curLine == tableState().range[1] ) {
        if( text.isEmpty() )
          text = String.format("Col%d", tableState().tableColumns.size()+1);
        text = StringUtil.uniqueName(new HashSet(tableState().tableColumns), text);
        tableState().tableColumns.add(text);
      }
      // Commit cell
      commitText(refCell, text);

      // Entries spanning several rows are remembered so that later rows skip the cells they cover.
      if( entry.rowspan>1 && curCol-startCol < tableState().rowSpans.length )
        tableState().rowSpans[curCol-startCol] = entry;

      curCol += entry.colspan;
    } else {
      // Keep column separation on one line
      append('\t');
    }
  }
//endregion

  @Override
  public void start_beginpage(Beginpage element) throws IOException {
    // TODO
  }

  @Override
  public void end_beginpage(Beginpage element) throws IOException {
    // TODO
  }

  @Override
  public void start_caption(Caption element) throws IOException {
    // TODO
  }

  @Override
  public void end_caption(Caption element) throws IOException {
    // TODO
  }

  @Override
  public void start_itemizedlist(Itemizedlist itemizedlist) throws IOException {
    numberingStack.add(-1);
  }

  @Override
  public void end_itemizedlist(Itemizedlist element) throws IOException {
    ListUtil.pop(numberingStack);
  }

  @Override
  public void start_listitem(Listitem element) throws IOException {
    // An ordered list counter starts at 0, so its first item is numbered 1, while the itemized
    // marker -1 stays unchanged. Two spaces are added for each nesting level beyond the first, so
    // the second item of an ordered list inside an itemized list gives "  2) ".
    int current = ListUtil.pop(numberingStack);
    current = current<0 ? current : current+1;
    numberingStack.add(current);
    StringBuilder prefix = new StringBuilder();
    for(int i=numberingStack.size(); i>1; i--)
      prefix.append("  ");
    if( current==-1 )
      prefix.append("o ");
    else
      prefix.append(Integer.toString(current)).append(") ");
    listItemPrefix = prefix.toString();
  }

  @Override
  public void end_listitem(Listitem element) throws IOException {
    // Clears a prefix that no paragraph consumed.
    listItemPrefix = "";
  }

  @Override
  public void start_literallayout(Literallayout element) throws IOException {
    // Literallayout, mediaobject and para share the same paragraph handling, so each becomes a row
    // or a newline-separated part of a cell.
    startParagraphLikeStructure(element);
  }

  @Override
  public void end_literallayout(Literallayout element) throws IOException {
    endParagraphLikeStructure(element);
  }

  @Override
  public void start_mediaobject(Mediaobject element) throws IOException {
    startParagraphLikeStructure(element);
  }

  @Override
  public void end_mediaobject(Mediaobject element) throws IOException {
    endParagraphLikeStructure(element);
  }

  @Override
  public void start_orderedlist(Orderedlist element) throws IOException {
    numberingStack.add(0);
  }

  @Override
  public void end_orderedlist(Orderedlist element) throws IOException {
    ListUtil.pop(numberingStack);
  }

  @Override
  public void start_para(Para element) throws IOException {
    startParagraphLikeStructure(element);
  }

  @Override
  public void end_para(Para element) throws IOException {
    endParagraphLikeStructure(element);
  }

  @Override
  public void start_anchor(Anchor element) throws IOException {
    // TODO
  }

  @Override
  public void end_anchor(Anchor element) throws IOException {
    // TODO
  }

  @Override
  public void start_computeroutput(Computeroutput element) throws IOException {
    // TODO
  }

  @Override
  public void end_computeroutput(Computeroutput element) throws IOException {
    // TODO
  }

  @Override
  public void start_emphasis(Emphasis element) throws IOException {
    // TODO
  }

  @Override
  public void end_emphasis(Emphasis element) throws IOException {
    // TODO
  }

  @Override
  public void start_footnote(Footnote element) throws IOException {
    // TODO
  }

  @Override
  public void end_footnote(Footnote element) throws IOException {
    // TODO
  }

  @Override
  public void start_inlinemediaobject(Inlinemediaobject element) throws IOException {
    // TODO
  }

  @Override
  public void end_inlinemediaobject(Inlinemediaobject element) throws IOException {
    // TODO
  }

  @Override
  public void start_link(Link element) throws IOException {
    // TODO
  }

  @Override
  public void end_link(Link element) throws IOException {
    // TODO
  }

  @Override
  public void start_literal(Literal element) throws IOException {
    // TODO
  }

  @Override
  public void end_literal(Literal element) throws IOException {
    // TODO
  }

  @Override
  public void start_subscript(Subscript element) throws IOException {
    // TODO
  }

  @Override
  public void end_subscript(Subscript element) throws IOException {
    // TODO
  }

  @Override
  public void start_superscript(Superscript element) throws IOException {
    // TODO
  }

  @Override
  public void end_superscript(Superscript element) throws IOException {
    // TODO
  }

  @Override
  public void start_ulink(Ulink element) throws IOException {
    // TODO
  }

  @Override
  public void end_ulink(Ulink element) throws IOException {
    // TODO
  }

  @Override
  public void start_userinput(Userinput element) throws IOException {
    // TODO
  }

  @Override
  public void end_userinput(Userinput element) throws IOException {
    // TODO
  }

  @Override
  public void start_multicolumn(Multicolumn element) {
  }

  @Override
  public void end_multicolumn(Multicolumn multicolumn) {
  }

  //region // Image methods
  @Override
  public void putImageObject(ImageObject image) throws IOException {
    TargetExtent tgtExtent;
    ImageType imgFmt = image.type;

    // WMF is inserted at its own extent without fitting. BMP is converted to PNG and then shares
    // the raster path, which fits the picture to the maximum bounds. SVG is converted to EMF
    // within those bounds and measured again. Image types without a case insert nothing.
    switch(imgFmt) {
    case WMF: {
      tgtExtent = ImageUtil.getWmfDetails(image, null/*topCrop*/, null/*pageSize*/);
      insertPicture(imgFmt, image, tgtExtent);
      break;
    }
    case BMP: {
      image = ImageUtil.convertRaster(image, ImageType.PNG);
      imgFmt = image.type;
    }
    // no break
    case PNG:
    case JPG:
    case GIF: {
      tgtExtent = ImageUtil.getRasterImageDetails(image, null/*topCrop*/, null/*pageSize*/);
      tgtExtent = TargetExtent.fitExtent(tgtExtent, MAX_PICTURE_WIDTH, MAX_PICTURE_HEIGHT);
      insertPicture(imgFmt, image, tgtExtent);
      break;
    }
    case SVG: {
      final byte[] converted;
      final TargetExtent srcExtent;
      srcExtent = ImageUtil.getSvgDetails(image, null/*topCrop*/, null/*pageSize*/);
      converted = ImageUtil.convertVgToVg(
          image,
          null,
          MAX_PICTURE_WIDTH,
          MAX_PICTURE_HEIGHT,
          new TargetExtent[] {srcExtent},
          ImageType.EMF);
      ImageObject emf = new ImageObject(new MediaData.MediaBuf(converted), ImageType.EMF);
      tgtExtent = ImageUtil.getEmfDetails(emf, null/*topCrop*/, null/*pageSize*/);
      tgtExtent = TargetExtent.fitExtent(tgtExtent, MAX_PICTURE_WIDTH, MAX_PICTURE_HEIGHT);
      insertPicture(ImageType.EMF, emf, tgtExtent);
      break;
    }
    case EMF: {
      tgtExtent = ImageUtil.getEmfDetails(image, null/*topCrop*/, null/*pageSize*/);
      tgtExtent = TargetExtent.fitExtent(tgtExtent, MAX_PICTURE_WIDTH, MAX_PICTURE_HEIGHT);
      insertPicture(imgFmt, image, tgtExtent);
      break;
    }

    }
  }

  @Override
  public void putOleObject(OleObject oleObject) throws IOException {
    // An OLE object is shown through its image only.
    putImageObject(oleObject.image);
  }

  @Override
  public void putFileAttachment(FileAttachment fileAttachment) throws IOException {
    // An attachment without an image produces nothing.
    if( fileAttachment.image != null )
      putImageObject(fileAttachment.image);
  }
  //endregion

  private boolean isInChart() {
    return tableState().isChart();
  }

  private boolean isInChartPictureMode() {
    // PICTURE mode replaces the table with its chart image, so callbacks skip cell output while
    // this holds.
    return this.isInChart() && chartMode==ChartMode.PICTURE;
  }

  private void putChartObject() throws IOException {
    // Renders the chart as a PNG in memory and fits it to the maximum bounds. PICTURE anchors it
    // at the cursor and grows that row. TABLE_PICTURE anchors it at the table's top row, one
    // column gap to the right: for a table in columns 2 to 5 the 0-based anchor column is 6, which
    // is column 7.
    ByteArrayOutputStream pictBuf = new ByteArrayOutputStream();
    stackedGen.chartGen.writePicture(pictBuf, "png");
    ImageObject image = new ImageObject(new MediaData.MediaBuf(pictBuf.toByteArray()), ImageType.PNG);
    TargetExtent tgtExtend = ImageUtil.getRasterImageDetails(image, null, null);
    tgtExtend = TargetExtent.fitExtent(tgtExtend, MAX_PICTURE_WIDTH, MAX_PICTURE_HEIGHT);
    switch( chartMode ) {
    case PICTURE:
      insertPicture(image.type, image, tgtExtend);
      applyCurRowHeight();
      break;

    case TABLE_PICTURE:
      int tableCol = tableState().range[2];
      int topLine = tableState().range[1];
      insertPictureOverCell(image.type, image, tgtExtend, tableCol+1, topLine-1);
      break;
    }
  }
}
