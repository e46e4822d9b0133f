/*
 * Holds section-level settings: four borders, a style index and nine numbering levels. The
 * constructor creates the nine numbering blocks with this object as receiver and sets their levels
 * 0 to 8 before calling reset. Numbering reset clears the level only for paragraph owners, so
 * those levels survive this reset and later ones. getNumberingProperties takes a 1-based level and
 * clamps values above nine. copyAttributes gives the copy new borders and a new array of copied
 * numbering blocks.
 */
package com.lanvebex.catrgn.richText.rtf.entities.properties;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfBorderProperties;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RtfSectionProperties extends RtfProperties {

    public static final Logger LOGGER = Logger.getLogger(RtfSectionProperties.class.getName());

    private RtfBorderProperties borderBottom;
    private RtfBorderProperties borderLeft;
    private RtfBorderProperties borderRight;
    private RtfBorderProperties borderTop;
    private RtfNumberingProperties[] numberings;
    private int styleIndex;

    public RtfSectionProperties(RtfEntity receiver) {
        super(receiver);
        this.borderBottom = new RtfBorderProperties(this);
        this.borderLeft = new RtfBorderProperties(this);
        this.borderRight = new RtfBorderProperties(this);
        this.borderTop = new RtfBorderProperties(this);
        // The size 9 is also written out in copyAttributes and getNumberingProperties, so all
        // three must change together.
        this.numberings = new RtfNumberingProperties[9];

        for (int i = 0; i < numberings.length; ++i) {
            numberings[i] = new RtfNumberingProperties(this);
            // Set after construction, because the constructor's reset does not assign a level for
            // this kind of owner.
            numberings[i].setLevel(i);
        }

        reset();
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

    @Override
    protected void copyAttributes(RtfEntity entity) throws RtfException {
        RtfSectionProperties target = (RtfSectionProperties) entity;

        target.borderBottom = (RtfBorderProperties) borderBottom.copy(target);
        target.borderLeft = (RtfBorderProperties) borderLeft.copy(target);
        target.borderRight = (RtfBorderProperties) borderRight.copy(target);
        target.borderTop = (RtfBorderProperties) borderTop.copy(target);
        // A new array is filled with copies whose receiver is the target, so the source and the
        // copy share no numbering objects.
        target.numberings = new RtfNumberingProperties[9];
        target.styleIndex = styleIndex;

        for (int i = 0; i < numberings.length; ++i) {
            target.numberings[i] = (RtfNumberingProperties) numberings[i].copy(target);
        }
    }

    public RtfBorderProperties getBorderBottom() {
        return borderBottom;
    }

    public RtfBorderProperties getBorderLeft() {
        return borderLeft;
    }

    public RtfBorderProperties getBorderRight() {
        return borderRight;
    }

    public RtfBorderProperties getBorderTop() {
        return borderTop;
    }

    public RtfNumberingProperties[] getNumberings() {
        return numberings;
    }

    /**
     * Level is 1-based: 1 maps to index 0 and 9 to index 8. Above 9 it logs a warning and returns
     * index 8, so 12 logs "11" and returns level 9's block. A level of 0 or below gives a negative
     * index, and the array access throws ArrayIndexOutOfBoundsException.
     */
    public RtfNumberingProperties getNumberingProperties(int level) {
        if (level > 9) {
            LOGGER.log(Level.WARNING, "Attempt to access NumberingProperties level - " + (level - 1));
        }
        return numberings[(level > 9) ? 9 - 1 : level - 1];
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    @Override
    public void reset() {
        borderBottom.reset();
        borderLeft.reset();
        borderRight.reset();
        borderTop.reset();

        // Resets each level's formatting, but not its level number.
        for (int i = 0; i < numberings.length; ++i) {
            numberings[i].reset();
        }

        // -1 is the value reported before any setStyleIndex call.
        styleIndex = -1;
    }

    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }
}
