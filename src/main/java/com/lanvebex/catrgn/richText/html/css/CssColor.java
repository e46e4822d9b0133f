package com.lanvebex.catrgn.richText.html.css;

import com.lanvebex.elorn.ngc.style.CssNamedColor;

/** Color represented by Css.
 *
 * Here we are not interest in alpha (transparency).
 */
public interface CssColor
{
    /** Get the color as RGB integer. */
    public int rgb();

    /** Get the color as either name (for a named color) or otherwise an hexa value.
     *
     * @return a CSS named color or an hexadecimal RGB value prefixed with '#'
     */
    public String nameOrHex();

    /** CssColor implemented as RGB triplet. */
    public static class RGB implements CssColor
    {
        /**
         * Only the low 24 bits are used. nameOrHex() formats the value as six uppercase hex
         * digits, so 0xFF0000 becomes "#FF0000".
         */
        public final int code;

        /** Sole constructor: code is 0x00RRGGBB. */
        public RGB(int code)
        {
            this.code = code;
        }

        @Override public String nameOrHex()
        {
            return String.format("#%06X", this.code);
        }

        @Override public int rgb()
        {
            return this.code;
        }
    }

    /** CssColor implemented from CssNamedColor. */
    public static class Named implements CssColor
    {
        public final CssNamedColor name;

        /** Sole constructor. */
        public Named(CssNamedColor name)
        {
            this.name = name;
        }

        @Override public String nameOrHex()
        {
            // Uses the enum constant name as the CSS keyword.
            return this.name.name();
        }

        @Override public int rgb()
        {
            return this.name.rgb;
        }
    }
}
