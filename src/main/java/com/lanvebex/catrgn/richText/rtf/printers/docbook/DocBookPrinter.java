/*
 * Walks a parsed RTF tree as a visitor and streams DocBook elements to a SimpleDocBookInterface,
 * which receives start, end, append and putMediaData calls. visit(RtfDocument) must run first: it
 * stores the document, and later visits use it to look up colors, fonts and paragraph styles.
 * Paragraphs drive the nesting. Heading-styled paragraphs open nested Section and Title elements
 * through startHeadingLevel, and numbered paragraphs open lists through startBodyLevel; bodyLevel,
 * headingLevel and the bodyTypes stack count what is still open. end takes no element, so each
 * method balances its own start and end calls, and sections, tables and plain paragraphs close any
 * open lists. Many visits for metadata, tables of styles and other non-content nodes only log and
 * emit nothing.
 */
package com.lanvebex.catrgn.richText.rtf.printers.docbook;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.OleObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.SourceExtent;
import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.model.docbook.BorderStyle;
import com.lanvebex.catrgn.report.adapter.model.docbook.Colspec;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.Emphasis;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Enums;
import com.lanvebex.catrgn.report.adapter.model.docbook.Itemizedlist;
import com.lanvebex.catrgn.report.adapter.model.docbook.Listitem;
import com.lanvebex.catrgn.report.adapter.model.docbook.Orderedlist;
import com.lanvebex.catrgn.report.adapter.model.docbook.Para;
import com.lanvebex.catrgn.report.adapter.model.docbook.Row;
import com.lanvebex.catrgn.report.adapter.model.docbook.Section;
import com.lanvebex.catrgn.report.adapter.model.docbook.Subscript;
import com.lanvebex.catrgn.report.adapter.model.docbook.Superscript;
import com.lanvebex.catrgn.report.adapter.model.docbook.Table;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tbody;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tgroup;
import com.lanvebex.catrgn.report.adapter.model.docbook.Thead;
import com.lanvebex.catrgn.report.adapter.model.docbook.Title;
import com.lanvebex.catrgn.report.adapter.model.docbook.Ulink;
import com.lanvebex.catrgn.richText.rtf.RtfException;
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
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.RtfParagraph;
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
import com.lanvebex.catrgn.richText.rtf.parser.handlers.HyperLinkParser;
import com.lanvebex.catrgn.richText.rtf.printers.RtfPrinter;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Converts RTF data into DocBook.
 */
public class DocBookPrinter extends RtfPrinter {
    /** Logger */
    public static final Logger LOGGER = Logger.getLogger(DocBookPrinter.class.getName());

    /** Conversion ratio from twips to points */
    private static final int TWIPS_PER_POINT = 20;
    /** Container of the current list types */
    private Deque<Integer> bodyTypes = new ArrayDeque<>();
    /** Boolean indicating whether we are in the properties or in the content of a CharacterText */
    private boolean fonrFormattingPropertiesClosed;
    /** Indentation level of the current list */
    private int bodyLevel = 0;
    /** Processed RTF document */
    private RtfDocument document;
    /** Indentation level of the current section */
    private int headingLevel = 0;
    /** DocBook output */
    private SimpleDocBookInterface printer;
    /** Temporary variable to exchange data */
    private Object temporary;

    /**
     * Constructor
     * 
     * @param printer
     *            Printer
     */
    public DocBookPrinter(SimpleDocBookInterface printer) {
        // The formatting flag starts false and is set true only by visit(RtfCharacterText) for the
        // opening pass over its properties. bodyLevel, headingLevel and bodyTypes start empty. The
        // document stays unset until visit(RtfDocument) runs, so color, font and style lookups
        // depend on that visit coming first.
        this.fonrFormattingPropertiesClosed = false;
        this.printer = printer;
    }

    /**
     * Ends a list level.
     *
     * @param nbList
     *            number of list to be ended
     * @throws IOException
     *             unsuccessful prints
     */
    public void endBodyLevel(int nbList) throws IOException {
        // Values 10 and 11 are list kinds passed by startBodyLevel's upper branch, not counts, so
        // they close exactly one list; any other value is a count of levels, and zero or a
        // negative count closes nothing.
        if (nbList != 10 && nbList != 11) {
            // Each pass closes the innermost list element and drops its type from bodyTypes. There
            // must be at least as many entries on bodyTypes as passes, because ArrayDeque.pop
            // throws NoSuchElementException when the stack is empty.
            for (int i = 0; i < nbList; i++) {
                printer.end();
                bodyLevel--;
                bodyTypes.pop();
                // startBodyLevel opens a Listitem in the enclosing list before nesting a new list
                // whenever that enclosing list's type is not 255. The same test runs here after
                // the pop, so that wrapper Listitem is closed together with the nested list. For
                // example, stack [0, 0] pops to [0], whose top is 0, so a second end runs.
                if (bodyTypes.peek() != null && bodyTypes.peek().intValue() != 255) {
                    printer.end();
                }
                LOGGER.log(Level.FINEST, "Body level " + i + " ended");
            }
        } else if(nbList == 10 || nbList == 11) {
            // The single-list case uses the same Listitem test as the counted loop above, so an
            // enclosing wrapper item is closed here too.
            printer.end();
            bodyLevel--;
            bodyTypes.pop();
            if ( bodyTypes.peek() != null && bodyTypes.peek().intValue() != 255) {
                printer.end();
            }
            LOGGER.log(Level.FINEST, "List ended");
        }
    }
    
    /**
     * Ends a section level.
     *
     * @param nbSection
     *            number of section to be ended
     * @throws IOException
     *             unsuccessful prints
     */
    public void endHeadingLevel(int nbSection) throws IOException {
        // Closes one element per requested level and lowers headingLevel by one each time.
        // startHeadingLevel and visit(RtfTableCell) may pass a zero or negative difference, and in
        // that case nothing is closed.
        for (int i = 0; i < nbSection; i++) {
            this.printer.end();
            LOGGER.log(Level.FINEST, "Heading level " + this.headingLevel + " ended");
            this.headingLevel--;
        }
    }

