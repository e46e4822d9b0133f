package com.lanvebex.catrgn.report.adapter.rtf;

/**
 * The RTF font families (the control word is the constant's name), with the CSS generic family
 * each stands for and a font to use when only the family is known.
 */
public enum FontFamily {
	/**
	 * fnil and fbidi have no CSS name and no default font, so ofCssName never returns them and
	 * changeFont gets no fallback font from them.
	 */
	fnil(null, null),
	froman("serif", "Times New Roman"),
	fswiss("sans-serif", "Arial"),
	fmodern("monospace", "Courier New"),
	fscript("cursive", "Comic Sans MS"),
	fdecor("fantasy", "Impact"),
	ftech(null, "Symbol"),
	fbidi(null, null);

	/** CSS generic family name, or null when CSS has none. */
	public final String cssName;
	public final String defaultFont;

	FontFamily(String cssName, String defaultFont) {
		this.cssName = cssName;
		this.defaultFont = defaultFont;
	}

	/** The family of a CSS generic family name (case ignored); null for any other name. */
	public static FontFamily ofCssName(String name) {
		if (name != null) {
			for (FontFamily family : values()) {
				// The name is trimmed and compared without case, so " Serif " gives froman.
				if (family.cssName != null && family.cssName.equalsIgnoreCase(name.trim())) {
					return family;
				}
			}
		}
		return null;
	}
}
