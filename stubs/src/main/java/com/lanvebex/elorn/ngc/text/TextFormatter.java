// Stand-in for the graphics library's text wrapper (com.lanvebex.elorn.ngc.text): breaks a text
// into lines that fit a width, at spaces where possible, else inside words.
package com.lanvebex.elorn.ngc.text;

import com.lanvebex.elorn.ngc.TextAttrs;
import com.lanvebex.elorn.ngc.TextMetric;

import java.util.ArrayList;
import java.util.List;

public class TextFormatter {
	final TextMetric metric;
	final TextAttrs attrs;

	public TextFormatter(TextMetric metric, TextAttrs attrs) {
		this.metric = metric;
		this.attrs = attrs;
	}

	public List<TextLine> formatText(String text, float maxWidth) {
		final List<TextLine> lines = new ArrayList<>();
		final float height = metric.getAscent(attrs) + metric.getDescent(attrs);
		for (String paragraph : text.split("\r?\n", -1)) {
			String rest = paragraph.trim();
			do {
				int end = rest.length();
				while (end > 1 && metric.getStringWidth(attrs, rest.substring(0, end)) > maxWidth) {
					final int space = rest.lastIndexOf(' ', end - 1);
					end = space > 0 ? space : end - 1;
				}
				final String line = rest.substring(0, end).trim();
				lines.add(new TextLine(line, metric.getStringWidth(attrs, line), height));
				rest = rest.substring(end).trim();
			} while (!rest.isEmpty());
		}
		return lines;
	}
}
