package com.lanvebex.catrgn.report.adapter.msword;

/**
 * This class centralizes the different attributes for run properties.
 * 
 * @see {@link ParagraphProperties}
 */
public class RunProperties {

	/** Font. */
	public String font;

	/** Foreground color. */
	public String foregroundColor;

	/** Background color. */
	public String backgroundColor;

	/** <code>true</code> if the text is bold. */
	public boolean isBold;

	/** <code>true</code> if the text is italicized. */
	public boolean isItalic;

	/** <code>true</code> if the text is underlined. */
	public boolean isUnderlined;

	/** <code>true</code> if the text is struck. */
	public boolean isStruck;

	/** <code>true</code> if the text is subscripted. */
	public boolean isSubscripted;

	/** <code>true</code> if the text is superscripted. */
	public boolean isSuperscripted;
}