    /**
     * Gets the DocBook alignment corresponding to the specified RTF alignment code.
     *
     * @param alignmentCode
     *            alignment code
     * @return alignment
     */
    public Enums.Alignment getAlignment(int alignmentCode) {
        // Codes 1 and 2 both give justify, and any code outside 0 to 4 falls back to left with a
        // warning. visit(RtfTableCell) uses its own switch in which code 1 leaves the entry's
        // alignment unset.
        switch (alignmentCode) {
            case 0:
                return Enums.Alignment.center;
            case 1:
            case 2:
                return Enums.Alignment.justify;
            case 3:
                return Enums.Alignment.left;
            case 4:
                return Enums.Alignment.right;
            default: {
                LOGGER.log(Level.WARNING, "Failed to get the Docbook alignment. Default left alignment used instead.");
                return Enums.Alignment.left;
            }
        }
    }

    /**
     * Gets a DocBookInterface constant for the RTF picture type.
     *
     * @param picture
     *            picture
     * @return constant
     */
    public ImageType getPictureType(RtfPicture picture) {
        ImageType pictureType;
        // The comparisons call equals on the constant, so a null type does not throw and, like any
        // unlisted type, ends up as BMP.
        if ("emfblip".equals(picture.getType())) {
            pictureType = ImageType.EMF;
        } else if ("wmetafile".equals(picture.getType())) {
            pictureType = ImageType.WMF;
        } else if ("pngblip".equals(picture.getType())) {
            pictureType = ImageType.PNG;
        } else {
            pictureType = ImageType.BMP;
        }
        return pictureType;
    }

    /**
     * Prints a PC data.
     *
     * @param pcData
     *            PC data
     * @throws IOException
     *             unsuccessful prints
     */
    public void print(RtfPcData pcData) throws IOException {
        LOGGER.log(Level.FINE, "Text detected: '" + pcData.getData() + "'.");
        try {
            // A write failure is logged and not rethrown, so the traversal goes on with the next
            // node and this text is missing from the output.
            printer.append(pcData.getData());
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to print PCDATA", e);
        }
    }

    /**
     * Prints an S data.
     *
     * @param sData
     *            S data
     * @throws IOException
     *             unsuccessful prints
     */
    public void print(RtfSData sData) throws IOException {
        LOGGER.log(Level.FINE, "Text detected: '" + sData.getData() + "'.");
        try {
            // Handles S data the same way as the PC data overload: the text is appended as is, and
            // a failed write is logged and skipped.
            printer.append(sData.getData());
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Failed to print SDATA", e);
        }
    }

    /**
     * Starts a list level.
     *
     * @param nbList
     *            number of list to be started
     * @param listType
     *            numbering type of the list
     * @throws IOException
     *             unsuccessful prints
     */
    public void startBodyLevel(int nbList, int listType) throws IOException {
        // Levels above 9 do not describe nesting depth. They select a flat list kind, so any open
        // lists at a different level are closed first and one new list is opened.
        if (nbList > 9) {
            // When nbList already equals bodyLevel, the lists stay open. A 10 or 11 then adds
            // another list on top without closing the one already open.
            if (nbList != bodyLevel) {
                endBodyLevel(bodyLevel);
            }
            // Only 10 and 11 open anything here. A larger value closes the existing lists and
            // leaves the list state empty.
            if (nbList == 10) {
                printer.start(new Orderedlist());
                bodyLevel++;
                bodyTypes.push(listType);
                LOGGER.log(Level.FINEST, "Ordered list started");
            } else if (nbList == 11) {
                printer.start(new Itemizedlist());
                bodyLevel++;
                bodyTypes.push(listType);
                LOGGER.log(Level.FINEST, "Itemized list started");
            }
        } else {
            // Closes the levels deeper than the requested depth. For example, with bodyLevel 3 and
            // nbList 1 two lists are closed. When the request is deeper than the current level the
            // difference is negative and nothing is closed.
            endBodyLevel(bodyLevel - nbList);
            // At the same depth, a switch between the bullet types 11 or 23 and any other type
            // closes one level so the loop below reopens it with the new kind. For example, with
            // bodyLevel 2, top type 23 and listType 0, one list is closed, bodyLevel becomes 1,
            // missing is 1, and one Orderedlist is opened.
            if (nbList - bodyLevel == 0
                    && ((bodyTypes.peek().intValue() == 11 || bodyTypes.peek().intValue() == 23)
                            && (listType != 11 && listType != 23)
                            || (listType == 11 || listType == 23) && bodyTypes.peek().intValue() != 11
                                    && bodyTypes.peek().intValue() != 23)) {
                endBodyLevel(1);
            }
            // Opens one list per missing level. For example, with bodyLevel 1 and nbList 3, two
            // lists are opened. The gap is computed once before the loop, so each bodyLevel++ does
            // not shrink the number of passes.
            for (int i = 0, missing = nbList - bodyLevel; i < missing; i++) {
                if (listType == 23) {
                    // A nested list needs a Listitem inside its parent list. The paragraph's own
                    // Listitem is already closed by this point, so a separate wrapper item is
                    // opened; endBodyLevel closes it with the same 255 test.
                    if (bodyTypes.peek() != null && bodyTypes.peek().intValue() != 255) {
                        printer.start(new Listitem());
                    }
                    printer.start(new Itemizedlist());
                    bodyLevel++;
                    bodyTypes.push(listType);
                    LOGGER.log(Level.FINEST, "Itemized list started");
                } else if (listType != 255) {
                    if (bodyTypes.peek() != null && bodyTypes.peek().intValue() != 255) {
                        printer.start(new Listitem());
                    }
                    printer.start(new Orderedlist());
                    bodyLevel++;
                    bodyTypes.push(listType);
                    LOGGER.log(Level.FINEST, "Ordered list started");
                } else {
                    // Type 255 closes every open list instead of opening one. bodyLevel then drops
                    // to 0, so any remaining passes still run with the smaller stack.
                    endBodyLevel(bodyLevel);
                }
            }
        }
    }

    /**
     * Starts a section level.
     *
     * @param nbSection
     *            number of sections to be started
     * @throws IOException
     *             unsuccessful prints
     */
    public void startHeadingLevel(int nbSection) throws IOException {
        // A heading never sits inside a list, so every open list is closed before sections are
        // adjusted.
        endBodyLevel(bodyLevel);
        // headingLevel counts the Section elements currently open, and only sections deeper than
        // the requested level are closed. For example, at headingLevel 3 a heading with nbSection
        // 0 closes all three.
        endHeadingLevel(this.headingLevel - nbSection);
        // Opens filler sections when the heading skips levels. For example, from headingLevel 1
        // with nbSection 2 one filler Section is opened, and then the heading's own Section
        // follows.
        for (int i = 0; i < (nbSection - this.headingLevel); i++) {
            this.printer.start(new Section());
        }
        this.printer.start(new Section());
        this.printer.start(new Title());
        // Restores the invariant that headingLevel equals the number of open sections: in the
        // example above 1 + 2 gives 3. The Title is left open; visit(RtfTextParagraph) closes it
        // after printing the heading text.
        this.headingLevel = nbSection + 1;
        LOGGER.log(Level.FINEST, "Title started");
    }

