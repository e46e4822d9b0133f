package com.lanvebex.catrgn.richText.html.css;

/** Container for Width, Style and Color of a specific "border" side (top, bottom, left and right).
 *
 */
public class BorderFormat
{
    /**
     * Each part is a shared property reference, so writing through it changes the owning handler's
     * state.
     */
    public final CssHandler.Property<Integer> width;
    public final CssHandler.Property<String> style;
    public final CssHandler.Property<CssColor> color;

    BorderFormat(CssHandler.Property<Integer> width, CssHandler.Property<String> style, CssHandler.Property<CssColor> color)
    {
        this.width = width;
        this.style = style;
        this.color = color;
    }
}
