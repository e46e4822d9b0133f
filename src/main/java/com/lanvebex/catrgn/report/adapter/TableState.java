package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Enums;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tbody;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tgroup;
import com.lanvebex.catrgn.report.adapter.model.docbook.Units;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * The class keeps the current state of a table in the document: its columns,
 * the current row and cell, and the colspan and rowspan of every cell, used to
 * handle horizontal and vertical merging.
 */
public class TableState {

	/**
	 * Cell margin in points, removed twice (left and right) from the column width.
	 */
	public static final double DEFAULT_WORD_MARGIN = 6;

	public static final int CELL_WITH_CONTENT = 2;

	public static final int CELL_WITH_DEFAULT_PARAGRAPH = 1;

	public static final int EMPTY_CELL = 0;

	public static final int NOT_IN_CELL = -1;

	public static final int ROW_WITH_CONTENT = 1;

	public static final int EMPTY_ROW = 0;

	public static final int NOT_IN_ROW = -1;

	/**
	 * Width available for the table, in twips
	 */
	private int availableWidth;

	/**
	 * For every entry we need to calculate the colspan and rowspan on table width
	 */
	private List<int[]> colspans;

	private int currentCellState;

	private int currentRowState;

	private Optional<Entry> entry;

	private boolean inCharts;

	private Optional<TableState> parent;

	private TableColumns tableColumns;

	private Tbody tbody;

	private Tgroup tgroup;

	private int rowCounter;

	private List<int[]> rowspans;

	public TableState(boolean inCharts, int availableWidth) {
		this.availableWidth = availableWidth;
		this.currentCellState = NOT_IN_CELL;
		this.currentRowState = NOT_IN_ROW;
		this.entry = Optional.empty();
		this.inCharts = inCharts;
		this.parent = Optional.empty();
		this.tableColumns = new TableColumns();

		// Starts with a single autosize column so the state is usable before any tgroup is
		// declared.
		initializeTable(1);

	}

	public TableState(boolean inCharts, TableState parent) {
		// A nested table is limited to the width of the parent's current column.
		this(inCharts, parent.getAvailableWidth());
		this.parent = Optional.of(parent);
	}

	public Entry buildDummy(Entry entry) {
		int aboveRowspan = getAboveCellRowspan();

		// The dummy covers the same columns as the cell above and the remaining rows of its span,
		// at least 1.
		Entry dummy = new Entry(getAboveCellColspan(), aboveRowspan > 1 ? aboveRowspan - 1 : 1);
		dummy.alignment = entry.alignment;
		dummy.borderbottom = entry.borderbottom;
		dummy.borderleft = entry.borderleft;
		dummy.borderright = entry.borderright;
		dummy.bordertop = entry.bordertop;
		dummy.style = entry.style;

		return dummy;
	}

	/**
	 * Get the colspec to retrieve the column size.
	 * 
	 * @param size
	 *            column size in pt or ratio
	 */
	public void declareColSpec(String size) {
		if (!inCharts)
			tableColumns.addCol(size);
	}

	public void endCell() {
		if (!inCharts) {
			currentCellState = NOT_IN_CELL;
			this.entry = Optional.empty();
			// Skips all columns covered by the cell, so the counter points to the next cell
			// position.
			tableColumns.colCounter += getCurrentColspan();
		}
	}

	public void endRow() {
		if (!inCharts) {
			currentRowState = NOT_IN_ROW;
			rowCounter++;
		}
	}

	public void fixAutosize() {
		// The available width is kept in twips, while column widths are in points.
		tableColumns.fixAutosize((int) Units.pointsOfTwips(this.availableWidth));
	}

	/**
	 * Returns the width available in the current column without the cell margins,
	 * in twips, or the given available width in charts.
	 */
	public int getAvailableWidth() {
		// Indexes the current column, so outside charts this must be called while colCounter is
		// below the column count.
		return inCharts ? availableWidth
				: Math.max(0, Units.twipsOfPoints((float) (tableColumns.colWidths[tableColumns.colCounter]
						- 2 * DEFAULT_WORD_MARGIN)));
	}