    /**
     * Annotations, like the other node kinds handled only with log calls, produce no DocBook
     * output and their children are not visited.
     */
    @Override
    public void visit(RtfAnnotation annotation) throws IOException {
        LOGGER.log(Level.FINEST, "Annotation started.");
        LOGGER.log(Level.FINEST, "Annotation ended.");
    }

    @Override
    public void visit(RtfAuthor author) throws IOException {
        LOGGER.log(Level.FINEST, "Author started.");
        LOGGER.log(Level.FINEST, "Author ended.");
    }

    @Override
    public void visit(RtfBackupTime backupTime) throws IOException {
        LOGGER.log(Level.FINEST, "Backup time started.");
        LOGGER.log(Level.FINEST, "Backup time ended.");
    }

    @Override
    public void visit(RtfBookmark bookmark) throws IOException {
        LOGGER.log(Level.FINEST, "Bookmark started.");
        LOGGER.log(Level.FINEST, "Bookmark ended.");
    }

    @Override
    public void visit(RtfBorderProperties borderProperties) throws IOException {
        // The color is looked up in the stored document's color table. When findColor returns
        // null, the border keeps its width and carries a null color.
        RtfColor color = document.findColor(borderProperties.getColorIndex());
        BorderStyle borderStyle;
        if (color != null) {
            borderStyle = new BorderStyle(borderProperties.getWidth(), "#" + color.toHexadecimalString());
        } else {
            borderStyle = new BorderStyle(borderProperties.getWidth(), null);
        }
        // No element is printed here. The style is left in temporary for visit(RtfTableCell),
        // which reads it right after each border visit and before the next one overwrites it.
        temporary = borderStyle;
    }
    
    @Override
    public void visit(RtfCategory category) throws IOException {
        LOGGER.log(Level.FINEST, "Category started.");
        LOGGER.log(Level.FINEST, "Category ended.");
    }

    @Override
    public void visit(RtfCharacterTextProperties characterTextProperties) throws IOException {
        LOGGER.log(Level.FINEST, "Character text properties started.");
        // Only the font formatting contributes output, and whether that visit opens or closes
        // elements depends on fonrFormattingPropertiesClosed.
        characterTextProperties.getFontFormatting().accept(this);
        LOGGER.log(Level.FINEST, "Character text properties ended.");
    }

    @Override
    public void visit(RtfCharacterStyle charStyle) throws IOException {
        LOGGER.log(Level.FINEST, "Character style started.");
        LOGGER.log(Level.FINEST, "Character style ended.");
    }

    @Override
    public void visit(RtfCharacterText charText) throws IOException {
        LOGGER.log(Level.FINEST, "Character text started.");
        // With the flag true, the first properties pass opens one formatting element per detected
        // property, before the text children are printed.
        fonrFormattingPropertiesClosed = true;

        charText.getCharacterTextProperties().accept(this);
        for (RtfStructure structure : charText) {
            structure.accept(this);
        }
        // The second pass over the same properties rebuilds the same set of elements and, with the
        // flag false, closes that many. This keeps the formatting elements balanced around the
        // text.
        fonrFormattingPropertiesClosed = false;
        charText.getCharacterTextProperties().accept(this);
        LOGGER.log(Level.FINEST, "Character text ended.");
    }

    @Override
    public void visit(RtfColor color) throws IOException {
        LOGGER.log(Level.FINEST, "Color started.");
        LOGGER.log(Level.FINEST, "Color ended.");
    }

    @Override
    public void visit(RtfColorTable colorTable) throws IOException {
        LOGGER.log(Level.FINEST, "Color table started.");
        LOGGER.log(Level.FINEST, "Color table ended.");
    }

    @Override
    public void visit(RtfComments comments) throws IOException {
        LOGGER.log(Level.FINEST, "Comments started.");
        LOGGER.log(Level.FINEST, "Comments ended.");
    }

    @Override
    public void visit(RtfCompany company) throws IOException {
        LOGGER.log(Level.FINEST, "Company started.");
        LOGGER.log(Level.FINEST, "Company ended.");
    }

    @Override
    public void visit(RtfCreationTime creationTime) throws IOException {
        LOGGER.log(Level.FINEST, "Creation time started.");
        LOGGER.log(Level.FINEST, "Creation time ended.");
    }

    @Override
    public void visit(RtfDataField dataField) throws IOException {
        LOGGER.log(Level.FINEST, "Data field started.");
        LOGGER.log(Level.FINEST, "Data field ended.");
    }

    @Override
    public void visit(RtfDocument document) throws IOException {
        LOGGER.log(Level.FINEST, "Document started.");
        // Stored before the children are visited so that every later color, font and style lookup
        // in this traversal finds the document.
        this.document = document;
        for (RtfStructure structure : document) {
            structure.accept(this);
        }
        LOGGER.log(Level.FINEST, "Document ended.");
    }

    @Override
    public void visit(RtfDocumentComments documentComments) throws IOException {
        LOGGER.log(Level.FINEST, "Document comments started.");
        LOGGER.log(Level.FINEST, "Document comments ended.");
    }

    @Override
    public void visit(RtfDocumentProperties properties) throws IOException {
        LOGGER.log(Level.FINEST, "Document body properties started.");
        LOGGER.log(Level.FINEST, "Document body properties ended.");
    }

    @Override
    public void visit(RtfDrawingObject drawingObject) throws IOException {
        LOGGER.log(Level.FINEST, "Drawing object started.");
        LOGGER.log(Level.FINEST, "Drawing object ended.");
    }

