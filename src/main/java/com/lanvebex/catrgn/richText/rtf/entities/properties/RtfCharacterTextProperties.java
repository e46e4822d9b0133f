/*
 * Holds the character-level formatting for one receiving entity: a border block, a font-formatting
 * block, a style index and a Unicode count. The constructor creates both sub-blocks with this
 * object as their receiver before calling reset, because reset calls into them. The inherited copy
 * method builds a new instance and then calls copyAttributes, which gives the copy its own copies
 * of both sub-blocks and copies the two numbers.
 */
package com.lanvebex.catrgn.richText.rtf.entities.properties;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfBorderProperties;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfFontFormattingProperties;

import java.io.IOException;

public class RtfCharacterTextProperties extends RtfProperties {

    private RtfBorderProperties border;

    private RtfFontFormattingProperties fontFormatting;

    private int styleIndex;

    private int unicodeCount;

    public RtfCharacterTextProperties(RtfEntity receiver) {
        super(receiver);
        border = new RtfBorderProperties(this);
        fontFormatting = new RtfFontFormattingProperties(this);
        // Must follow the sub-block creation above, since reset calls reset on both; it sets style
        // index -1 and Unicode count 1.
        reset();
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

    @Override
    protected void copyAttributes(RtfEntity entity) throws RtfException {
        RtfCharacterTextProperties target = (RtfCharacterTextProperties) entity;

        // The sub-blocks are copied with the target as receiver, so the copy never shares border
        // or font objects with this instance.
        target.border = (RtfBorderProperties) border.copy(target);
        target.fontFormatting = (RtfFontFormattingProperties) fontFormatting.copy(target);
        target.styleIndex = styleIndex;
        target.unicodeCount = unicodeCount;
    }

    public RtfBorderProperties getBorder() {
        return border;
    }

    /**
     * Returns the value written by setStyle, or -1 after reset.
     */
    public int getCharacterStyle() {
        return styleIndex;
    }

    public RtfFontFormattingProperties getFontFormatting() {
        return fontFormatting;
    }

    public int getUnicodeCount() {
        return unicodeCount;
    }

    @Override
    public void reset() {
        border.reset();
        fontFormatting.reset();
        styleIndex = -1;
        unicodeCount = 1;
    }

    public void setBorder(RtfBorderProperties border) {
        this.border = border;
    }

    public void setStyle(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    public void setUnicodeCount(int unicodeCount) {
        this.unicodeCount = unicodeCount;
    }
}
