/*
 * Fills the shared STYLESHEET once, when the class initializes, by parsing the contents.css
 * resource beside this class as UTF-8.
 */
package com.lanvebex.catrgn.richText.html.css.ckeditor;

import com.lanvebex.catrgn.richText.html.css.CssReader;
import com.lanvebex.catrgn.richText.html.css.CssStylesheet;
import com.lanvebex.doelan.parsing.ReaderParserInput;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class CKEditorStylesheet {
    public static final CssStylesheet STYLESHEET = new CssStylesheet();
    
    static {
        try {
            InputStream in = CKEditorStylesheet.class.getResourceAsStream("contents.css");
            CssReader.read(new ReaderParserInput(new InputStreamReader(in, StandardCharsets.UTF_8)), STYLESHEET);
        }
        catch (IOException|RuntimeException ex) {
            ex.printStackTrace();
        }
    }
    
}
