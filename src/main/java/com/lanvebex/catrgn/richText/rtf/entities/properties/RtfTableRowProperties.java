package com.lanvebex.catrgn.richText.rtf.entities.properties;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfBorderProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables.RtfTableRow;

import java.io.IOException;

/**
 * Properties that can be associated to a table row.
 */
public class RtfTableRowProperties extends RtfProperties {

    /**
     * Centered alignment.
     */
    public static final int ALIGNMENT_CENTERED = 0;

    /**
     * Left alignment.
     */
    public static final int ALIGNMENT_LEFT = 1;

    /**
     * Right alignment.
     */
    public static final int ALIGNMENT_RIGHT = 2;

    /**
     * The table row alignment.
     */
    private int alignment;

    /**
     * Bottom border properties.
     */
    private RtfBorderProperties borderBottom;

    /**
     * Left border properties.
     */
    private RtfBorderProperties borderLeft;

    /**
     * Right border properties.
     */
    private RtfBorderProperties borderRight;

    /**
     * Top border properties.
     */
    private RtfBorderProperties borderTop;

    /**
     * Constructor.
     * @param parent the parent entity
     */
    public RtfTableRowProperties(RtfTableRow parent) {
        super(parent);

        // The four borders must exist before reset runs, because reset calls reset on each of them
        // and would throw a NullPointerException on a null border.
        this.borderBottom = new RtfBorderProperties(this);
        this.borderLeft = new RtfBorderProperties(this);
        this.borderRight = new RtfBorderProperties(this);
        this.borderTop = new RtfBorderProperties(this);

        // Puts the row into its default state: left alignment and every border with no style, no
        // thickness and no color.
        reset();
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

    @Override
    protected void copyAttributes(RtfEntity target) throws RtfException {
        // The target must be an RtfTableRowProperties, otherwise this cast throws
        // ClassCastException.
        RtfTableRowProperties other = (RtfTableRowProperties) target;
        other.alignment = alignment;
        // Each border is copied with the target row properties as its parent, so the copy never
        // shares border objects with this instance.
        other.borderBottom = (RtfBorderProperties) borderBottom.copy(target);
        other.borderLeft = (RtfBorderProperties) borderLeft.copy(target);
        other.borderRight = (RtfBorderProperties) borderRight.copy(target);
        other.borderTop = (RtfBorderProperties) borderTop.copy(target);
    }

    /**
     * Gets the alignment.
     * @return the alignment
     * @see #ALIGNMENT_CENTERED
     * @see #ALIGNMENT_LEFT
     * @see #ALIGNMENT_RIGHT
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * Gets the alignment name.
     * @return the alignment name
     */
    public String getAlignmentName() {
        // Values outside the three constants, which setAlignment accepts without checking, map to
        // "unknown" rather than failing.
        switch (alignment) {
            case ALIGNMENT_CENTERED:
                return "centered";

            case ALIGNMENT_LEFT:
                return "left";

            case ALIGNMENT_RIGHT:
                return "right";

            default:
                return "unknown";
        }

    }

    /**
     * Gets the bottom border properties.
     * @return the bottom border properties
     */
    public RtfBorderProperties getBorderBottom() {
        return borderBottom;
    }

    /**
     * Gets the left border properties.
     * @return the left border properties
     */
    public RtfBorderProperties getBorderLeft() {
        return borderLeft;
    }

    /**
     * Gets the right border properties.
     * @return the right border properties
     */
    public RtfBorderProperties getBorderRight() {
        return borderRight;
    }

    /**
     * Gets the top border properties.
     * @return the top border properties
     */
    public RtfBorderProperties getBorderTop() {
        return borderTop;
    }

    @Override
    public void reset() {
        // Left is the default alignment even though centered has the value 0, so the int default
        // of a field is not the row default.
        this.alignment = ALIGNMENT_LEFT;
        this.borderBottom.reset();
        this.borderLeft.reset();
        this.borderRight.reset();
        this.borderTop.reset();
    }

    /**
     * Sets the alignment.
     * @param alignment the alignment to set
     * @see #ALIGNMENT_CENTERED
     * @see #ALIGNMENT_LEFT
     * @see #ALIGNMENT_RIGHT
     */
    public void setAlignment(int alignment) {
        // No range check is made; an out-of-range value is stored and later reported by
        // getAlignmentName as "unknown".
        this.alignment = alignment;
    }

    /**
     * Sets the bottom border properties.
     * @param borderBottom the border to set
     */
    public void setBorderBottom(RtfBorderProperties borderBottom) {
        // The given border is stored as it is, without a copy, and a null would make reset and
        // copyAttributes throw.
        this.borderBottom = borderBottom;
    }

    /**
     * Sets the left border properties.
     * @param borderLeft the border to set
     */
    public void setBorderLeft(RtfBorderProperties borderLeft) {
        this.borderLeft = borderLeft;
    }

    /**
     * Sets the right border properties.
     * @param borderRight the border to set
     */
    public void setBorderRight(RtfBorderProperties borderRight) {
        this.borderRight = borderRight;
    }

    /**
     * Sets the top border properties.
     * @param borderTop the border to set
     */
    public void setBorderTop(RtfBorderProperties borderTop) {
        this.borderTop = borderTop;
    }
}
