package com.lanvebex.catrgn.report.adapter.table;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the state of a row in a table while converting a docbook table.
 */
public class RowState
{
	/**
	 * Indicates that the row is outside the table.
	 */
	public static final int NOT_IN_ROW = -1;
	/**
	 * Indicates that the row doesn't contain any added table cell.
	 */
	public static final int EMPTY_ROW = 0;
	/**
	 * Indicates that the row contains at least one table cell.
	 */
	public static final int ROW_WITH_CONTENT = 1;
	
	private List<CellState> cells;
	private TableState table;
	private int state;

	
	public RowState(TableState table)
	{
		cells = new ArrayList<>();
		state = NOT_IN_ROW;
		this.table = table;
		this.table.addRow(this);
	}
	
	public void addCell(CellState cell)
	{
		this.cells.add(cell);
		// The row is marked as having content only when it is the row under the table cursor.
		if (table.getRow().map(row -> row.equals(this)).orElse(false))
			this.state = ROW_WITH_CONTENT;
	}
	
	public CellState getCell(int columnIndex)
	{
		return cells.get(columnIndex);
	}
	
	public void end()
	{
		state = NOT_IN_ROW;
		// Ending a row moves the cursor to column 0 of the next row, whether or not the row was
		// started.
		table.cursor.nextRow();
	}
	
	public int getSize()
	{
		return this.cells.size();
	}

	public TableState getTable()
	{
		return table;
	}

	public boolean isEmpty()
	{
		// A row counts as empty only if no cell was added, checked on both the state and the cell
		// list.
		return state < ROW_WITH_CONTENT && cells.isEmpty();
	}

	public boolean isInRow()
	{
		return this.state > NOT_IN_ROW;
	}

	public void start()
	{
		state = EMPTY_ROW;
	}
}
