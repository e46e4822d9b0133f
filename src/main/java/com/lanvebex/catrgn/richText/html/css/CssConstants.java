/*
 * Shared constants for CSS formatting. Change names each property reported through
 * ChangeListener.changedProperty. The small enums hold keyword values, and the numeric constants
 * give border widths, font weights and text-decoration bit flags. The remaining fields are shared
 * color, font-family and length instances.
 */
package com.lanvebex.catrgn.richText.html.css;

import com.lanvebex.elorn.ngc.style.CssNamedColor;

import java.util.Collections;
import java.util.List;

/** Constants and enumerations of properties that may be changed from CSS formatting.
 *
 */
public interface CssConstants
{
    /** CSS property that may change.
     *
     */
    public enum Change
    {
        FontFamily,
        FontStyle,
        FontWeight,
        TextDecoration,
        Color,
        BackgroundColor,
        Width,
        Height,
        TextAlign,
        VerticalAlign,
        MarginLeft,
        MarginRight,
        MarginTop,
        MarginBottom,
        /**
         * Each border side has Width, Style and Color entries, the three properties grouped by
         * BorderFormat.
         */
        BorderLeftWidth,
        BorderLeftStyle,
        BorderLeftColor,
        BorderRightWidth,
        BorderRightStyle,
        BorderRightColor,
        BorderTopWidth,
        BorderTopStyle,
        BorderTopColor,
        BorderBottomWidth,
        BorderBottomStyle,
        BorderBottomColor,
        BorderCollapse,
        Display
    }

    public enum FontStyle
    {
        normal,
        italic,
        oblique
    }

    public enum TextAlign
    {
        left,
        right,
        center,
        justify,
        justifyall
    }

    public enum VerticalAlign
    {
        baseline,
        superscript,
        subscript
    }

    public static enum BorderCollapse
    {
        /**
         * collapse maps to enabled true, separate to false.
         */
        collapse(true), separate(false);

        public final boolean enabled;

        BorderCollapse(boolean enabled)
        {
            this.enabled = enabled;
        }
    }

    /**
     * Keyword strings compared against raw property values.
     */
    public static final String INHERIT = "inherit"; //$NON-NLS-1$
    public static final String INITIAL = "initial"; //$NON-NLS-1$

    /**
     * Named instances, so nameOrHex gives the color name, not a hex value.
     */
    public static final CssColor COLOR_BLACK = new CssColor.Named(CssNamedColor.black);
    public static final CssColor COLOR_GRAY = new CssColor.Named(CssNamedColor.gray);

    /** Medium border width. */
    public static final int BORDER_WIDTH_MEDIUM = 30;

    /** Thin border width. */
    public static final int BORDER_WIDTH_THIN = 10;

    /** Thick border width. */
    public static final int BORDER_WIDTH_THICK = 60;

    public static final int CSS_NONE = 0x000000;

    /**
     * Both weights are on the CSS numeric font-weight scale.
     */
    public static final int FONTWEIGHT_BOLD = 700; /* 'Normalize Weight Value' rules says 700 */
    public static final int FONTWEIGHT_NORMAL = 400;

    /* Named fonts families. */
    public static final List<String> FONTFAMILIES_SERIF = Collections.singletonList("serif"); //$NON-NLS-1$
    /**
     * Single-element lists from Collections.singletonList, which cannot be modified.
     */
    public static final List<String> FONTFAMILIES_MONOSPACE = Collections.singletonList("monospace"); //$NON-NLS-1$

    /* bitmask values, valid for both set and get */
    public static final int TEXTDECORATION_LINETROUGH = 0x0000000000000004;
    /**
     * Flags combine with OR; underline plus line-through is 0x5, and a zero mask has no
     * decoration.
     */
    public static final int TEXTDECORATION_OVERLINE = 0x0000000000000002;
    public static final int TEXTDECORATION_UNDERLINE = 0x0000000000000001;

    /** Zero length shared instance */
    public final static TwipsLength ZERO_LENGTH = new TwipsLength(0);
}
