/*
 * Models the root of a parsed document: it keeps the document properties and records, as children
 * are added, the child positions of the color, font, list, list-override, style-sheet and
 * headers/footers tables and of every section. The find methods resolve color, font and list
 * references through those positions and return null, logging a warning, when a reference can't be
 * resolved. extract works on a full copy, walking its sections with a three-state machine that
 * keeps one matching heading paragraph and what follows it up to the next paragraph of the same or
 * a higher outline level, then drops sections left with nothing but headers/footers.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfDocumentProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.RtfStructure;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfColor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fonts.RtfFont;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.fonts.RtfFontTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.headersfooters.RtfHeadersFooters;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfList;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListLevel;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListOverride;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListOverrideLevel;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListOverrideTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.lists.RtfListTable;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.texts.RtfTextParagraph;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfStyleSheet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The root node of a document.
 * <p/>
 * It contains the properties of the document and the color table, font table,
 * style sheet, list tables, headers/footers and sections.
 */
public class RtfDocument extends RtfNode {

    /**
     * Extract states; only their distinctness matters, since extract just compares them in its
     * switch.
     */
    private static final int EXTRACT_ENDED = 0;

    private static final int EXTRACT_IN_PROGRESS = 2;

    private static final int EXTRACT_NOT_STARTED = 1;

    /**
     * Shared by all documents; failed lookups are logged here at WARNING level, and an unknown
     * extract state at SEVERE.
     */
    private static Logger LOGGER = Logger.getLogger(RtfDocument.class.getName());

    /**
     * Child positions of the single tables, -1 until add sees one. Each is taken from size()
     * before the child is appended, so it equals that child's index in the list; adding a second
     * table of the same type replaces the recorded position.
     */
    private int colorTable = -1;

    /**
     * The list of properties of the document.
     */
    private RtfDocumentProperties documentProperties;

    private int fontTable = -1;

    private int headersFooters = -1;

    private int listOverrideTable = -1;

    private int listTable = -1;

    /**
     * Positions of every section child, in the order they were added; extract turns these back
     * into section objects.
     */
    private List<Integer> sections = new ArrayList<Integer>();

    private int styleSheet = -1;

    /**
     * Root node, so it has no parent; it starts with an empty properties object owned by this
     * document.
     */
    public RtfDocument() {
        super(null);
        this.documentProperties = new RtfDocumentProperties(this);
    }

