/*
 * Lists relative length units, each with a fixed default size in twips that
 * RelativeLength.absolute multiplies by.
 */
package com.lanvebex.catrgn.richText.html.css;

public enum RelativeLengthUnit {
    EM(200), EX(100), REM(200), PERCENT(16000);
    
    /** Default length in twips */
    public final int defaultSize;    
    private RelativeLengthUnit(int s) {
        defaultSize = s;
    }

    /**
     * Picks the reference size matching this unit, with EM taking the default branch. E.g. EX with
     * factor 2 and ex 100 gives 200.
     */
    int absoluteLength(int factor, int rem, int ex, int em, int percent) {
        switch (this) {
        case EX: return factor * ex;
        case REM: return factor * rem;
        case PERCENT: return factor * percent;
        default:
            return factor * em;
        }
    }
}
