package com.lanvebex.catrgn.richText.rtf.entities.properties.common;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfProperties;

import java.io.IOException;

/**
 * Properties that are related to character font format.
 */
public class RtfFontFormattingProperties extends RtfProperties {

    /**
     * Index of color from color table used to paint character background, or -1 if not defined.
     */
    private int backgroundColorIndex;

    /**
     * Indicates whether the characters are in bold.
     */
    private boolean bold;

    /**
     * When 'true', the text is in capitals (text will be drawn as if it were written in capitals).
     */
    private boolean capitals;

    /**
     * Index of font face in font table used to paint characters.
     */
    private int fontIndex;

    /**
     * Index of color from color table used to paint character foreground, or -1 if not defined.
     */
    private int foregroundColorIndex;

    /**
     * When 'true', the text is in italic (text will be drawn as if it were written in italic).
     */
    private boolean italic;

    /**
     * When 'true', the text is in small capitals (text will be drawn as if it were written in small
     * capitals).
     */
    private boolean smallCapitals;

    /**
     * When 'true', the text is struck out (text will be drawn using single strikethrough line).
     */
    private boolean striked;

    /**
     * When 'true', the text is in subscript.
     */
    private boolean subscript;

    /**
     * When 'true', the text is in superscript.
     */
    private boolean superscript;

    /**
     * Color index of color from color table used to paint character underline, or -1 if not
     * defined.
     */
    private int underlineColorIndex;

    /**
     * When 'true', the text is underlined.
     */
    private boolean underlined;

    /**
     * Constructor.
     * @param parent the parent entity
     */
    public RtfFontFormattingProperties(RtfEntity parent) {
        // reset sets every color index to -1 ("not defined"), so a color is never taken as set
        // just because of the int default of 0.
        super(parent);
        reset();
    }

    @Override
    protected void copyAttributes(RtfEntity target) throws RtfException {
        // The target must be an RtfFontFormattingProperties, otherwise this cast throws
        // ClassCastException. All fields are primitives, so the copy shares nothing with this
        // instance.
        RtfFontFormattingProperties other = (RtfFontFormattingProperties) target;
        other.backgroundColorIndex = backgroundColorIndex;
        other.bold = bold;
        other.capitals = capitals;
        other.fontIndex = fontIndex;
        other.foregroundColorIndex = foregroundColorIndex;
        other.italic = italic;
        other.smallCapitals = smallCapitals;
        other.striked = striked;
        // Subscript and superscript are independent flags; nothing here stops both from being true
        // at the same time.
        other.subscript = subscript;
        other.superscript = superscript;
        other.underlineColorIndex = underlineColorIndex;
        other.underlined = underlined;
    }

    /**
     * Gets the backgroundColorIndex.
     * @return the backgroundColorIndex
     */
    public int getBackgroundColorIndex() {
        return backgroundColorIndex;
    }

    /**
     * Gets the font index.
     * @return the font index
     */
    public int getFontIndex() {
        return fontIndex;
    }

    /**
     * Gets the foreground color index.
     * @return the foreground color index
     */
    public int getForegroundColorIndex() {
        return foregroundColorIndex;
    }

    /**
     * Gets the underline color index.
     * @return the underline color index
     */
    public int getUnderlineColorIndex() {
        return underlineColorIndex;
    }

    /**
     * Indicates whether the characters are in bold.
     * @return <code>true</code> when the characters are in bold; <code>false</code> otherwise.
     */
    public boolean isBold() {
        return bold;
    }

    /**
     * Indicates whether the characters are in capitals.
     * @return <code>true</code> when the characters are in capitals; <code>false</code> otherwise.
     */
    public boolean isCapitals() {
        return capitals;
    }

    /**
     * Indicates whether the characters are in italic.
     * @return <code>true</code> when the characters are in italic; <code>false</code> otherwise.
     */
    public boolean isItalic() {
        return italic;
    }

    /**
     * Indicates whether the characters are in small capitals.
     * @return <code>true</code> when the characters are in small capitals; <code>false</code>
     * otherwise.
     */
    public boolean isSmallCapitals() {
        return smallCapitals;
    }

