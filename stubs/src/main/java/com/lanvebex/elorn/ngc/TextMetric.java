// Stand-in for the graphics library's text measurer interface (com.lanvebex.elorn.ngc).
package com.lanvebex.elorn.ngc;

public interface TextMetric {
	float getStringWidth(TextAttrs attrs, String text);

	float getAscent(TextAttrs attrs);

	float getDescent(TextAttrs attrs);
}
