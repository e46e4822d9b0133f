package com.lanvebex.catrgn.report.adapter.msexcel;

/**
 * A1-style cell references: columns are numbered from 1 (A), rows from 1.
 */
public class CellRange {

	/** Column number of the letters of a reference, e.g. "B" or "B7" give 2, "AA" gives 27. */
	public static int parseColumn(String ref) {
		int col = 0;
		for (int i = 0; i < ref.length(); i++) {
			final char c = Character.toUpperCase(ref.charAt(i));
			// Stops at the first non-letter, so the row digits are ignored; a reference with no
			// leading letters gives 0.
			if (c < 'A' || c > 'Z')
				break;
			col = col * 26 + (c - 'A' + 1);
		}
		return col;
	}

	/** Letters of a column number, e.g. 28 gives "AB". */
	public static String column(int col) {
		final StringBuilder letters = new StringBuilder();
		// Bijective base 26: taking 1 off before each step makes 26 give "Z" and 27 give "AA"; 0
		// or less gives "".
		for (int c = col; c > 0; c = (c - 1) / 26)
			letters.insert(0, (char) ('A' + (c - 1) % 26));
		return letters.toString();
	}

	/** Reference of a cell, e.g. (2, 7) gives "B7". */
	public static String cell(int col, int row) {
		return column(col) + row;
	}

	/** Reference of a range {firstCol, firstRow, lastCol, lastRow}, e.g. "A1:C4". */
	public static String range(int[] range) {
		return cell(range[0], range[1]) + ":" + cell(range[2], range[3]);
	}
}
