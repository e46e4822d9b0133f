package com.lanvebex.catrgn.report.adapter.msexcel;

import java.util.Arrays;
import java.util.List;

/**
 * Order of the children of a worksheet (CT_Worksheet): the elements that must come after a
 * given one, so a new element can be inserted before them.
 */
public class SheetXSD {

	/**
	 * Names follow the schema order of the worksheet children. after() depends on each name's
	 * position, so reordering or dropping an entry changes where new elements are inserted.
	 */
	static final List<String> SEQUENCE = Arrays.asList("sheetPr", "dimension", "sheetViews", "sheetFormatPr", "cols",
		"sheetData", "sheetCalcPr", "sheetProtection", "protectedRanges", "scenarios", "autoFilter", "sortState",
		"dataConsolidate", "customSheetViews", "mergeCells", "phoneticPr", "conditionalFormatting", "dataValidations",
		"hyperlinks", "printOptions", "pageMargins", "pageSetup", "headerFooter", "rowBreaks", "colBreaks",
		"customProperties", "cellWatches", "ignoredErrors", "smartTags", "drawing", "legacyDrawing", "legacyDrawingHF",
		"picture", "oleObjects", "controls", "webPublishItems", "tableParts", "extLst");

	/**
	 * An unknown name makes indexOf return -1, so the whole list is returned. "extLst", the last
	 * name, gives an empty list.
	 */
	static List<String> after(String element) {
		return SEQUENCE.subList(SEQUENCE.indexOf(element) + 1, SEQUENCE.size());
	}

	/**
	 * These must stay below SEQUENCE, because static fields are initialised in textual order.
	 * Placed above it, after() would see a null list.
	 */
	public static final List<String> AFTER_MERGE_CELLS = after("mergeCells");
	public static final List<String> AFTER_DRAWING = after("drawing");
	public static final List<String> AFTER_TABLE_PARTS = after("tableParts");
}
