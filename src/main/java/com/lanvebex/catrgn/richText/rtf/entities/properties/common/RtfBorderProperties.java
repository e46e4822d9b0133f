package com.lanvebex.catrgn.richText.rtf.entities.properties.common;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfProperties;

import java.io.IOException;

/**
 * Properties that can be associated to a border: a thickness, a color reference to the color
 * table, a style and a width.
 */
public class RtfBorderProperties extends RtfProperties {

    /**
     * Default width for simple border.
     */
    public static final int SIMPLE_BORDER_WIDTH = 10;

    /**
     * The border style should not be visible.
     */
    public static final int STYLE_NONE = 0;

    /**
     * The border style can draw dashed lines (" - - - - - - - - ").
     */
    public static final int STYLE_DASHED = 1;

    /**
     * The border style can draw small dashed lines ("-- -- -- --").
     */
    public static final int STYLE_DASHEDSMALL = 2;

    /**
     * The border style can draw bordered objects with line symbols that alternate between dashes and
     * dots ("-.-.-.-.").
     */
    public static final int STYLE_DOTDASHED = 3;

    /**
     * The border style can draw bordered objects with line symbols where every third symbol is a
     * dash ("-..-..-..").
     */
    public static final int STYLE_DOTDOTDASHED = 4;

    /**
     * The border style can draw a dotted line around the bordered object (" . . . . . . . . ").
     */
    public static final int STYLE_DOTTED = 5;

    /**
     * The border style can draw a double line around a bordered object.
     */
    public static final int STYLE_DOUBLE = 6;

    /**
     * The border style can draw an engraved border around the bordered object.
     */
    public static final int STYLE_ENGRAVED = 7;

    /**
     * The border style can draw an embossed border around the bordered object.
     */
    public static final int STYLE_EMBOSSED = 8;

    /**
     * The border style can draw a frame around the bordered object.
     */
    public static final int STYLE_FRAME = 9;

    /**
     * The border style can draw the thinnest allowable line (generally the thickness of a hair
     * line).
     */
    public static final int STYLE_HAIRLINE = 10;

    /**
     * The border style can draw a inset border around the bordered object.
     */
    public static final int STYLE_INSET = 11;

    /**
     * The border style can draw a outset border around the bordered object.
     */
    public static final int STYLE_OUTSET = 12;

    /**
     * The border style can draw a shadow beneath any bordered object.
     */
    public static final int STYLE_SHADOWED = 13;

    /**
     * The border style can draw striped lines around the bordered object.
     */
    public static final int STYLE_STRIPED = 14;

    /**
     * The border style can draw a triple line around the bordered object.
     */
    public static final int STYLE_TRIPLE = 15;

    /**
     * The border style can draw a wavy line around the bordered object.
     */
    public static final int STYLE_WAVY = 16;

    /**
     * The border style can draw a double wavy line around the bordered object.
     */
    public static final int STYLE_WAVYDOUBLE = 17;

    /**
     * No thickness for a border.
     */
    public static final int THICKNESS_NONE = 0;

    /**
     * Simple thickness for a border.
     */
    public static final int THICKNESS_SIMPLE = 1;

    /**
     * Double thickness for a border.
     */
    public static final int THICKNESS_DOUBLE = 2;

    /**
     * Index of color from color table used to draw border, or -1 if not defined.
     */
    private int colorIndex;

    /**
     * Style used to draw a border.
     */
    private int style;

    /**
     * Thickness used to draw a border lines.
     */
    private int thickness;

    /**
     * Width for the border in twips or -1 if not defined.
     */
    private int width;

