/*
 * Describes how one list numbering level is shown: alignment, numbering style code, start value,
 * text placed before and after the number, a colour index, and bold, italic, capitals, strike and
 * underline flags. The integer constants name the alignment and style codes, and getAlignmentName
 * and getNumberingName turn them into labels, giving "unknown" for codes without a constant. The
 * receiver is the owning properties object. reset sets the level to 0 only when that owner is an
 * RtfTextParagraphProperties, so a level assigned by any other owner survives a reset.
 * copyAttributes copies every value and gives the target its own copies of the before and after
 * text.
 */
package com.lanvebex.catrgn.richText.rtf.entities.properties;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTextAfter;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfTextBefore;

import java.io.IOException;

public class RtfNumberingProperties extends RtfProperties {

    /**
     * Alignment codes; reset chooses ALIGNMENT_LEFT.
     */
    public static final int ALIGNMENT_CENTERED = 0;
    public static final int ALIGNMENT_LEFT = 1;
    public static final int ALIGNMENT_RIGHT = 2;

    /**
     * Numbering style codes. The sequence has gaps (8 to 13, 16, 17 and others), and a stored code
     * without a constant is reported by getNumberingName as "unknown".
     */
    public static final int NUMBERING_ARABIC = 0;
    public static final int NUMBERING_ROMAN_UPPERCASE = 1;
    public static final int NUMBERING_ROMAN_LOWERCASE = 2;
    public static final int NUMBERING_LETTER_UPPERCASE = 3;
    public static final int NUMBERING_LETTER_LOWERCASE = 4;
    public static final int NUMBERING_ORDINAL_NUMBER = 5;
    public static final int NUMBERING_CARDINAL_TEXT = 6;
    public static final int NUMBERING_ORDINAL_TEXT = 7;
    public static final int NUMBERING_BYTE_DOUBLE = 14;
    public static final int NUMBERING_BYTE_SINGLE = 15;
    public static final int NUMBERING_CIRCLE = 18;
    public static final int NUMBERING_LEADING_ZERO = 22;
    public static final int NUMBERING_BULLET = 23;
    public static final int NUMBERING_PAGE_NUMBER = 57;
    public static final int NUMBERING_LEADING_ZEROS_2 = 62;
    public static final int NUMBERING_LEADING_ZEROS_3 = 63;
    public static final int NUMBERING_LEADING_ZEROS_4 = 64;
    public static final int NUMBERING_NONE = 255;

    private int alignment;
    private boolean bold;
    private boolean capitals;
    private int foregroundColorIndex;
    private boolean italic;
    /**
     * Not touched by reset unless the receiver is an RtfTextParagraphProperties, so for other
     * owners it keeps the value given through setLevel.
     */
    private int level;
    /**
     * Boxed so that null can mean no override index; reset sets null and only reset can restore
     * it, because the setter takes an int.
     */
    private Integer listOverrideIndex;
    private int numbering;
    private boolean smallCapitals;
    private int start;
    private boolean striked;
    private RtfTextAfter textAfter;
    private RtfTextBefore textBefore;
    private boolean underlined;

    /**
     * reset also creates the first textAfter and textBefore objects, so the getters never return
     * null after construction.
     */
    public RtfNumberingProperties(RtfProperties receiver) {
        super(receiver);
        reset();
    }

