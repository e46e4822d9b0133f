package com.lanvebex.catrgn.richText.html.css;

import com.lanvebex.elorn.ngc.style.Colors;
import com.lanvebex.elorn.ngc.style.CssNamedColor;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Utilities for handling colors.
 *
 */
public abstract class CssColors
{
    /**
     * Accepts #RGB, #RGBA, #RRGGBB and #RRGGBBAA forms.
     */
    public static final Pattern PATTERN_COLOR_HEXA = Pattern.compile("#(?:\\p{XDigit}{8}|\\p{XDigit}{6}|\\p{XDigit}{3,4})");
    /**
     * Group 1 is the function name, groups 2 to 4 are the components, and the optional group 5 is
     * alpha. The pattern uses find(), so surrounding text is tolerated.
     */
    public static final Pattern PATTERN_COLOR_CTOR = Pattern.compile("(rgba?|hsla?)\\s*\\(\\s*(\\d+%?)\\s*,\\s*(\\d+%?)\\s*,\\s*(\\d+%?)\\s*(?:,\\s*(\\d+%?|\\d*\\.\\d+)\\s*)?\\)");

    static final Map<String, CssColor> NAMED_COLORS = initNamedColors();

    /** Parse colors.
     *
     * @param color string color (hexadecimal, constructor syntax or named)
     * @param alpha single element array to return the alpha value, when given.
     * @return a CSS rgb color, or null if not recognized. Here we are not interest in alpha (transparency).
     */
    public static CssColor parseColor(String color, float[] alpha)
    {
        // The alpha array must have at least one slot whenever the color may carry alpha. It is
        // left untouched when there is none. Hex input is checked only by its length, so a non-hex
        // digit throws NumberFormatException.
        if (color.startsWith("#"))
        {
            switch (color.length())
            {
                case 9:
                    // Alpha is read from the last two digits, then control falls through to the
                    // RGB case. For example, "#FF000080" gives an alpha of 128/255, about 0.5.
                    alpha[0] = Integer.parseInt(color.substring(7), 16) / 255f;
                case 7:
                    return new CssColor.RGB(Integer.parseInt(color.substring(1, 7), 16));
                case 5:
                    // Alpha is read from the last digit, then control falls through to the short
                    // RGB case.
                    alpha[0] = Integer.parseInt(color.substring(4), 16) / 15f;
                case 4:
                    int scolor = Integer.parseInt(color.substring(1, 4), 16);
                    // Doubles each nibble: 0xF00 times 0x1100 gives 0xFF0000, so "#F80" becomes
                    // 0xFF8800.
                    return new CssColor.RGB(((scolor & 0xF00) * 0x1100) | ((scolor & 0xF0) * 0x110) | ((scolor & 0xF) * 0x11));

                default:
                    return null;
            }
        }
        else
        {
            Matcher mctor;

            if ((mctor = PATTERN_COLOR_CTOR.matcher(color)).find())
            {
                switch (mctor.group(1))
                {
                    case "hsl":
                    case "hsla":
                        if ("hsla".equals(mctor.group(1)) && mctor.group(5) != null)
                            alpha[0] = realOrPercent(mctor.group(5), 1f);
                        // The hue is in degrees or a percent of 360, scaled to the 0-1 range that
                        // HSBtoRGB expects. Saturation and lightness are converted to HSB
                        // saturation and brightness first.
                        float h = intOrPercent(mctor.group(2), 360)/360f;
                        float s = realOrPercent(mctor.group(3), 1f);
                        float l = realOrPercent(mctor.group(4), 1f);
                        float v = l + s * Math.min(l, 1f - l);
                        s = v == 0f ? 0f : 2f * (1f - l / v);
                        // HSBtoRGB sets the top byte to 0xFF, so it is masked off to keep this
                        // code within 24 bits.
                        return new CssColor.RGB(Color.HSBtoRGB(h, s, v) & 0xFFFFFF);

                    case "rgba":
                        // In rgba and hsla the fourth argument is optional in the pattern. When it
                        // is absent, group 5 is null and alpha is left untouched.
                        if (mctor.group(5) != null)
                            alpha[0] = realOrPercent(mctor.group(5), 1f);
                    case "rgb":
                    default:
                        int r = intOrPercent(mctor.group(2), 255);
                        int g = intOrPercent(mctor.group(3), 255);
                        int b = intOrPercent(mctor.group(4), 255);
                        return new CssColor.RGB(Colors.toRGBInteger(r, g, b));
                }
            }
            else
            {
                // Lookup is case-insensitive only when the map keys are lowercase enum names.
                return NAMED_COLORS.get(color.toLowerCase());
            }
        }
    }

    /** Parse an integer or percent, where percentage value refers to a maximum.
     *
     * @param text string to be parsed
     * @param max the maximum value (e.g. 255 for rgb primary color intensity) for percentage
     * @return a decimal integer or percent value of {@code max}
     */
    static int intOrPercent(String text, int max)
    {
        if (text.endsWith("%"))
            return Integer.parseInt(text.substring(0, text.length()-1)) * max / 100;
        else
            return Integer.parseInt(text);
    }

    /** Parse a real number or percent, where percentage value refers to a maximum.
     *
     * @param text string to be parsed
     * @param max the maximum value (e.g. 1 for saturation) for percentage
     * @return a decimal real value or percent value of {@code max}
     */
    static float realOrPercent(String text, float max)
    {
        if (text.endsWith("%"))
            return Float.parseFloat(text.substring(0, text.length()-1)) * max / 100f;
        else
            return Float.parseFloat(text);
    }

    static Map<String, CssColor> initNamedColors()
    {
        Map<String, CssColor> map = new HashMap<>();

        for (CssSystemColor css : CssSystemColor.values())
            map.put(css.name(), new CssColor.RGB(css.code));

        for (CssNamedColor css : CssNamedColor.values())
            map.put(css.name(), new CssColor.Named(css));

        return map;
    }
}
