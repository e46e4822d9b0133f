/*
 * Declares reading the clipboard text and setting it; DUMMY answers null to both.
 */
package com.lanvebex.catrgn.otscript.core;

public interface ClipboardMethods extends SpecialMethods {
    public static ClipboardMethods DUMMY = new ClipboardMethods() {
        public String clipboard() {
            return null;
        };
        
        public String clipboard(String str) {
            return null;
        }
    };

    public String clipboard();
    
    public String clipboard(String str);
}
