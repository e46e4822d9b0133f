/*
 * Holds per-cell table settings: a background colour index, four borders, column and row spans,
 * merge flags and an optional right boundary. The constructor creates the borders before reset
 * sets the defaults. The four merge flags move from false to true only through the markAs methods,
 * and only reset sets them back to false. copyAttributes copies every value and gives the copy its
 * own border blocks.
 */
package com.lanvebex.catrgn.richText.rtf.entities.properties;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfBorderProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTableCell;

import java.io.IOException;

public class RtfTableCellProperties extends RtfProperties {

    public static final int MINIMUM_CELL_WIDTH = 50;

    private int backgroundColorIndex;
    private RtfBorderProperties borderBottom;
    private RtfBorderProperties borderLeft;
    private RtfBorderProperties borderRight;
    private RtfBorderProperties borderTop;
    private int colspan;
    private boolean firstMergedHorizontally;
    private boolean firstMergedVertically;
    private boolean mergedHorizontally;
    private boolean mergedVertically;
    /**
     * Boxed so that null can mean no boundary is set; reset sets null, and setRightBoundary also
     * accepts null.
     */
    private Integer rightBoundary;
    private int rowspan;

    public RtfTableCellProperties(RtfTableCell receiver) {
        super(receiver);
        borderBottom = new RtfBorderProperties(this);
        borderLeft = new RtfBorderProperties(this);
        borderRight = new RtfBorderProperties(this);
        borderTop = new RtfBorderProperties(this);
        // Must follow the border creation, because reset calls reset on all four borders.
        reset();
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

    @Override
    protected void copyAttributes(RtfEntity entity) throws RtfException {
        RtfTableCellProperties target = (RtfTableCellProperties) entity;
        target.backgroundColorIndex = backgroundColorIndex;
        // Passes entity, which is the same object as target, so the copied borders take the new
        // cell properties as their receiver.
        target.borderBottom = (RtfBorderProperties) borderBottom.copy(entity);
        target.borderLeft = (RtfBorderProperties) borderLeft.copy(entity);
        target.borderRight = (RtfBorderProperties) borderRight.copy(entity);
        target.borderTop = (RtfBorderProperties) borderTop.copy(entity);
        target.colspan = colspan;
        target.firstMergedHorizontally = firstMergedHorizontally;
        target.firstMergedVertically = firstMergedVertically;
        target.mergedHorizontally = mergedHorizontally;
        target.mergedVertically = mergedVertically;
        target.rightBoundary = rightBoundary;
        target.rowspan = rowspan;
    }

    public int getBackgroundColorIndex() {
        return backgroundColorIndex;
    }

    public RtfBorderProperties getBorderBottom() {
        return borderBottom;
    }

    public RtfBorderProperties getBorderLeft() {
        return borderLeft;
    }

    public RtfBorderProperties getBorderRight() {
        return borderRight;
    }

    public RtfBorderProperties getBorderTop() {
        return borderTop;
    }

    public int getColspan() {
        return colspan;
    }

    public Integer getRightBoundary() {
        return rightBoundary;
    }

    public int getRowspan() {
        return rowspan;
    }

    public boolean isFirstMergedHorizontally() {
        return firstMergedHorizontally;
    }

    public boolean isFirstMergedVertically() {
        return firstMergedVertically;
    }

    public boolean isMergedHorizontally() {
        return mergedHorizontally;
    }

    public boolean isMergedVertically() {
        return mergedVertically;
    }

    /**
     * Each markAs method only sets its flag; no method here clears a single flag, so undoing one
     * means a full reset.
     */
    public void markAsFirstMergedHorizontally() {
        firstMergedHorizontally = true;
    }

    public void markAsFirstMergedVertically() {
        firstMergedVertically = true;
    }

    public void markAsMergedHorizontally() {
        mergedHorizontally = true;
    }

    public void markAsMergedVertically() {
        mergedVertically = true;
    }

    @Override
    public void reset() {
        borderBottom.reset();
        borderLeft.reset();
        borderRight.reset();
        borderTop.reset();
        // Defaults: colour index -1, spans of 1, no merges and no right boundary.
        backgroundColorIndex = -1;
        colspan = 1;
        firstMergedHorizontally = false;
        firstMergedVertically = false;
        mergedHorizontally = false;
        mergedVertically = false;
        rightBoundary = null;
        rowspan = 1;
    }

    public void setBackgroundColorIndex(int backgroundColorIndex) {
        this.backgroundColorIndex = backgroundColorIndex;
    }

    public void setBorderBottom(RtfBorderProperties borderBottom) {
        this.borderBottom = borderBottom;
    }

    public void setBorderLeft(RtfBorderProperties borderLeft) {
        this.borderLeft = borderLeft;
    }

    public void setBorderRight(RtfBorderProperties borderRight) {
        this.borderRight = borderRight;
    }

    public void setBorderTop(RtfBorderProperties borderTop) {
        this.borderTop = borderTop;
    }

    /**
     * Stored without checks, so zero or negative spans are kept as given; the same holds for
     * setRowspan.
     */
    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    public void setRightBoundary(Integer rightBoundary) {
        this.rightBoundary = rightBoundary;
    }

    public void setRowspan(int rowspan) {
        this.rowspan = rowspan;
    }
}
