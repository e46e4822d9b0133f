package com.lanvebex.catrgn.report.adapter.rtf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the RTF template declares and the generator adds to it: fonts, colours, styles, lists and
 * page layout.
 */
class RtfDocument {
	/** RTF list definitions have nine levels. */
	static final int MAX_LIST_DEPTH = 9;

	/** Font name to font directive, e.g. "Arial" to "\f1\fswiss". */
	final Map<String, String> fontDictionary = new HashMap<>();
	/**
	 * Starts at -1; reading the font table raises it to the highest \f number seen.
	 */
	int lastFontNum = -1;

	/** Colour table; entry 0 (null) is the automatic colour. */
	final List<Integer> colors = new ArrayList<>();

	/** Style name to its control words. */
	final Map<String, String> styleDictionary = new HashMap<>();
	/** Table style number to style name. */
	final Map<Integer, String> tableStyles = new HashMap<>();

	final List<Integer> listIds = new ArrayList<>();
	final List<Integer> templateIds = new ArrayList<>();
	final List<Integer> listOverrides = new ArrayList<>();

	int bulletListId = -1;
	int bulletListOverride = -1;
	String[] bulletLevelIndent = new String[MAX_LIST_DEPTH];
	int numberListId = -1;
	String[] numberLevelIndent = new String[MAX_LIST_DEPTH];

	/** Paper width and height, in twips; null until read from the template. */
	final Integer[] paperExtent = new Integer[2];
	/** Left, top, right and bottom margins, in twips; null until read from the template. */
	final Integer[] margins = new Integer[4];

	String defaultTableAlign = "";
	String rtfDefaultParaStyle = "";
	String rtfDefaultTitleEntryStyle = "";

	/** A new id, not yet in ids, which records it. */
	static int newId(List<Integer> ids) {
		// Ids start at 1; the result is one above the largest recorded id, e.g. [3, 7] gives 8.
		// Null entries are ignored.
		int id = 1;
		for (Integer used : ids) {
			if (used != null && used >= id) {
				id = used + 1;
			}
		}
		// Recording the id makes the next call return a larger one.
		ids.add(id);
		return id;
	}
}