    @Override
    public void visit(RtfField field) throws IOException {
        LOGGER.log(Level.FINEST, "Field started.");
        // Only hyperlink fields produce output. Any other field, together with its result content,
        // is skipped entirely.
        if (field.isHyperlink()) {
            // Each paragraph in the result gets its own link: the instance is visited again before
            // each run, which opens a new Ulink. For example, results [paragraph, text, paragraph]
            // give two links, the first holding the paragraph and the text, the second holding the
            // last paragraph. An empty result gives no link.
            int i = 0;
            while (i < field.getResult().size()) {
                field.getInstance().accept(this);
                field.getResult().get(i++).accept(this);
                // Non-paragraph results following a paragraph belong to the same link
                while (i < field.getResult().size() && !(field.getResult().get(i) instanceof RtfParagraph)) {
                    field.getResult().get(i++).accept(this);
                }
                // Closes the Ulink opened by visit(RtfFieldInstance) at the start of this run.
                printer.end();
            }
        }
        LOGGER.log(Level.FINEST, "Field ended.");
    }

    @Override
    public void visit(RtfFieldInstance fieldInstance) throws IOException {
        LOGGER.log(Level.FINEST, "Field instance started.");
        // The target is the field type's data followed by the full text of the second child. The
        // instance must have at least two children, and the child at index 1 must be a text
        // paragraph for the cast to succeed.
        String targetPath = fieldInstance.getType().getData()
                + ((RtfTextParagraph) fieldInstance.get(1)).buildWholeText();
        // The parent must be an RtfField for this cast. Only hyperlink fields have their target
        // passed through HyperLinkParser.
        if (((RtfField) fieldInstance.getParent()).isHyperlink()) {
            try {
                // If parsing throws IllegalArgumentException, the error is logged and the unparsed
                // concatenation is used as the link target.
                targetPath = HyperLinkParser.parse(targetPath);
            } catch (IllegalArgumentException e) {
                LOGGER.log(Level.SEVERE, "Failed to parse hyperlink", e);
            }
        }
        // The Ulink is left open on purpose. visit(RtfField) prints the linked content and then
        // calls end to close it.
        printer.start(new Ulink(targetPath));
        LOGGER.log(Level.FINEST, "Field instance ended.");
    }

    @Override
    public void visit(RtfFieldResult fieldResult) throws IOException {
        LOGGER.log(Level.FINEST, "Field result started.");
        for (RtfStructure s : fieldResult) {
            s.accept(this);
        }
        LOGGER.log(Level.FINEST, "Field result ended.");
    }

    @Override
    public void visit(RtfFieldType fieldType) throws IOException {
        LOGGER.log(Level.FINEST, "Field type started.");
        LOGGER.log(Level.FINEST, "Field type ended.");
    }

    @Override
    public void visit(RtfFile file) throws IOException {
        LOGGER.log(Level.FINEST, "File started.");
        LOGGER.log(Level.FINEST, "File ended.");
    }

    @Override
    public void visit(RtfFileTable fileTable) throws IOException {
        LOGGER.log(Level.FINEST, "File table started.");
        LOGGER.log(Level.FINEST, "File table ended.");
    }

    @Override
    public void visit(RtfFont font) throws IOException {
        LOGGER.log(Level.FINEST, "Font started.");
        LOGGER.log(Level.FINEST, "Font ended.");
    }

    @Override
    public void visit(RtfFontFormattingProperties fontFormattingPropertiesCollection) throws IOException {
        LOGGER.log(Level.FINEST, "Font formatting properties started.");
        // The background color is looked up only for an index above 0, while the foreground color
        // is looked up for any index, including 0. Either lookup may return null, and a null color
        // adds no element.
        RtfColor backgroundColor = fontFormattingPropertiesCollection.getBackgroundColorIndex() > 0 ? document.findColor(fontFormattingPropertiesCollection.getBackgroundColorIndex()) : null;
        RtfColor foregroundColor = document.findColor(fontFormattingPropertiesCollection.getForegroundColorIndex());
        // The font is looked up for every run, but it adds an element only when it is a symbol
        // font. The element carries that font's family name.
        RtfFont rtfFont = document.findFont(fontFormattingPropertiesCollection.getFontIndex());

        // The LinkedHashSet keeps insertion order, so elements open in the order tested below:
        // strong, italic, deleted, subscript, superscript, underline, highlight, foreground color,
        // font family. The closing pass uses only the size of the set.
        Set<Element> set = new LinkedHashSet<>();
        if (fontFormattingPropertiesCollection.isBold()) {
            LOGGER.log(Level.FINE, "Bold property detected.");
            set.add(new Emphasis(Enums.Role.strong));
        }
        if (fontFormattingPropertiesCollection.isItalic()) {
            LOGGER.log(Level.FINE, "Italic property detected.");
            set.add(new Emphasis(Enums.Role.italic));
        }
        if (fontFormattingPropertiesCollection.isStriked()) {
            LOGGER.log(Level.FINE, "Striked property detected.");
            set.add(new Emphasis(Enums.Role.deleted));
        }
        if (fontFormattingPropertiesCollection.isSubscript()) {
            LOGGER.log(Level.FINE, "Subscript property detected.");
            set.add(new Subscript());
        }
        if (fontFormattingPropertiesCollection.isSuperscript()) {
            LOGGER.log(Level.FINE, "Superscript property detected.");
            set.add(new Superscript());
        }
        if (fontFormattingPropertiesCollection.isUnderlined()) {
            LOGGER.log(Level.FINE, "Underline property detected.");
            set.add(new Emphasis(Enums.Role.underline));
        }

        if (backgroundColor != null) {
            String hexaColor = backgroundColor.toHexadecimalString();
            LOGGER.log(Level.FINE, "BackgroundColor color property detected: #" + hexaColor + ".");
            set.add(Emphasis.highlight( "#"+hexaColor));
        }

        if (foregroundColor != null) {
            String hexaColor = foregroundColor.toHexadecimalString();
            LOGGER.log(Level.FINE, "Foreground color property detected: #" + hexaColor + ".");
            set.add(new Emphasis( "#"+hexaColor));
        }

        if (rtfFont != null && rtfFont.isSymbolFont()) {
            Emphasis emph = new Emphasis();
            emph.fontFamily = rtfFont.getFontName();
            LOGGER.log(Level.FINE, "Font family property detected: '" + rtfFont.getFontName() + "' (" + rtfFont.getCharsetName() + ").");
            set.add(emph);
        }

        // The same method serves both passes of visit(RtfCharacterText). On the opening pass every
        // element is started; on the closing pass only the number of elements matters.
        if (fonrFormattingPropertiesClosed) {//start
            for (Element element : set) {
                printer.start(element);
            }
        }else{//end
            // One end per element keeps the output balanced only because both passes read the same
            // properties and document, and so build sets of equal size.
            for (int i = 0; i < set.size(); i++) {
                printer.end();
            }
        }

        LOGGER.log(Level.FINEST, "Font formatting properties ended.");
    }

