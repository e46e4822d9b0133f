/*
 * Wraps a length already in twips: absolute returns it unchanged and toString appends the unit,
 * e.g. 120twips.
 */
package com.lanvebex.catrgn.richText.html.css;

public class TwipsLength implements Length {
    public final int value;
    
    public TwipsLength(int i) {
        value = i;
    }

    public int absolute() {
        return value;
    }

    @Override
    public String toString() {
        return value + "twips";
    }
}