	/**
	 * Returns the column width converted into twips. We can call it only after
	 * having called <code>fixAutosize()</code> method.
	 * 
	 * @param column
	 *            the column number, starting from 0
	 */
	public double getColumnWidth(int column) {
		return Units.twipsOfPoints((float) tableColumns.colWidths[column]);
	}

	/**
	 * get the colspan for the current cell. The method can be only called after
	 * <code>startCell</code>
	 */
	public int getCurrentColspan() {
		// Requires startRow for the current row; colCounter must be within the row.
		return this.colspans.get(this.rowCounter)[this.tableColumns.colCounter];
	}

	/**
	 * get the rowspan for the current cell. the method can be only called after
	 * <code>startCell</code>
	 */
	public int getCurrentRowspan() {
		return this.rowspans.get(this.rowCounter)[this.tableColumns.colCounter];
	}

	public Optional<Entry> getEntry() {
		return entry;
	}

	/**
	 * get the number of columns of the table
	 */
	public int getNumberOfColumns() {
		return tableColumns.colNumber;
	}

	/**
	 * The context of the level above
	 */
	public Optional<TableState> getParent() {
		return parent;
	}

	private int getAboveCellColspan() {
		// The first row has nothing above, so it behaves as a single cell.
		return rowCounter == 0 ? 1 : this.colspans.get(rowCounter - 1)[this.tableColumns.colCounter];
	}

	private int getAboveCellRowspan() {
		return rowCounter == 0 ? 1 : this.rowspans.get(rowCounter - 1)[this.tableColumns.colCounter];
	}

	/**
	 * cell alignment of the current entry, or of the level above if not set
	 */
	public Enums.Alignment getCellAlignment() {
		Enums.Alignment align = null;
		if (this.entry.isPresent())
			align = this.entry.get().alignment;

		if (align == null)
			align = this.parent.isPresent() ? this.parent.get().getCellAlignment() : null;

		return align;
	}

	public Optional<Tbody> getTbody() {
		return Optional.ofNullable(this.tbody);
	}

	public Optional<Tgroup> getTgroup() {
		return Optional.ofNullable(this.tgroup);
	}

	/**
	 * Returns <code>true</code> if and only if there is a column with autosize.
	 */
	public boolean hasAutosize() {
		return this.tableColumns.hasAutosize();
	}

	/**
	 * Returns <code>true</code> if and only if at least one column has a fixed
	 * size.
	 */
	public boolean hasSize() {
		// Zero counts as fixed, since only negative widths mean autosize.
		return Arrays.stream(this.tableColumns.colWidths).anyMatch(value -> value >= 0);
	}

	/**
	 * Must be called just before starting a table
	 * 
	 * @param expectedColumns
	 *            number of columns declared in table
	 */
	public void initializeTable(int expectedColumns) {
		// In charts no column or span tracking is kept, so lists stay as they were.
		if (!inCharts) {
			this.tableColumns.init(expectedColumns);
			this.colspans = new ArrayList<>();
			this.rowspans = new ArrayList<>();
			this.rowCounter = 0;
		}
	}

	/**
	 * Return true if the current State means that the current column does not exist
	 * in the table
	 */
	public boolean isAtRowEnd() {
		return tableColumns.colCounter >= tableColumns.colNumber;
	}

	public boolean isInCell() {
		return this.currentCellState > NOT_IN_CELL;
	}

	public boolean isInCharts() {
		return inCharts;
	}

	public boolean isInEmptyCell() {
		return this.currentCellState == EMPTY_CELL;
	}

	public boolean isInEmptyRow() {
		return this.currentRowState == EMPTY_ROW;
	}

	/**
	 * Return true if a tgroup has been started
	 */
	public boolean isInGroup() {
		return tgroup != null;
	}

	public boolean isInRow() {
		return this.currentRowState > NOT_IN_ROW;
	}

	/**
	 * Return true if the current cell spans several columns
	 */
	public boolean isMergedHorizontally() {
		return getCurrentColspan() > 1;
	}