    @Override
    public void visit(RtfFontTable fontTable) throws IOException {
        LOGGER.log(Level.FINEST, "Font table started.");
        LOGGER.log(Level.FINEST, "Font table ended.");
    }

    @Override
    public void visit(RtfFootnote footnote) throws IOException {
        LOGGER.log(Level.FINEST, "Footnote started.");
        LOGGER.log(Level.FINEST, "Footnote ended.");
    }

    @Override
    public void visit(RtfGenerator generator) throws IOException {
        LOGGER.log(Level.FINEST, "Generator started.");
        LOGGER.log(Level.FINEST, "Generator ended.");
    }

    @Override
    public void visit(RtfHeaderFooter headerFooter) throws IOException {
        LOGGER.log(Level.FINEST, "Header or footer started.");
        LOGGER.log(Level.FINEST, "Header or footer ended.");
    }

    @Override
    public void visit(RtfHeadersFooters headersFooters) throws IOException {
        LOGGER.log(Level.FINEST, "Headers and footers started.");
        LOGGER.log(Level.FINEST, "Headers and footers ended.");
    }

    @Override
    public void visit(RtfHyperlinkBase hyperlinkBase) throws IOException {
        LOGGER.log(Level.FINEST, "Hyper link base started.");
        LOGGER.log(Level.FINEST, "Hyper link base ended.");
    }

    @Override
    public void visit(RtfHyphenationProperties hyphenationProperties) throws IOException {
        LOGGER.log(Level.FINEST, "Hyphenation properties started.");
        LOGGER.log(Level.FINEST, "Hyphenation properties ended.");
    }

    @Override
    public void visit(RtfIndexEntry indexEntry) throws IOException {
        LOGGER.log(Level.FINEST, "Index entry started.");
        LOGGER.log(Level.FINEST, "Index entry ended.");
    }

    @Override
    public void visit(RtfInformation information) throws IOException {
        LOGGER.log(Level.FINEST, "Information started.");
        LOGGER.log(Level.FINEST, "Information ended.");
    }

    @Override
    public void visit(RtfKeywords keywords) throws IOException {
        LOGGER.log(Level.FINEST, "Keywords started.");
        LOGGER.log(Level.FINEST, "Keywords ended.");
    }

    @Override
    public void visit(RtfList list) throws IOException {
        LOGGER.log(Level.FINEST, "List started.");
        LOGGER.log(Level.FINEST, "List ended.");
    }

    @Override
    public void visit(RtfListLevel listLevel) throws IOException {
        LOGGER.log(Level.FINEST, "List level started.");
        LOGGER.log(Level.FINEST, "List level ended.");
    }

    @Override
    public void visit(RtfListLevelNumbers listLevelNumbers) throws IOException {
        LOGGER.log(Level.FINEST, "List level numbers started.");
        LOGGER.log(Level.FINEST, "List level numbers ended.");
    }

    @Override
    public void visit(RtfListLevelText listLevelText) throws IOException {
        LOGGER.log(Level.FINEST, "List level text started.");
        LOGGER.log(Level.FINEST, "List level text ended.");
    }

    @Override
    public void visit(RtfListOverride listOverride) throws IOException {
        LOGGER.log(Level.FINEST, "List override started.");
        LOGGER.log(Level.FINEST, "List override ended.");
    }

    @Override
    public void visit(RtfListOverrideLevel listOverrideLevel) throws IOException {
        LOGGER.log(Level.FINEST, "List override level started.");
        LOGGER.log(Level.FINEST, "List override level ended.");
    }

    @Override
    public void visit(RtfListOverrideTable listOverrideTable) throws IOException {
        LOGGER.log(Level.FINEST, "List override table started.");
        LOGGER.log(Level.FINEST, "List override table ended.");
    }

    @Override
    public void visit(RtfListTable listTable) throws IOException {
        LOGGER.log(Level.FINEST, "List table started.");
        LOGGER.log(Level.FINEST, "List table ended.");
    }

    @Override
    public void visit(RtfManager manager) throws IOException {
        LOGGER.log(Level.FINEST, "Manager started.");
        LOGGER.log(Level.FINEST, "Manager ended.");
    }

    @Override
    public void visit(RtfMath mathObject) throws IOException {
        for (RtfStructure structure : mathObject) {
            // Check if this Math structure does not contain Object to avoid displaying useless images.
            if(!(structure instanceof RtfPicture && mathObject.containsObject())){
                structure.accept(this);
            }
        }
    }

    @Override
    public void visit(RtfMathProperties mathProperties) throws IOException {
        LOGGER.log(Level.FINEST, "Math properties started.");
        LOGGER.log(Level.FINEST, "Math properties ended.");
    }

    @Override
    public void visit(RtfName name) throws IOException {
        LOGGER.log(Level.FINEST, "Name started.");
        LOGGER.log(Level.FINEST, "Name ended.");
    }

    /**
     * The body is empty. visit(RtfTextParagraph) reads the numbering level and type directly from
     * the paragraph properties instead of visiting them.
     */
    @Override
    public void visit(RtfNumberingProperties numberingProperties) throws IOException {
    }

    @Override
    public void visit(RtfObject object) throws IOException {
        LOGGER.log(Level.FINEST, "Object started.");
        // The current algorithm works on pictures of type OleEmbdded & contained as the only
        // element in a RtfObject result
        if (object.getData() != null && object.getResult() != null && object.getType() != null
                && "oleEmbedded".equals(object.getType()) && object.getResult().size() == 1
                && object.getResult().getLast() instanceof RtfTextParagraph
                && ((RtfNode) object.getResult().getLast()).size() == 1
                && ((RtfNode) object.getResult().getLast()).getLast() instanceof RtfCharacterText
                && ((RtfNode) ((RtfNode) object.getResult().getLast()).getLast()).size() == 1
                && ((RtfNode) ((RtfNode) object.getResult().getLast()).getLast()).getLast() instanceof RtfPicture) {
            // The casts follow the chain checked above: the object's single result paragraph holds
            // a single character text, whose single child is the preview picture. Objects of any
            // other shape emit nothing, and their result is not visited.
            RtfPicture picture = (RtfPicture) ((RtfNode) ((RtfNode) object.getResult().getLast()).getLast()).getLast();

            SourceExtent srcExtent = null;
            TargetExtent dstExtent = null;

            // Check that picture dimensions are coherent
            if (picture.getInitialWidth() > 0 && picture.getInitialHeight() > 0) {
                // A dimension pair is passed only when both values are positive; otherwise that
                // extent stays null instead of carrying a zero or negative size.
                srcExtent = new SourceExtent(picture.getInitialWidth(), picture.getInitialHeight());
            }
            if (picture.getCurrentWidth() > 0 && picture.getCurrentHeight() > 0) {
                dstExtent = new TargetExtent(picture.getCurrentWidth(), picture.getCurrentHeight());
            }

            // The media item combines the object's class data, the raw embedded object data and
            // the preview picture as an image of the type chosen by getPictureType. No separate
            // image is printed for the picture.
            printer.putMediaData(new OleObject(object.getClazz().getData(), new RtfEmbeddedMediaStream(object.getData().getData()), // Raw PCDATA text
                    new ImageObject(new RtfEmbeddedMediaStream(picture.getData()), getPictureType(picture), srcExtent, dstExtent)));
        }
        LOGGER.log(Level.FINEST, "Object ended.");
    }