    /**
     * Constructor specifiying the document properties.
     * 
     * @param properties the properties of the document.
     */
    public RtfDocument(RtfDocumentProperties properties) {
        // The default properties built by this() are replaced right away; the argument should be
        // non-null because copyAttributes calls copy on it.
        this();
        this.documentProperties = properties;
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

    @Override
    public void add(RtfStructure child) {
        // Only the listed structure types are tracked, and any other child is appended with no
        // bookkeeping. Checking before super.add makes size() the index the new child is about to
        // get: with three children already present, a new font table is recorded at 3.
        if (child instanceof RtfSection) {
            sections.add(size());
        } else if (child instanceof RtfColorTable) {
            colorTable = size();
        } else if (child instanceof RtfFontTable) {
            fontTable = size();
        } else if (child instanceof RtfHeadersFooters) {
            headersFooters = size();
        } else if (child instanceof RtfListOverrideTable) {
            listOverrideTable = size();
        } else if (child instanceof RtfListTable) {
            listTable = size();
        } else if (child instanceof RtfStyleSheet) {
            styleSheet = size();
        }
        super.add(child);
    }

    /**
     * Copies only the properties, owned by the new document; the table and section position fields
     * are not touched by this method.
     */
    @Override
    protected void copyAttributes(RtfEntity copy) throws RtfException {
        ((RtfDocument) copy).documentProperties = (RtfDocumentProperties) documentProperties.copy(copy);
    }

    /**
     * Extracts from a copy of the document the part starting with the paragraph
     * having the given text and ending before the next paragraph of the same or a
     * higher outline level.
     * 
     * @param headerFirstText the text of the paragraph that determines the
     *        beginning of the extract.
     * @return the entity containing the extract.
     * @throws RtfException
     */
    public RtfDocument extract(String headerFirstText) throws RtfException {

        // Works on a full copy, so the receiver is left unchanged and the caller gets an
        // independent document.
        RtfDocument result = (RtfDocument) copy(null);

        // headingOutlineLevel stays -1 until the heading is found; the state carries over from one
        // section to the next, so an extract may span several sections.
        int headingOutlineLevel = -1;
        int currentState = EXTRACT_NOT_STARTED;

        List<RtfSection> resultSections = new ArrayList<RtfSection>();
        // Sections are resolved to objects before any are removed, because removing a section from
        // result shifts the positions held in sections.
        for (Integer index : new ArrayList<Integer>(result.sections)) {
            resultSections.add((RtfSection) result.get(index));
        }
        for (RtfSection section : resultSections) {
            // Iterates over a snapshot, since children are removed from the section inside the
            // loop; removing from the live list while iterating it would throw
            // ConcurrentModificationException.
            for (RtfStructure child : new ArrayList<RtfStructure>(section.getChildren())) {

                switch (currentState) {
                case EXTRACT_NOT_STARTED:
                    // Before the heading, every child is dropped except headers/footers. The first
                    // text paragraph whose whole text equals headerFirstText ignoring case
                    // (toLowerCase in the default locale) is kept and starts the extract;
                    // headerFirstText must not be null.
                    if (child instanceof RtfTextParagraph) {
                        RtfTextParagraph textParagraph = (RtfTextParagraph) child;
                        if (textParagraph.buildWholeText().toLowerCase().equals(headerFirstText.toLowerCase())) {
                            // The heading's level bounds the extract: with a heading at level 1,
                            // later level-2 paragraphs stay, and the first paragraph at level 0 or
                            // 1 ends it.
                            headingOutlineLevel = textParagraph.getProperties().getOutlineLevel();
                            currentState = EXTRACT_IN_PROGRESS;
                        } else {
                            section.remove(child);
                        }
                    } else if (!(child instanceof RtfHeadersFooters)) {
                        section.remove(child);
                    }
                    break;

                case EXTRACT_IN_PROGRESS:
                    if (child instanceof RtfTextParagraph) {
                        int outlineLevel = ((RtfTextParagraph) child).getProperties().getOutlineLevel();
                        // A level of -1 never ends the extract, and if the heading itself is at -1
                        // no paragraph can meet this test, so everything to the end is kept. The
                        // paragraph that ends the extract is itself removed.
                        if (outlineLevel > -1 && outlineLevel <= headingOutlineLevel) {
                            currentState = EXTRACT_ENDED;
                            section.remove(child);
                        }
                    }
                    break;

                case EXTRACT_ENDED:
                    // After the end, only headers/footers survive in each remaining section.
                    if (!(child instanceof RtfHeadersFooters)) {
                        section.remove(child);
                    }
                    break;

                // Not reachable with the three states above; it only logs and keeps the child.
                default:
                    LOGGER.log(Level.SEVERE, "Inconsistent state of extract.");
                }
            }

            // A section with nothing left, or whose headers/footers are its only remaining child,
            // is removed from the result rather than kept as an empty shell.
            if (section.isEmpty() || (section.getHeadersFooters() != null && section.size() == 1)) {
                result.remove(section);
            }
        }
        return result;
    }

    /**
     * Looks up by child position in the color table, so index 0 is its first child. Without a
     * color table, or for a negative index, the result is null; an index past the end makes get
     * throw NoSuchElementException, which is logged and turns into null.
     */
    public RtfColor findColor(int index) {
        RtfColor result = null;
        try {
            RtfColorTable colorTable = null;
            if (this.colorTable > -1 && index > -1) {
                colorTable = (RtfColorTable) get(this.colorTable);
                result = (RtfColor) colorTable.get(index);
            }
        } catch (NoSuchElementException e) {
            LOGGER.log(Level.WARNING, "Failed to find the color '" + index + "'.", e);
        }
        return result;
    }

    /**
     * Unlike findColor, the font is found by its own index through the font table's index map, so
     * a font numbered 5 is returned whatever its position; an index with no mapping gives null.
     */
    public RtfFont findFont(int index) {
        RtfFont result = null;
        try {
            RtfFontTable fontTable = null;
            if (this.fontTable > -1 && index > -1) {
                fontTable = (RtfFontTable) get(this.fontTable);
                result = (RtfFont) fontTable.getIndexedElement(index);
            }
        } catch (NoSuchElementException e) {
            LOGGER.log(Level.WARNING, "Failed to find the font '" + index + "'.", e);
        }
        return result;
    }

    /**
     * overrideId counts from 1: override 1 is child 0 of the override table. The override's list
     * index is resolved through the list table's index map, and levelId then picks the level by
     * child position in that list. A null overrideId, a missing table or an unmapped list gives
     * null; a bad position such as overrideId 0 is caught, logged and also gives null.
     */
    public RtfListLevel findListLevel(Integer overrideId, int levelId) {
        RtfListLevel result = null;
        try {
            RtfListOverrideTable overrideTableReference = null;
            if (listOverrideTable > -1 && overrideId != null) {
                overrideTableReference = (RtfListOverrideTable) get(listOverrideTable);
                RtfListOverride override = (RtfListOverride) overrideTableReference.get(overrideId - 1);

                RtfListTable tableReference = null;
                if (listTable > -1 && override != null && override.getListIndex() != null) {
                    tableReference = (RtfListTable) get(listTable);

                    RtfList list = (RtfList) tableReference.getIndexedElement(override.getListIndex());
                    if (list != null) {
                        result = (RtfListLevel) list.get(levelId);
                    }
                }
            }
        } catch (NoSuchElementException e) {
            LOGGER.log(Level.WARNING, "Failed to find the list level.", e);
        }
        return result;
    }

    /**
     * Searches for a list level override of a list level.
     * 
     * @param overrideId the index of the list level override in the list level
     *        override table.
     * @param levelId the index of the list level in the list level override.
     * @return the list level override level if there is one or null.
     */
    public RtfListOverrideLevel findListOverrideLevel(int overrideId, int levelId) {
        RtfListOverrideLevel result = null;
        try {
            RtfListOverrideTable overrideTableReference = null;
            // overrideId is 1-based here too, so 0 passes this check, but get(-1) then throws,
            // which is logged and yields null.
            if (listOverrideTable > -1 && overrideId > -1) {
                overrideTableReference = (RtfListOverrideTable) get(listOverrideTable);
                RtfListOverride override = (RtfListOverride) overrideTableReference.get(overrideId - 1);

                if (override != null && !override.isEmpty()) {
                    // A level inside the override's range is returned as is.
                    if (levelId < override.size()) {
                        result = (RtfListOverrideLevel) override.get(levelId);

                    } else if (override.size() == 1) {
                        // An override holding exactly one level stands for every other levelId
                        // too, but only when it sets a start value: with one level and levelId 3,
                        // level 0 is returned if its start value is non-null, otherwise null.
                        result = (RtfListOverrideLevel) override.get(0);
                        if (result.getStartValue() == null) {
                            result = null;
                        }
                    }
                }
            }
        } catch (NoSuchElementException e) {
            LOGGER.log(Level.WARNING, "Failed to find the list override level.", e);
        }
        return result;
    }

    public RtfDocumentProperties getDocumentProperties() {
        return documentProperties;
    }

    /**
     * With no headers/footers child the position is still -1, and get then throws
     * NoSuchElementException.
     */
    public RtfHeadersFooters getHeadersFooters() {
        return (RtfHeadersFooters) get(headersFooters);
    }

    /**
     * Unlike getHeadersFooters, a missing style sheet is reported as a checked RtfException.
     */
    public RtfStyleSheet getStyleSheet() throws RtfException {
        if (styleSheet == -1) {
            throw new RtfException("The style sheet is undefined.");
        }
        return (RtfStyleSheet) get(styleSheet);
    }

    /**
     * @param documentProperties the documentProperties to set
     */
    public void setDocumentProperties(RtfDocumentProperties documentProperties) {
        this.documentProperties = documentProperties;
    }
}