	/**
	 * Return true if the current cell spans several rows or continues a cell above
	 */
	public boolean isMergedVertically() {
		return getCurrentRowspan() > 1 || needsToContinueVertically();
	}

	/**
	 * Returns <code>true</code> if the paragraph must be closed because the
	 * cell began a paragraph in a default way.
	 */
	public boolean needsToCloseDefaultParagraph() {
		return this.currentCellState == CELL_WITH_DEFAULT_PARAGRAPH;
	}

	public boolean needsToContinueVertically() {
		// The row above spans more rows than this one, so this cell continues the merged cell.
		return rowCounter > 0 && this.rowspans.get(rowCounter - 1)[this.tableColumns.colCounter] > getCurrentRowspan();
	}

	public boolean needsToRestartVertically() {
		// Starts a new vertical merge when there is no row above or this cell spans more rows than
		// the row above leaves.
		return rowCounter == 0 || this.rowspans.get(rowCounter - 1)[this.tableColumns.colCounter] < getCurrentRowspan();
	}

	/**
	 * Set the width available for the table, in twips.
	 */
	public void setAvailableWidth(int availableWidth) {
		this.availableWidth = availableWidth;
	}

	/**
	 * Put the cell information, where we can write the rowspan and colspan to be
	 * used for calculations
	 * 
	 * @param entry
	 *            the cell information in docBook adapted spec
	 */
	public void startCell(Entry entry) {
		if (!inCharts) {
			this.entry = Optional.of(entry);
			this.currentCellState = EMPTY_CELL;
			this.currentRowState = ROW_WITH_CONTENT;

			// Records the spans declared by the entry, overwriting the values inherited in
			// startRow.
			this.colspans.get(rowCounter)[this.tableColumns.colCounter] = entry.colspan;
			this.rowspans.get(rowCounter)[this.tableColumns.colCounter] = entry.rowspan;
		}
	}

	/**
	 * Note the beginning of the cell content. Returns true if a default paragraph
	 * must be added.
	 * 
	 * @param isParagraph
	 *            true if the content is a paragraph
	 */
	public boolean startCellContent(boolean isParagraph) {
		boolean addParagraph = false;

		// Non-paragraph content in an empty cell needs a default paragraph first; later
		// non-paragraph content adds none.
		if (!isParagraph && this.currentCellState == EMPTY_CELL) {
			this.currentCellState = CELL_WITH_DEFAULT_PARAGRAPH;
			addParagraph = true;
		} else if (isParagraph)
			this.currentCellState = CELL_WITH_CONTENT;

		return addParagraph;
	}

	/**
	 * Entering the tbody...
	 */
	public void startBody(Tbody body) {
		tbody = body;
	}

	/**
	 * A new tgroup is starting
	 */
	public void startGroup(Tgroup group) {
		tbody = null;
		tgroup = group;
		// A tgroup with 0 columns still gets one column so the arrays are never empty.
		initializeTable(group.cols == 0 ? 1 : group.cols);
	}

	public void startRow() {
		if (!inCharts) {
			// Each row has one slot per column; inherited spans must be set before cells overwrite
			// them.
			int[] colspanRow = new int[tableColumns.colNumber];
			int[] rowspanRow = new int[tableColumns.colNumber];

			int lastRow = rowCounter - 1;

			Arrays.fill(colspanRow, 1);

			if (rowCounter > 0) {
				// Cells still spanning from the row above keep their colspan and one less row
				for (int col = 0; col < tableColumns.colNumber; col++) {
					if (this.rowspans.get(lastRow)[col] > 1)
						colspanRow[col] = Math.max(1, this.colspans.get(lastRow)[col]);

					// Each new row consumes one row of the span above, never going below 1.
					rowspanRow[col] = Math.max(1, this.rowspans.get(lastRow)[col] - 1);
				}
			} else
				Arrays.fill(rowspanRow, 1);

			this.currentRowState = EMPTY_ROW;
			this.colspans.add(colspanRow);
			this.rowspans.add(rowspanRow);
			this.tableColumns.colCounter = 0;
		}
	}

}
