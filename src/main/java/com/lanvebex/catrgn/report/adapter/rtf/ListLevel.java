package com.lanvebex.catrgn.report.adapter.rtf;

/**
 * One open list while writing RTF: its kind, its list override number and the indent of its
 * level.
 */
class ListLevel {
	final boolean isNumber;
	/** The list override (\ls) the paragraphs of this list refer to. */
	final int listNum;
	/** Indent control words of the level, e.g. "\fi-360\li360\lin360". */
	final String levelIndent;

	ListLevel(boolean isNumber, int listNum, String levelIndent) {
		this.isNumber = isNumber;
		this.listNum = listNum;
		// A null indent becomes an empty string, so levelIndent is never null.
		this.levelIndent = levelIndent == null ? "" : levelIndent;
	}
}