    @Override
    public void visit(RtfObjectClass objectClass) throws IOException {
        LOGGER.log(Level.FINEST, "Object class started.");
        LOGGER.log(Level.FINEST, "Object class ended.");
    }

    @Override
    public void visit(RtfObjectData objectData) throws IOException {
        LOGGER.log(Level.FINEST, "Object data started.");
        LOGGER.log(Level.FINEST, "Object data ended.");
    }

    @Override
    public void visit(RtfObjectResult objectResult) throws IOException {
        LOGGER.log(Level.FINEST, "Object result started.");
        LOGGER.log(Level.FINEST, "Object result ended.");
    }

    @Override
    public void visit(RtfOperator operator) throws IOException {
        LOGGER.log(Level.FINEST, "Operator started.");
        LOGGER.log(Level.FINEST, "Operator ended.");
    }

    @Override
    public void visit(RtfPicture picture) throws IOException {
        LOGGER.log(Level.FINEST, "Picture started.");
        LOGGER.log(Level.FINE, picture.getType() + "' picture detected.");
        // Unlike the embedded object case, both extents are always built here, even from zero or
        // negative dimensions.
        printer.putMediaData(new ImageObject(new RtfEmbeddedMediaStream(picture.getData()), getPictureType(picture),
                new SourceExtent(picture.getInitialWidth(), picture.getInitialHeight()),
                new TargetExtent(picture.getCurrentWidth(), picture.getCurrentHeight())));
        LOGGER.log(Level.FINEST, "Picture ended.");
    }

    @Override
    public void visit(RtfPrintTime printTime) throws IOException {
        LOGGER.log(Level.FINEST, "Print time started.");
        LOGGER.log(Level.FINEST, "Print time ended.");
    }

    @Override
    public void visit(RtfRevisionSaveIDTable revisionSaveIDTable) throws IOException {
        LOGGER.log(Level.FINEST, "Revision save ID table started.");
        LOGGER.log(Level.FINEST, "Revision save ID table ended.");
    }

    @Override
    public void visit(RtfRevisionTable revisionTable) throws IOException {
        LOGGER.log(Level.FINEST, "Revision table started.");
        LOGGER.log(Level.FINEST, "Revision table ended.");
    }

    @Override
    public void visit(RtfRevisionTime revisionTime) throws IOException {
        LOGGER.log(Level.FINEST, "Revision time started.");
        LOGGER.log(Level.FINEST, "Revision time ended.");
    }

    @Override
    public void visit(RtfSection section) throws IOException {
        LOGGER.log(Level.FINEST, "Section started.");
        for (RtfStructure structure : section) {
            structure.accept(this);
        }
        // Closes every list and section opened inside this RTF section, so none of them stays open
        // into the next section.
        this.endBodyLevel(this.bodyLevel);
        this.endHeadingLevel(this.headingLevel);
        LOGGER.log(Level.FINEST, "Section ended.");
    }

    @Override
    public void visit(RtfSectionProperties sectionProperties) {
        LOGGER.log(Level.FINEST, "Section properties started.");
        LOGGER.log(Level.FINEST, "Section properties ended.");
    }

    @Override
    public void visit(RtfStyleProperties styleProperties) {
        LOGGER.log(Level.FINEST, "Style properties started.");
        LOGGER.log(Level.FINEST, "Style properties ended.");
    }

    @Override
    public void visit(RtfStyleRestrictions styleRestrictions) {
        LOGGER.log(Level.FINEST, "Color started.");
        LOGGER.log(Level.FINEST, "Color ended.");
    }

    @Override
    public void visit(RtfSectionStyle sectionStyle) {
        LOGGER.log(Level.FINEST, "Section style started.");
        LOGGER.log(Level.FINEST, "Section style ended.");
    }

    @Override
    public void visit(RtfStyleSheet styleSheet) {
        LOGGER.log(Level.FINEST, "Style sheet started.");
        LOGGER.log(Level.FINEST, "Style sheet ended.");
    }

    @Override
    public void visit(RtfSubject subject) throws IOException {
        LOGGER.log(Level.FINEST, "Subject started.");
        LOGGER.log(Level.FINEST, "Subject ended.");
    }

    @Override
    public void visit(RtfTable table) throws IOException {
        LOGGER.log(Level.FINEST, "Table started.");
        LOGGER.log(Level.FINE, "Table detected: " + table.getColumnsCount() + " columns and " + table.size() + " rows.");

        // Column widths can be derived only when there is one boundary per column; otherwise each
        // column gets a default Colspec.
        boolean hasSameColumnsCountAndBoundariesCount = table.getColumnsCount() == table.getColumnsBoundaries().size();

        // Open lists are closed first so that the table is not printed inside a list.
        this.endBodyLevel(this.bodyLevel);
        printer.start(new Table());
        // The Tgroup's column count comes from the table itself, so it is the same in both Colspec
        // branches below.
        printer.start(new Tgroup(table.getColumnsCount()));

        try {
        if(hasSameColumnsCountAndBoundariesCount){
            LOGGER.log(Level.FINER, "Table columns boundaries detected.");
            int previousBoundary = 0;
            for (Integer boundary : table.getColumnsBoundaries()) {
                // Boundaries are treated as cumulative positions, so each width is the difference
                // from the previous boundary, divided by TWIPS_PER_POINT with integer division.
                // For example, boundaries 1000 and 2500 give 50pt and 75pt. A remainder is
                // dropped, so 1010 also gives 50pt.
                printer.start(new Colspec(String.valueOf( (boundary - previousBoundary) / TWIPS_PER_POINT)+"pt"));
                printer.end();
                previousBoundary = boundary.intValue();
            }
        } else{
            LOGGER.log(Level.FINER, "Table columns boundaries not detected. Defaults set.");
            for (int i = 0; i < table.getColumnsCount(); i++) {
                printer.start(new Colspec());
                printer.end();
            }
        }
        } catch (NoSuchElementException e){
            // A NoSuchElementException during column setup is logged as an empty table. The header
            // and body below are still printed, so the Table and Tgroup are closed normally.
            LOGGER.log(Level.WARNING, "Empty table.", e);          
        }
        // The header is always empty: every row, including the first, goes into the body.
        printer.start(new Thead());
        printer.end();
        printer.start(new Tbody());
        for (RtfStructure structure : table) {
            structure.accept(this);
        }
        // Closes Tbody, Tgroup and Table, in that order, the reverse of how they were opened.
        printer.end();
        printer.end();
        printer.end();

        LOGGER.log(Level.FINEST, "Table ended.");
    }