    /**
     * Indicates whether the characters are struck.
     * @return <code>true</code> when the characters are struck; <code>false</code> otherwise.
     */
    public boolean isStriked() {
        return striked;
    }

    /**
     * Indicates whether the characters are in subscript.
     * @return <code>true</code> when the characters are in subscript; <code>false</code> otherwise.
     */
    public boolean isSubscript() {
        return subscript;
    }

    /**
     * Indicates whether the characters are in superscript.
     * @return <code>true</code> when the characters are in superscript; <code>false</code>
     * otherwise.
     */
    public boolean isSuperscript() {
        return superscript;
    }

    /**
     * Indicates whether the characters are underlined.
     * @return <code>true</code> when the characters are underlined; <code>false</code> otherwise.
     */
    public boolean isUnderlined() {
        return underlined;
    }

    /**
     * Sets the backgroundColorIndex.
     * @param backgroundColorIndex the backgroundColorIndex to set
     */
    public void setBackgroundColorIndex(int backgroundColorIndex) {
        this.backgroundColorIndex = backgroundColorIndex;
    }

    /**
     * Sets the bold indicator.
     * @param bold <code>true</code> to make the characters bold; <code>false</code> otherwise.
     */
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    /**
     * Sets the capitals indicator.
     * @param capitals <code>true</code> to make the characters in capitals; <code>false</code>
     * otherwise.
     */
    public void setCapitals(boolean capitals) {
        // Capitals and small capitals are stored separately and can both be true; no precedence
        // between them is applied here.
        this.capitals = capitals;
    }

    /**
     * Sets the font index.
     * @param fontIndex the font index to set
     */
    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    /**
     * Sets the foregroundColorIndex.
     * @param foregroundColorIndex the foregroundColorIndex to set
     */
    public void setForegroundColorIndex(int foregroundColorIndex) {
        this.foregroundColorIndex = foregroundColorIndex;
    }

    /**
     * Sets the italic indicator.
     * @param italic <code>true</code> to make the characters italic; <code>false</code> otherwise.
     */
    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    /**
     * Sets the small capitals indicator.
     * @param smallCapitals <code>true</code> to make the characters in small capitals;
     * <code>false</code> otherwise.
     */
    public void setSmallCapitals(boolean smallCapitals) {
        this.smallCapitals = smallCapitals;
    }

    /**
     * Sets the struck indicator.
     * @param striked <code>true</code> to make the characters struck; <code>false</code> otherwise.
     */
    public void setStriked(boolean striked) {
        this.striked = striked;
    }

    /**
     * Sets the subscript indicator.
     * @param subscript <code>true</code> to make the characters in subscript; <code>false</code>
     * otherwise.
     */
    public void setSubscript(boolean subscript) {
        this.subscript = subscript;
    }

    /**
     * Sets the superscript indicator.
     * @param superscript <code>true</code> to make the characters in superscript;
     * <code>false</code>
     * otherwise.
     */
    public void setSuperscript(boolean superscript) {
        this.superscript = superscript;
    }

    /**
     * Sets the underlineColorIndex.
     * @param underlineColorIndex the underlineColorIndex to set
     */
    public void setUnderlineColorIndex(int underlineColorIndex) {
        this.underlineColorIndex = underlineColorIndex;
    }

    /**
     * Sets the underlined indicator.
     * @param underlined <code>true</code> to underline the characters; <code>false</code>
     * otherwise.
     */
    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

    @Override
    public void reset() {
        this.backgroundColorIndex = -1;
        this.bold = false;
        this.capitals = false;
        // The font index defaults to 0, not -1, so with no font set, the first entry of the font
        // table is used.
        this.fontIndex = 0;
        this.foregroundColorIndex = -1;
        this.italic = false;
        this.smallCapitals = false;
        this.striked = false;
        this.subscript = false;
        this.superscript = false;
        // Underline color is tracked apart from the underlined flag; it stays -1 unless it is set,
        // even on underlined text.
        this.underlineColorIndex = -1;
        this.underlined = false;
    }
}
