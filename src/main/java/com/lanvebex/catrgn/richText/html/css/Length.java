package com.lanvebex.catrgn.richText.html.css;

/**
 * Implementations reduce a length to twips.
 */
public interface Length {
    /** Return the size in twips corresponding to this length. */
    int absolute();
}
