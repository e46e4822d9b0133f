// Stand-in for the graphics library's text attributes (com.lanvebex.elorn.ngc).
package com.lanvebex.elorn.ngc;

import java.awt.Font;

public class TextAttrs {
	public final String fontFamily;
	/** Font size, in user units. */
	public final float fontHeight;
	public final boolean bold;
	public final boolean italic;

	public TextAttrs(String fontFamily, float fontHeight) {
		this(fontFamily, fontHeight, false, false);
	}

	public TextAttrs(String fontFamily, float fontHeight, boolean bold, boolean italic) {
		this.fontFamily = fontFamily;
		this.fontHeight = fontHeight;
		this.bold = bold;
		this.italic = italic;
	}

	public Font toAwtFont() {
		return new Font(fontFamily, (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0), 1).deriveFont(fontHeight);
	}
}
