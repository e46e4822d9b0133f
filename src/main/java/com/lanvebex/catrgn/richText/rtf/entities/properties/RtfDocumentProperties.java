/*
 * Holds document-wide settings: four edge borders, a charset name with a code page, a default font
 * index and a default language number. The constructor creates the four border blocks with this
 * object as receiver, then reset assigns defaults to everything. printCharset turns the stored
 * charset name into a name Java can use, consulting the code page only for "ansicpg".
 * copyAttributes gives the copy its own border blocks and copies the remaining plain values.
 */
package com.lanvebex.catrgn.richText.rtf.entities.properties;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.common.RtfBorderProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfDocument;

import java.io.IOException;
import java.nio.charset.Charset;

public class RtfDocumentProperties extends RtfProperties {

    private RtfBorderProperties borderBottom;
    private RtfBorderProperties borderLeft;
    private RtfBorderProperties borderRight;
    private RtfBorderProperties borderTop;
    private String charset;
    private int charsetCodePage;
    private int defaultFont;
    private int defaultLanguage;

    public RtfDocumentProperties(RtfDocument receiver) {
        super(receiver);
        this.borderBottom = new RtfBorderProperties(this);
        this.borderLeft = new RtfBorderProperties(this);
        this.borderRight = new RtfBorderProperties(this);
        this.borderTop = new RtfBorderProperties(this);
        // Runs last because it resets the four borders, which must already exist.
        reset();
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

    @Override
    protected void copyAttributes(RtfEntity entity) throws RtfException {
        RtfDocumentProperties target = (RtfDocumentProperties) entity;

        // Each border is copied with the target as its receiver, so border changes on the copy
        // leave this instance untouched.
        target.borderBottom = (RtfBorderProperties) borderBottom.copy(target);
        target.borderLeft = (RtfBorderProperties) borderLeft.copy(target);
        target.borderRight = (RtfBorderProperties) borderRight.copy(target);
        target.borderTop = (RtfBorderProperties) borderTop.copy(target);
        target.charset = charset;
        target.charsetCodePage = charsetCodePage;
        target.defaultFont = defaultFont;
        target.defaultLanguage = defaultLanguage;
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

    public String getCharset() {
        return charset;
    }

    public int getCharsetCodePage() {
        return charsetCodePage;
    }

    public int getDefaultFont() {
        return defaultFont;
    }

    public int getDefaultLanguage() {
        return defaultLanguage;
    }

    /**
     * Maps the stored name in three cases: "ansi" gives the JVM's default charset name, "ansicpg"
     * gives "windows-" plus the code page (code page 1252 gives "windows-1252"), and anything
     * else, including null, is returned unchanged.
     */
    public String printCharset() {
        final String result;

        if ("ansi".equals(charset)) {
            // The result depends on the running JVM's default charset, so the same document can
            // print different names on different machines.
            result = Charset.defaultCharset().name();
        } else if ("ansicpg".equals(charset)) {
            // The code page is used as stored, with no check; straight after reset it is 0.
            result = "windows-" + charsetCodePage;
        } else {
            result = charset;
        }

        return result;
    }

    @Override
    public void reset() {
        borderBottom.reset();
        borderLeft.reset();
        borderRight.reset();
        borderTop.reset();
        // Defaults after reset: charset "ansi", code page 0, default font 0, default language
        // 1033.
        charset = "ansi";
        charsetCodePage = 0;
        defaultFont = 0;
        defaultLanguage = 1033;
    }

    public void setBorderBottom(RtfBorderProperties borderBottom) {
        this.borderBottom = borderBottom;
    }

    public void setBorderLeft(RtfBorderProperties borderLeft) {
        this.borderLeft = borderLeft;
    }

    public void setBorderRight(RtfBorderProperties borderRight) {
        this.borderRight = borderRight;
    }

    public void setBorderTop(RtfBorderProperties borderTop) {
        this.borderTop = borderTop;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setCharsetCodePage(int charsetCodePage) {
        this.charsetCodePage = charsetCodePage;
    }

    public void setDefaultFont(int defaultFont) {
        this.defaultFont = defaultFont;
    }

    public void setDefaultLanguage(int defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }
}
