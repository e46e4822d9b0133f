package com.lanvebex.catrgn.richText.rtf.entities.properties;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;

import java.io.IOException;

/**
 * Properties that can be associated to a table.
 */
public class RtfTableProperties extends RtfProperties {

    /**
     * The style used to format the table (if any, otherwise the value is -1).
     */
    private int styleIndex;

    /**
     * Constructor.
     * @param parent the parent entity
     */
    public RtfTableProperties(RtfEntity parent) {
        super(parent);
        // The constructor ends with reset so a new table starts with no style, that is with
        // styleIndex at -1 rather than the int default of 0.
        reset();
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

    /**
     * Gets the style index.
     * @return the style index or -1
     */
    public int getStyleIndex() {
        return styleIndex;
    }

    @Override
    public void reset() {
        // -1 is the "no style" marker that getStyleIndex documents; 0 would read as a real style
        // index.
        this.styleIndex = -1;
    }

    /**
     * Sets the style index.
     * @param styleIndex the style index or -1
     */
    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }
}
