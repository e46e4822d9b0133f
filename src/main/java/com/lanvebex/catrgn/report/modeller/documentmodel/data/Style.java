package com.lanvebex.catrgn.report.modeller.documentmodel.data;

import java.io.Serial;
import java.io.Serializable;

/**
 * The character style of a text or data: bold, italic and underlined flags.<br>
 */
public class Style implements Serializable {

    /** The Constant serialVersionUID. */
    @Serial
    private static final long serialVersionUID = 2318450786620174963L;

    /** Shows if the text is bold. */
    private boolean bold;

    /** Shows if the text is italic. */
    private boolean italic;

    /** Shows if the text is underlined. */
    private boolean underlined;

    /**
     * Copies this style.
     *
     * @return a new style with the same flags
     */
    public Style copy() {
        // The copy is a new instance, so changing its flags leaves this style unchanged. A new
        // Style has all flags false and writes no "style" key.
        Style lStyle = new Style();
        lStyle.bold = bold;
        lStyle.italic = italic;
        lStyle.underlined = underlined;
        return lStyle;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public void setBold(final boolean pBold) {
        bold = pBold;
    }

    public void setItalic(final boolean pItalic) {
        italic = pItalic;
    }

    public void setUnderlined(final boolean pUnderlined) {
        underlined = pUnderlined;
    }

}