    @Override
    public void visit(RtfTableProperties tableProperties) {
        LOGGER.log(Level.FINEST, "Table properties started.");
        LOGGER.log(Level.FINEST, "Table properties ended.");
    }

    @Override
    public void visit(RtfTableCell tableCell) throws IOException {
        LOGGER.log(Level.FINEST, "Cell started.");
        // A cell flagged as merged horizontally or vertically produces no Entry and none of its
        // content is printed; span information comes only from the cell that is not flagged.
        if(!tableCell.getCellProperties().isMergedHorizontally() && !tableCell.getCellProperties().isMergedVertically()){
            // The entry's spans come from countColspan and countRowspan; the colspan may be
            // replaced below by the cell's own property.
            Entry entry = new Entry(tableCell.countColspan(), tableCell.countRowspan());
        
            // As with font formatting, index 0 means no background color and no lookup is made for
            // it.
            RtfColor backgroundColor = tableCell.getCellProperties().getBackgroundColorIndex() > 0 ? document.findColor(tableCell.getCellProperties().getBackgroundColorIndex()) : null;
            if(backgroundColor!=null){
                String hexaColor = "#" + backgroundColor.toHexadecimalString();
                LOGGER.log(Level.FINE, "Cell backgroundColor property detected: "+hexaColor+".");
                entry.backgroundColor = hexaColor;
            }

            // Each border visit overwrites temporary, so every read must come right after its own
            // visit. Reordering these pairs would give a side the wrong style.
            tableCell.getCellProperties().getBorderBottom().accept(this);
            entry.borderbottom = (BorderStyle) temporary;
            tableCell.getCellProperties().getBorderLeft().accept(this);
            entry.borderleft = (BorderStyle) temporary;
            tableCell.getCellProperties().getBorderRight().accept(this);
            entry.borderright = (BorderStyle) temporary;
            tableCell.getCellProperties().getBorderTop().accept(this);
            entry.bordertop = (BorderStyle) temporary;
            // A colspan property above 1 replaces the value from countColspan; a value of 1 or
            // less leaves the counted span.
            if (tableCell.getCellProperties().getColspan() > 1) {
                entry.colspan = tableCell.getCellProperties().getColspan();
            }

            // The alignment is taken only when the cell holds exactly one text paragraph. Codes 0,
            // 2, 3 and 4 are mapped, and any other code leaves the entry's alignment unset.
            if (tableCell.size() == 1 && tableCell.get(0) instanceof RtfTextParagraph) {
                // Defaults horizontal alignment for the whole cell with the first paragraph alignment
                switch (((RtfTextParagraph) tableCell.get(0)).getProperties().getAlignment()) {
                    case 0:
                        entry.alignment = Enums.Alignment.center;
                        break;
                    case 2:
                        entry.alignment = Enums.Alignment.justify;
                        break;
                    case 3:
                        entry.alignment = Enums.Alignment.left;
                        break;
                    case 4:
                        entry.alignment = Enums.Alignment.right;
                        break;
                    default:
                        break;
                }
            }

            // Headings inside the cell open sections that must be closed before the Entry ends.
            // For example, with headingLevel 0 on entry, a heading at outline level 1 leaves
            // headingLevel 2, so two sections are closed here.
            int previousHeadingLevel = headingLevel;
            printer.start(entry);
            for (RtfStructure obj : tableCell) {
                obj.accept(this);
            }
            this.endHeadingLevel(this.headingLevel - previousHeadingLevel);
            printer.end();
        }else{
            LOGGER.log(Level.FINER, "Ignored merged cell.");
        }
        LOGGER.log(Level.FINEST, "Cell ended.");
    }

    @Override
    public void visit(RtfTableCellProperties tableCellProperties) {
        LOGGER.log(Level.FINEST, "Cell properties started.");
        LOGGER.log(Level.FINEST, "Cell properties ended.");
    }

    @Override
    public void visit(RtfTableOfContents tableOfContents) {
        LOGGER.log(Level.FINEST, "Table of contents started.");
        LOGGER.log(Level.FINEST, "Table of contents ended.");
    }

    @Override
    public void visit(RtfTableOfContentsEntry tableOfContentsEntry) {
        LOGGER.log(Level.FINEST, "Table of contents entry started.");
        LOGGER.log(Level.FINEST, "Table of contents entry ended.");
    }

    @Override
    public void visit(RtfTableRow tableRow) throws IOException {
        LOGGER.log(Level.FINEST, "Row started.");
        // Each RTF row becomes one Row, and its cells add their own Entry elements, or none when
        // merged.
        printer.start(new Row());
        for (RtfStructure structure : tableRow) {
            structure.accept(this);
        }
        printer.end();
        LOGGER.log(Level.FINEST, "Row ended.");
    }

    @Override
    public void visit(RtfTableRowProperties tableRowProperties) {
        LOGGER.log(Level.FINEST, "Row properties started.");
        LOGGER.log(Level.FINEST, "Row properties ended.");
    }

    @Override
    public void visit(RtfTableStyle tableStyle) {
        LOGGER.log(Level.FINEST, "Table style started.");
        LOGGER.log(Level.FINEST, "Table style ended.");
    }