    /**
     * Constructor.
     * @param parent the parent properties object
     */
    public RtfBorderProperties(RtfProperties parent) {
        super(parent);
        // reset sets colorIndex and width to -1, the "not defined" markers, instead of leaving the
        // int default of 0.
        reset();
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

    @Override
    protected void copyAttributes(RtfEntity target) throws RtfException {
        // The target must be an RtfBorderProperties, otherwise this cast throws
        // ClassCastException.
        RtfBorderProperties other = (RtfBorderProperties) target;
        other.colorIndex = colorIndex;
        other.style = style;
        other.thickness = thickness;
        // The raw width is copied, so an undefined -1 stays undefined in the copy and is not
        // turned into the approximation that getWidth computes.
        other.width = width;
    }

    /**
     * Gets the color index.
     * @return the color index
     */
    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * Gets the style.
     * @return the style
     * @see #STYLE_NONE
     * @see #STYLE_DASHED
     * @see #STYLE_DASHEDSMALL
     * @see #STYLE_DOTDASHED
     * @see #STYLE_DOTDOTDASHED
     * @see #STYLE_DOTTED
     * @see #STYLE_DOUBLE
     * @see #STYLE_ENGRAVED
     * @see #STYLE_EMBOSSED
     * @see #STYLE_FRAME
     * @see #STYLE_HAIRLINE
     * @see #STYLE_INSET
     * @see #STYLE_OUTSET
     * @see #STYLE_SHADOWED
     * @see #STYLE_STRIPED
     * @see #STYLE_TRIPLE
     * @see #STYLE_WAVY
     * @see #STYLE_WAVYDOUBLE
     */
    public int getStyle() {
        return style;
    }

    /**
     * Gets the style name.
     * @return the style name
     */
    public String getStyleName() {
        switch (style) {
            case STYLE_NONE:
                return "None";

            case STYLE_DASHED:
                return "Dashed";

            case STYLE_DASHEDSMALL:
                return "Small dashed";

            case STYLE_DOTDASHED:
                return "Dot dashed";

            case STYLE_DOTDOTDASHED:
                return "Dot dot dashed";

            case STYLE_DOTTED:
                return "Dotted";

            case STYLE_DOUBLE:
                return "Double";

            case STYLE_ENGRAVED:
                return "Engraved";

            case STYLE_EMBOSSED:
                return "Embossed";

            case STYLE_FRAME:
                return "Frame";

            case STYLE_HAIRLINE:
                return "Hairline";

            case STYLE_INSET:
                return "Inset";

            case STYLE_OUTSET:
                return "Outset";

            case STYLE_SHADOWED:
                return "Shadowed";

            case STYLE_STRIPED:
                return "Striped";

            case STYLE_TRIPLE:
                return "Triple";

            case STYLE_WAVY:
                return "Wavy";

            case STYLE_WAVYDOUBLE:
                return "Double wavy";

            default:
                // Unknown values keep their number in the name, for example "Unknown (42)", so bad
                // input can be traced.
                return "Unknown (" + style + ")";
        }
    }

    /**
     * Gets the thickness.
     * @return the thickness
     * @see #THICKNESS_NONE
     * @see #THICKNESS_SIMPLE
     * @see #THICKNESS_DOUBLE
     */
    public int getThickness() {
        return thickness;
    }

    /**
     * Gets the thickness name.
     * @return the thickness name
     */
    public String getThicknessName() {
        switch (thickness) {
            case THICKNESS_NONE:
                return "None";

            case THICKNESS_SIMPLE:
                return "Simple";

            case THICKNESS_DOUBLE:
                return "Double";

            default:
                return "Unknown (" + thickness + ")";
        }
    }

    /**
     * Gets the border width in twips. The method computes an approximation of the value if the
     * encoded value is -1.
     * @return the width
     */
    public int getWidth() {
        // When the width is undefined, it is derived from the thickness. For example, with
        // thickness 0 the width is 0, and with thickness 1 or 2 it is 10 twips, the same for
        // double as for simple.
        if (width == -1) {
            return (thickness == THICKNESS_NONE) ? 0 : SIMPLE_BORDER_WIDTH;
        }

        // An explicit width, 0 included, is returned unchanged whatever the thickness is.
        return width;
    }

    @Override
    public void reset() {
        this.colorIndex = -1;
        // With the defaults, an unset border has no style and no thickness, so getWidth reports 0.
        this.style = STYLE_NONE;
        this.thickness = THICKNESS_NONE;
        this.width = -1;
    }

    /**
     * Sets the color index.
     * @param colorIndex the value to set
     */
    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    /**
     * Sets the style.
     * @param style the value to set
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Sets the thickness.
     * @param thickness the value to set
     */
    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    /**
     * Sets the width in twips.
     * @param width the width to set
     */
    public void setWidth(int width) {
        // Passing -1 brings back the approximation computed in getWidth from the thickness.
        this.width = width;
    }
}
