package com.lanvebex.catrgn.report.adapter.table;

import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;

import java.util.Optional;

/**
 * Stores the state of a cell while converting a docbook table.
 */
public class CellState
{
	/**
	 * Indicates that the cell is outside a row.
	 */
	public static final int NOT_IN_CELL = -1;
	/**
	 * Indicates that no XML tag was added since the cell opening tag.
	 */
	public static final int EMPTY_CELL = 0;
	/**
	 * Indicates that the cell only contains white space since the opening tag.
	 */
	public static final int CELL_WITH_DEFAULT_PARAGRAPH = 1;
	/**
	 * Indicates that the cell contains something other than white space since
	 * the opening tag.
	 */
	public static final int CELL_WITH_CONTENT = 2;

	// For merge and alignment values
	private Optional<Entry> entry = Optional.empty();

	/**
	 * The owning row, used to advance the table cursor when the cell ends.
	 */
	private RowState row;
	private int state;


	public CellState(RowState row)
	{
		this.row = row;
		state = NOT_IN_CELL;
		// The cell registers itself with its row on construction, so every new cell takes the next
		// column slot of that row.
		row.addCell(this);
	}

	public void end()
	{
		state = NOT_IN_CELL;
		// The cursor only moves while the row is open; ending a cell outside a row leaves the
		// column unchanged.
		if (row.isInRow())
			row.getTable().cursor.nextColumn();
	}

	public int getColspan()
	{
		// Without an entry the cell covers a single column; the same default applies to the
		// rowspan.
		return entry.map(e -> e.colspan).orElse(1);
	}


	public Optional<Entry> getEntry()
	{
		return entry;
	}

	public int getRowspan()
	{
		return entry.map(e -> e.rowspan).orElse(1);
	}

	public boolean hasDefaultParagraph()
	{
		return this.state == CELL_WITH_DEFAULT_PARAGRAPH;
	}

	public boolean isInCell()
	{
		return this.state > NOT_IN_CELL;
	}

	public boolean isEmpty()
	{
		return this.state == EMPTY_CELL;
	}

	public void start(Entry entry)
	{
		this.entry = Optional.ofNullable(entry);
		state = EMPTY_CELL;
	}

	/**
	 * A default paragraph should only be added to the cell if the entry tag
	 * content is empty.
	 */
	public void startContent(boolean withContent)
	{
		// Content always wins: once content was seen the state stays CELL_WITH_CONTENT, and white
		// space after it does not bring back the default paragraph.
		if (!withContent && state == EMPTY_CELL)
			state = CELL_WITH_DEFAULT_PARAGRAPH;
		else if (withContent)
			state = CELL_WITH_CONTENT;
	}

}