    @Override
    public void visit(RtfText text) throws IOException {
        LOGGER.log(Level.FINEST, "Text started.");
        // The cast selects the print(RtfPcData) overload, which appends the text and logs a failed
        // write instead of rethrowing it.
        print((RtfPcData) text);
        LOGGER.log(Level.FINEST, "Text ended.");
    }

    @Override
    public void visit(RtfTextAfter textAfter) throws IOException {
        LOGGER.log(Level.FINEST, "Text after started.");
        LOGGER.log(Level.FINEST, "Text after ended.");
    }

    @Override
    public void visit(RtfTextBefore textBefore) throws IOException {
        LOGGER.log(Level.FINEST, "Text before started.");
        LOGGER.log(Level.FINEST, "Text before ended.");
    }

    @Override
    public void visit(RtfTextParagraph textParagraph) throws IOException {
        LOGGER.log(Level.FINEST, "Text paragraph started.");
        boolean isList = false;
        boolean isHeading = false;
        RtfNumberingProperties numberingProperties = textParagraph.getProperties().getNumberingProperties();
        int outlineLevel = textParagraph.getProperties().getOutlineLevel();
        RtfTextParagraphStyle textParagraphStyle = null;
        Integer styleIndex =  textParagraph.getProperties().getStyleIndex();
        try{
            if(styleIndex!=null){
                // A null style index means no style. A failed lookup throwing
                // NoSuchElementException or RtfException is logged and treated as no style, so the
                // paragraph can only be printed as a list item or a plain paragraph.
                textParagraphStyle = (RtfTextParagraphStyle)document.getStyleSheet().getIndexedElement(styleIndex);
            }
        }catch(NoSuchElementException | RtfException e){
            LOGGER.log(Level.FINER, "No style defined for this text paragraph.", e);
        }

        // Determines the type of paragraph
        if (numberingProperties != null) {
            // A paragraph is a list item when its numbering type is not 255, or when its level is
            // exactly 10 or 11. Those two levels are the flat list kinds that startBodyLevel
            // handles in its upper branch.
            isList = numberingProperties.getNumbering() != 255
                    || (numberingProperties.getLevel() > 9 && numberingProperties.getLevel() < 12);
        }
        if (textParagraphStyle != null) {
            // The style name is compared in lower case, so "Heading 2" qualifies. A heading takes
            // precedence over list numbering in the branches below.
            isHeading = textParagraphStyle.getName() != null
                    && textParagraphStyle.getName().toLowerCase().startsWith("heading");
        }

        if (isHeading) {
            if (!textParagraph.isInHyperlink()) {
                // An outline level of -1 is treated as level 0. A heading paragraph inside a
                // hyperlink opens no section and no title, and its text is printed without them.
                this.startHeadingLevel(outlineLevel == -1 ? 0 : outlineLevel);
            }
        } else if (isList) { 
            // Inside a hyperlink the list handling runs only when the paragraph has siblings in
            // its parent; a lone paragraph in a link result opens no list item.
            if (!textParagraph.isInHyperlink() || textParagraph.getParent().size() > 1) {
                if (numberingProperties.getNumbering() != 255 || numberingProperties.getLevel() < 9) {
                    // Paragraph levels start at 0 while list depth starts at 1, so level 0 becomes
                    // depth 1. For example, level 1 with type 23 requests a second-level itemized
                    // list.
                    this.startBodyLevel(numberingProperties.getLevel() + 1, numberingProperties.getNumbering());
                } else {
                    // This branch is reached only at levels 10 and 11 with numbering type 255. The
                    // level is passed unchanged, so startBodyLevel opens an ordered or itemized
                    // list respectively.
                    this.startBodyLevel(numberingProperties.getLevel(), numberingProperties.getNumbering());
                }
                LOGGER.log(Level.FINEST, "List item started");
                // The item wraps the Para opened below and is closed after the paragraph content.
                printer.start(new Listitem());
            }
        } else {
            // A plain paragraph ends every open list, so list items on either side of it fall into
            // separate lists.
            this.endBodyLevel(this.bodyLevel);
        }

        // Only ordinary paragraphs outside hyperlinks get a Para. Heading text goes straight into
        // the open Title, and link text goes into the Ulink opened by visit(RtfField).
        if (!textParagraph.isInHyperlink() && !isHeading) {
            Para para = new Para(getAlignment(textParagraph.getProperties().getAlignment()));
            // A left indent of 0 or less is not set on the Para.
            if (textParagraph.getProperties().getLeftIndent() > 0) {
                para.leftIndent = textParagraph.getProperties().getLeftIndent();
            }
            printer.start(para);
        }

        for (RtfStructure structure : textParagraph) {
            structure.accept(this);
        }

        // The same condition as the opening check, so a Para is closed only when one was opened.
        if (!textParagraph.isInHyperlink() && !isHeading) {
            printer.end();
        }

        // As on the way in, only a heading outside a hyperlink opened a Title, so only then is the
        // Title closed.
        if (isHeading) {
            if (!textParagraph.isInHyperlink()) {
                printer.end(); // End title
            }
        } else if (isList) {
            if (!textParagraph.isInHyperlink() || textParagraph.getParent().size() > 1) {
                // Closes the Listitem opened before the Para.
                printer.end();
                // When the paragraph is the last child of its parent, every list is closed, so a
                // list at the end of a container does not stay open past it.
                if (textParagraph.getParent().isLast(textParagraph)) {
                    this.endBodyLevel(this.bodyLevel);
                }
                LOGGER.log(Level.FINEST, "List item ended");
            }
        }
        LOGGER.log(Level.FINEST, "Text paragraph ended.");
    }

    @Override
    public void visit(RtfTextParagraphStyle textParagraphStyle) {
        LOGGER.log(Level.FINEST, "Paragraph style started.");
        LOGGER.log(Level.FINEST, "Paragraph style ended.");
    }

    @Override
    public void visit(RtfTextParagraphProperties textParagraphProperties) {
        LOGGER.log(Level.FINEST, "Text paragraph properties started.");
        LOGGER.log(Level.FINEST, "Text paragraph properties ended.");
    }

    @Override
    public void visit(RtfTitle title) throws IOException {
        LOGGER.log(Level.FINEST, "Title started.");
        LOGGER.log(Level.FINEST, "Title ended.");
    }

    @Override
    public void visit(RtfXmlNamespaceTable table) {
        LOGGER.log(Level.FINEST, "XML namespace table started.");
        LOGGER.log(Level.FINEST, "XML namespace table ended.");
    }
}
