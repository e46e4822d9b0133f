package com.lanvebex.catrgn.richText.rtf.entities.properties;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfBorderProperties;

import java.io.IOException;

/**
 * Properties that can be associated to a text paragraph.
 */
public class RtfTextParagraphProperties extends RtfProperties {

    /**
     * Centered alignment.
     */
    public static final int ALIGNMENT_CENTERED = 0;

    /**
     * Distributed alignment.
     */
    public static final int ALIGNMENT_DISTRIBUTED = 1;

    /**
     * Justified alignment.
     */
    public static final int ALIGNMENT_JUSTIFIED = 2;

    /**
     * Left alignment.
     */
    public static final int ALIGNMENT_LEFT = 3;

    /**
     * Right alignment.
     */
    public static final int ALIGNMENT_RIGHT = 4;

    /**
     * The alignment.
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
     * Indicates whether the paragraph is in a table.
     */
    private boolean inTable;

    /**
     * The left indentation in twips.
     */
    private int leftIndent;

    /**
     * The level; a value of 10 marks a bulleted paragraph.
     */
    private int level;

    /**
     * The table nesting level or -1 if the paragraph is not in table.
     */
    private int nestingLevel;

    /**
     * The numbering properties of the paragraph (if list).
     */
    private RtfNumberingProperties numberingProperties;

    /**
     * The outline level or -1 if the paragraph is plain text.
     */
    private int outlineLevel;

    /**
     * The style index of the paragraph (if any, otherwise this value is null).
     */
    private Integer styleIndex;

    /**
     * Constructor.
     * @param parent the parent entity
     */
    public RtfTextParagraphProperties(RtfEntity parent) {
        super(parent);

        // Borders and numbering properties must be created before reset, which calls reset on each
        // of them.
        this.borderBottom = new RtfBorderProperties(this);
        this.borderLeft = new RtfBorderProperties(this);
        this.borderRight = new RtfBorderProperties(this);
        this.borderTop = new RtfBorderProperties(this);

        this.numberingProperties = new RtfNumberingProperties(this);

        reset();
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

    @Override
    protected void copyAttributes(RtfEntity target) throws RtfException {
        // The target must be an RtfTextParagraphProperties, otherwise this cast throws
        // ClassCastException.
        RtfTextParagraphProperties other = (RtfTextParagraphProperties) target;
        other.alignment = alignment;
        other.borderBottom = (RtfBorderProperties) borderBottom.copy(target);
        other.borderLeft = (RtfBorderProperties) borderLeft.copy(target);
        other.borderRight = (RtfBorderProperties) borderRight.copy(target);
        other.borderTop = (RtfBorderProperties) borderTop.copy(target);
        other.inTable = inTable;
        other.leftIndent = leftIndent;
        other.level = level;
        other.nestingLevel = nestingLevel;
        // Numbering properties are copied with the target as their parent, so the copy holds its
        // own instance; styleIndex is an Integer and is shared by reference.
        other.numberingProperties = (RtfNumberingProperties) numberingProperties.copy(target);
        other.outlineLevel = outlineLevel;
        other.styleIndex = styleIndex;
    }

    /**
     * Gets the alignment.
     * @return the alignment
     * @see #ALIGNMENT_CENTERED
     * @see #ALIGNMENT_DISTRIBUTED
     * @see #ALIGNMENT_JUSTIFIED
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
        switch (alignment) {
            case ALIGNMENT_CENTERED:
                return "centered";

            case ALIGNMENT_DISTRIBUTED:
                return "distributed";

            case ALIGNMENT_JUSTIFIED:
                return "justified";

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

    /**
     * Gets the left indent in twips.
     * @return the indent
     */
    public int getLeftIndent() {
        return leftIndent;
    }

    /**
     * Gets the level.
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /**
     * Gets the nesting level.
     * @return the nesting level
     */
    public int getNestingLevel() {
        return nestingLevel;
    }

    /**
     * Gets the numbering properties of the text paragraph.
     * @return the numbering properties
     */
    public RtfNumberingProperties getNumberingProperties() {
        return numberingProperties;
    }

    /**
     * Gets the outline level.
     * @return the outline level or -1
     */
    public int getOutlineLevel() {
        return outlineLevel;
    }

    /**
     * Gets the style index.
     * @return the style index or null
     */
    public Integer getStyleIndex() {
        return styleIndex;
    }

    /**
     * Indicates whether the paragraph is a bulleted paragraph.
     * @return <code>true</code> when this paragraph is bulleted; <code>false</code> otherwise.
     */
    public boolean isBulleted() {
        // Only level 10 counts as bulleted; the default level 0 and every other value do not.
        return level == 10;
    }

    /**
     * Indicates whether the paragraph is in a table.
     * @return <code>true</code> when the paragraph is in a table; <code>false</code> otherwise.
     */
    public boolean isInTable() {
        // A paragraph counts as in a table either through the explicit flag or through any nesting
        // level above 0, so setNestingLevel(2) alone is enough to make this return true.
        return inTable || (nestingLevel > 0);
    }

    /**
     * Marks the paragraph as being inside a table.
     */
    public void markAsInTable() {
        inTable = true;

        // The nesting level is raised to 1 only when it is still at -1 or 0, so a deeper level
        // already set is kept. For example, 3 stays 3 and -1 becomes 1.
        if (nestingLevel < 1) {
            nestingLevel = 1;
        }
    }

    @Override
    public void reset() {
        this.borderBottom.reset();
        this.borderLeft.reset();
        this.borderRight.reset();
        this.borderTop.reset();

        this.numberingProperties.reset();

        // Left is the default alignment, value 3, and not the constant equal to 0.
        this.alignment = ALIGNMENT_LEFT;
        this.inTable = false;
        this.leftIndent = 0;
        this.level = 0;
        // -1 means the paragraph is not in a table, and 0 also reads as not in a table through
        // isInTable.
        this.nestingLevel = -1;
        this.outlineLevel = -1;
        this.styleIndex = null;
    }

    /**
     * Sets the alignment.
     * @param alignment the alignment to set
     * @see #ALIGNMENT_CENTERED
     * @see #ALIGNMENT_DISTRIBUTED
     * @see #ALIGNMENT_JUSTIFIED
     * @see #ALIGNMENT_LEFT
     * @see #ALIGNMENT_RIGHT
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Sets the left indent value in twips.
     * @param leftIndent the left indent to set
     */
    public void setLeftIndent(int leftIndent) {
        this.leftIndent = leftIndent;
    }

    /**
     * Sets the nesting level.
     * @param nestingLevel the nesting level to set
     */
    public void setNestingLevel(int nestingLevel) {
        // Setting a level of 1 or more makes isInTable return true even when the inTable flag is
        // false.
        this.nestingLevel = nestingLevel;
    }

    /**
     * Sets the outline level.
     * @param outlineLevel the outline level to set
     */
    public void setOutlineLevel(int outlineLevel) {
        this.outlineLevel = outlineLevel;
    }

    /**
     * Sets the style index.
     * @param styleIndex the styleIndex to set
     */
    public void setStyleIndex(Integer styleIndex) {
        // Null means the paragraph has no style, unlike the table, which uses -1 for that.
        this.styleIndex = styleIndex;
    }
}