    @Override
    protected void copyAttributes(RtfEntity entity) throws RtfException {
        RtfNumberingProperties target = (RtfNumberingProperties) entity;
        target.alignment = alignment;
        target.bold = bold;
        target.capitals = capitals;
        target.foregroundColorIndex = foregroundColorIndex;
        target.italic = italic;
        target.level = level;
        target.listOverrideIndex = listOverrideIndex;
        target.numbering = numbering;
        target.smallCapitals = smallCapitals;
        target.start = start;
        target.striked = striked;
        // The before and after texts are copied rather than shared, with null passed as the
        // receiver, so editing the copy's text leaves this instance's text unchanged.
        target.textAfter = (RtfTextAfter) textAfter.copy(null);
        target.textBefore = (RtfTextBefore) textBefore.copy(null);
        target.underlined = underlined;
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

    public int getAlignment() {
        return alignment;
    }

    /**
     * Example: alignment 2 gives "right"; a stored value of 3 matches no case and gives "unknown".
     */
    public String getAlignmentName() {
        final String result;

        switch (alignment) {
            case ALIGNMENT_CENTERED:
                result = "centered";
                break;
            case ALIGNMENT_LEFT:
                result = "left";
                break;
            case ALIGNMENT_RIGHT:
                result = "right";
                break;
            default:
                result = "unknown";
        }

        return result;
    }

    public int getForegroundColorIndex() {
        return foregroundColorIndex;
    }

    public int getLevel() {
        return level;
    }

    public Integer getListOverrideIndex() {
        return listOverrideIndex;
    }

    public int getNumbering() {
        return numbering;
    }

    /**
     * Example: numbering 23 gives "bullet", 255 gives "none", and 8 has no case and gives
     * "unknown".
     */
    public String getNumberingName() {
        final String result;

        switch (numbering) {
            case NUMBERING_ARABIC:
                result = "arabic";
                break;
            case NUMBERING_ROMAN_UPPERCASE:
                result = "uppercase roman";
                break;
            case NUMBERING_ROMAN_LOWERCASE:
                result = "lowercase roman";
                break;
            case NUMBERING_LETTER_UPPERCASE:
                result = "uppercase alphabetical";
                break;
            case NUMBERING_LETTER_LOWERCASE:
                result = "lowercase alphabetical";
                break;
            case NUMBERING_ORDINAL_NUMBER:
                result = "ordinal";
                break;
            case NUMBERING_CARDINAL_TEXT:
                result = "cardinal";
                break;
            case NUMBERING_ORDINAL_TEXT:
                result = "ordinal text";
                break;
            case NUMBERING_BYTE_DOUBLE:
                result = "double byte";
                break;
            case NUMBERING_BYTE_SINGLE:
                result = "single byte";
                break;
            case NUMBERING_CIRCLE:
                result = "circle";
                break;
            case NUMBERING_LEADING_ZERO:
                result = "leading zero";
                break;
            case NUMBERING_BULLET:
                result = "bullet";
                break;
            case NUMBERING_PAGE_NUMBER:
                result = "page number";
                break;
            case NUMBERING_LEADING_ZEROS_2:
                result = "2 leading zeros";
                break;
            case NUMBERING_LEADING_ZEROS_3:
                result = "3 leading zeros";
                break;
            case NUMBERING_LEADING_ZEROS_4:
                result = "4 leading zeros";
                break;
            case NUMBERING_NONE:
                result = "none";
                break;
            default:
                result = "unknown";
        }

        return result;
    }

    public int getStart() {
        return start;
    }

    public RtfTextAfter getTextAfter() {
        return textAfter;
    }

    public RtfTextBefore getTextBefore() {
        return textBefore;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isCapitals() {
        return capitals;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isSmallCapitals() {
        return smallCapitals;
    }

    public boolean isStriked() {
        return striked;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    @Override
    public void reset() {
        // Defaults: left alignment, all style flags off, colour index -1, no override index,
        // NUMBERING_NONE and start 1.
        alignment = ALIGNMENT_LEFT;
        bold = false;
        capitals = false;
        foregroundColorIndex = -1;
        italic = false;
        listOverrideIndex = null;
        numbering = NUMBERING_NONE;
        smallCapitals = false;
        start = 1;
        striked = false;
        // Fresh objects each time, so text set before a reset is replaced, not cleared in place.
        textAfter = new RtfTextAfter();
        textBefore = new RtfTextBefore();
        underlined = false;

        // The check uses the receiver passed to the constructor. Because RtfSectionProperties sets
        // levels 0 to 8 itself, this branch leaves its levels intact when it resets its
        // numberings.
        if (getReceiver() instanceof RtfTextParagraphProperties) {
            level = 0;
        }
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setCapitals(boolean capitals) {
        this.capitals = capitals;
    }

    public void setForegroundColorIndex(int foregroundColorIndex) {
        this.foregroundColorIndex = foregroundColorIndex;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Autoboxed into the Integer field; a later call replaces the value, and there is no setter
     * for null.
     */
    public void setListOverrideIndex(int listOverrideIndex) {
        this.listOverrideIndex = listOverrideIndex;
    }

    public void setNumbering(int numbering) {
        this.numbering = numbering;
    }

    public void setSmallCapitals(boolean smallCapitals) {
        this.smallCapitals = smallCapitals;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setStriked(boolean striked) {
        this.striked = striked;
    }

    public void setTextAfter(RtfTextAfter textAfter) {
        this.textAfter = textAfter;
    }

    public void setTextBefore(RtfTextBefore textBefore) {
        this.textBefore = textBefore;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }
}
