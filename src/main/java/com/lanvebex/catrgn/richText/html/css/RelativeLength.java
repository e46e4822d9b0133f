/*
 * Holds a length as a factor of a relative unit and converts it to twips with the unit's fixed
 * defaultSize, not any surrounding context.
 */
package com.lanvebex.catrgn.richText.html.css;

public class RelativeLength implements Length {
    public final RelativeLengthUnit unit;
    public final float factor;
    
    public RelativeLength(RelativeLengthUnit unit, float l) {
        this.unit = unit;
        factor = l;
    }

    @Override
    public int absolute() {
        // Truncates toward zero; e.g. 1.5 EM gives (int)(1.5 * 200) = 300.
        return (int) (factor * unit.defaultSize);
    }
    
    @Override
    public String toString() {
        return factor + unit.name();
    }
}
