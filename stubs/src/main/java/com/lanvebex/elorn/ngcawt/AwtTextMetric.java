// Stand-in for the graphics library's AWT text measurer (com.lanvebex.elorn.ngcawt): measures
// with java.awt font metrics.
package com.lanvebex.elorn.ngcawt;

import com.lanvebex.elorn.ngc.TextAttrs;
import com.lanvebex.elorn.ngc.TextMetric;

import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

public class AwtTextMetric implements TextMetric {

	static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	LineMetrics lineMetrics(TextAttrs attrs) {
		return attrs.toAwtFont().getLineMetrics("Xg", FRC);
	}

	@Override
	public float getStringWidth(TextAttrs attrs, String text) {
		return (float) attrs.toAwtFont().getStringBounds(text, FRC).getWidth();
	}

	@Override
	public float getAscent(TextAttrs attrs) {
		return lineMetrics(attrs).getAscent();
	}

	@Override
	public float getDescent(TextAttrs attrs) {
		return lineMetrics(attrs).getDescent();
	}
}
