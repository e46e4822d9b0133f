// Stand-in for the graphics library's formatted text line (com.lanvebex.elorn.ngc.text).
package com.lanvebex.elorn.ngc.text;

public class TextLine {
	public final String text;
	public final float width;
	public final float height;

	public TextLine(String text, float width, float height) {
		this.text = text;
		this.width = width;
		this.height = height;
	}
}
