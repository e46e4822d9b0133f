/*
 * Streams indented XML to a UTF-8 file: open creates the writer and tag stack, the tag and text
 * calls write content in document order, and close releases the writer, after which open must be
 * called again. A start tag is left without its closing '>' until the next call shows whether it
 * gets content. The stack of open tag names supplies both the indentation depth and the name
 * endTag writes. For example beginTag a, text x, endTag writes <a>x</a> on one line, while
 * beginTag a, emptyTag b, endTag puts <b /> on its own tab-indented line between <a> and </a>.
 */
package com.lanvebex.catrgn.otscript.util;

import com.lanvebex.catrgn.otscript.eval.EvalException;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class OtsXmlGen {
    Writer out = null; //< output writer
    boolean crBecomeLf = false; //< \n are converted to \&#10;
    ArrayList<String> tagNames; //< stack of tag names
    /**
     * True from beginTag until the next write: the start tag still lacks '>', so endTag can close
     * it as ' />'.
     */
    boolean isEmptyTag; //< the last opened tag has no contents
    /**
     * Set false by beginTag and true once a child element ends; endTag uses it to put the closing
     * tag on a new indented line or directly after text. text leaves it unchanged.
     */
    boolean hasNonText; //< the last opened tag has no text
    public void open(String localFilePath) throws EvalException {
        try {
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(localFilePath), Charset.forName("UTF-8")));
            tagNames = new ArrayList<>();
            isEmptyTag = false;
            hasNonText = true;
       } catch (FileNotFoundException xany) { throw new EvalException(xany); }
    }
    public OtsXmlGen close() throws EvalException {
        try { out.close(); } catch (IOException xany) { throw new EvalException(xany); } finally { out = null; }
        return this;
    }
    public void declareDTD(String sysId, String docKey) throws EvalException {
        try {
            out.append("<!DOCTYPE ").append(docKey).append(" SYSTEM \"").append(sysId).append("\">\n");;
        } catch(IOException xany) { throw new EvalException(xany); }
    }
    public OtsXmlGen setCrBecomeLf() { crBecomeLf = true; return this; } 
    public OtsXmlGen text(String value) throws EvalException {
        try {
            // Only '>' closes the pending start tag here, with no newline, so the text stays on
            // the tag's line.
            if (isEmptyTag) { out.append('>'); }
            putXmlValue(value);
            isEmptyTag = false;
        } catch (IOException xany) { throw new EvalException(xany); }
        return this;
    }
    public OtsXmlGen beginTag(String tagName, List<String> params) throws EvalException {
        try {
            if (isEmptyTag) { out.append(">\n"); /*end the last empty tag*/ }
            putIndent();
            out.append('<').append(tagName);
            putAttributes(params);
            tagNames.add(tagName);
            isEmptyTag = true;
            hasNonText = false;
       } catch (IOException xany) { throw new EvalException(xany); }
        return this;
    }
    public OtsXmlGen beginTag(String tagName, List<String> params1, List<String> params2) throws EvalException {
        try {
            if (isEmptyTag) { out.append(">\n"); /*end the last empty tag*/ }
            putIndent();
            out.append('<').append(tagName);
            putAttributes(params1, params2);
            tagNames.add(tagName);
            isEmptyTag = true;
            hasNonText = false;
       } catch (IOException xany) { throw new EvalException(xany); }
        return this;
    }
    public OtsXmlGen endTag() throws EvalException {
        try {
            // Popped before indenting, so the closing tag lines up with its start tag; with no
            // open tag remove(-1) throws IndexOutOfBoundsException, which is not caught.
            String tagName = tagNames.remove(tagNames.size()-1);
            if (isEmptyTag) { out.append(" />\n"); }
            else {
                if (hasNonText) { putIndent(); } 
                out.append("</").append(tagName).append(">\n");
            }
            isEmptyTag = false;
            hasNonText = true;
        } catch (IOException xany) { throw new EvalException(xany); }
        return this;
    }
    public OtsXmlGen emptyTag(String tagName, List<String> params) throws EvalException {
        try {
            if (isEmptyTag) { out.append(">\n"); /*end the last empty tag*/ }
            putIndent();
            out.append('<').append(tagName);
            putAttributes(params);
            out.append(" />\n");
            isEmptyTag = false;
            hasNonText = true; 
        } catch (IOException xany) { throw new EvalException(xany); }
        return this;
    }
    public void putAttributes(List<String> params) throws IOException {
        // params alternate name and value; the bound size-1 drops an unpaired trailing name, so
        // five entries give two attributes and an empty list gives none.
        for (int i=0, last=params.size()-1; i < last; i+=2) {
            out.append(' ').append(params.get(i)); out.append("='"); putXmlValue(params.get(i+1)); out.append('\''); 
        }        
    }
    public void putAttributes(List<String> params1, List<String> params2) throws IOException {
        // Names come from params1 and values by index from params2; a name without a value is
        // written as '' and surplus values are ignored.
        for (int i=0, size=params1.size(), size2=params2.size(); i < size; i++) {
            out.append(' ').append(params1.get(i)); out.append("='"); if (i<size2) { putXmlValue(params2.get(i)); } out.append('\'');
        }  
    }
    public void putIndent() throws IOException { for (int d=0, depth=tagNames.size(); d < depth; d++) { out.append('\t'); } }
    /**
     * Escapes only <, & and ', enough for text and for the single-quoted attribute values written
     * here; with crBecomeLf a newline becomes &#10; so it survives attribute-value normalization
     * instead of turning into a space.
     */
    public static final void putXmlValue(Appendable out, boolean crBecomeLf, String xmlval) throws IOException { //e.g. text or attribute value between quotes
        for (int i=0, len=xmlval.length(); i < len; i++) {
            char c = xmlval.charAt(i);
            switch (c) {
            case '<': out.append("&lt;"); break;
            case '&': out.append("&amp;"); break;
            case '\'': out.append("&apos;"); break;
            case '\n': if (crBecomeLf) { out.append("&#10;"); } else { out.append(c); } break;
            default: out.append(c);
            }
        }
    }
    public void putXmlValue(String xmlval) throws IOException { //e.g. text or attribute value between quotes
        putXmlValue(out, crBecomeLf, xmlval);
    }
}
