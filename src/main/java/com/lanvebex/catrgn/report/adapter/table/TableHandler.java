package com.lanvebex.catrgn.report.adapter.table;

import com.lanvebex.catrgn.report.adapter.DocBookTableInterface;
import com.lanvebex.catrgn.report.adapter.model.docbook.Colspec;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Row;
import com.lanvebex.catrgn.report.adapter.model.docbook.Table;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tbody;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tgroup;
import com.lanvebex.catrgn.report.adapter.model.docbook.Thead;

import java.io.IOException;
import java.util.Optional;

public abstract class TableHandler implements DocBookTableInterface
{
	/**
	 * Count of open table elements; a table state is created when the nesting of states is below
	 * it and dropped when it reaches it.
	 */
	private int depth; // Used to track the table state to create or destroy
	private TableState tableState;

	/**
	 * Creates dummy cells for the columns covered by the colspan of the cell
	 * that was just ended.
	 */
	private void applyColspans()
	{
		// The cell just ended already moved the cursor, so the cell it covers is one column to the
		// left.
		int tcol = tableState.cursor.getColumn() - 1;
		int span = tableState.getColspan(tableState.cursor.getRow(), tcol);
		Entry entryReference = tableState.getCell(tableState.cursor.getRow(), tcol)
				.map(cell -> cell.getEntry().orElse(null)).orElse(null);

		// A colspan of n adds n-1 dummy cells after the spanning cell, each one advancing the
		// cursor.
		for (int i = 0; i < span - 1; i++)
			createDummy(tableState.cursor.getRow(), tcol + 1 + i, entryReference);
	}

	/**
	 * Adds placeholder cells as long as the cell above spans into the current
	 * row. Cells created here do not belong to a XML structure. They inherit
	 * formatting style directly from a specific entry object.
	 */
	private void applyRowspans()
	{
		int rowspan = tableState.getAboveRowspan(tableState.cursor.getRow(), tableState.cursor.getColumn());

		// Vertical merge set.
		while (rowspan > 1)
		{
			final Entry entryReference = tableState.getCell(tableState.cursor.getRow() - 1, tableState.cursor.getColumn())
					.map(cell -> cell.getEntry().orElse(null)).orElse(null);
			buildPlaceHolderCell(entryReference);
			applyColspans();
			// The loop stops at the row end so the next lookup does not read past the last column.
			rowspan = tableState.isAtRowEnd() ? 1
					: tableState.getAboveRowspan(tableState.cursor.getRow(), tableState.cursor.getColumn());
		}
	}

	protected void buildPlaceHolderCell(Entry entry)
	{
		buildPlaceHolderCell(tableState.cursor.getRow(), tableState.cursor.getColumn(), entry);
	}

	/**
	 * Creates a placeholder cell from the entry of the cell above it and
	 * inserts it as a merged or as a missing cell placeholder.
	 * @param rowIndex - The row index of the placeholder cell
	 * @param columnIndex - The column index of the placeholder cell
	 * @param referenceEntry - The original entry that covers the current cell
	 */
	private void buildPlaceHolderCell(int rowIndex, int columnIndex, Entry referenceEntry)
	{
		int rowspan = tableState.getAboveRowspan(rowIndex, columnIndex);
		RowState row = tableState.getRow(rowIndex);
		CellState rowPholder = createDummy(rowIndex, columnIndex, referenceEntry);

		// Merged placeholders are only used in the row under the cursor and when the covering
		// entry spans columns or rows; anything else, such as rows completed later, is inserted as
		// a missing cell.
		if (tableState.getRow().map(r -> r.equals(row)).orElse(false)
				&& ((referenceEntry != null && referenceEntry.colspan > 1) || rowspan > 1))
			insertMergedCellPlaceHolder(rowPholder, rowspan);
		else
			insertMissingCellPlaceHolder(rowIndex, row, rowPholder, rowspan);
	}

	/**
	 * Computes the depth of the current table object. Tables can be nested
	 * using content within cells.
	 * @return the number of nested table states
	 */
	private int computeDepth()
	{
		// Counts this state and all its parents; with no state the depth is 0.
		int d = 0;
		TableState cur = tableState;

		while (cur != null)
		{
			cur = cur.getParent().orElse(null);
			d++;
		}

		return d;
	}

	/**
	 * Creates a dummy cell to fill the absence of content when a cell is
	 * displayed or visually merged.
	 * @param rowIndex - The row index of the dummy cell
	 * @param tcol - The column index of the dummy cell
	 * @param entryReference - The original entry that covers the current cell
	 * @return the ended dummy cell
	 */
	private CellState createDummy(int rowIndex, int tcol, Entry entryReference)
	{
		// Create a new entry from the one above it
		Entry entry = new Entry(tableState.getAboveColspan(rowIndex, tcol),
				Math.max(1, tableState.getAboveRowspan(rowIndex, tcol) - 1));
		// Copy style attributes from original cell.
		if (entryReference != null)
		{
			entry.alignment = entryReference.alignment;
			entry.backgroundColor = entryReference.backgroundColor;
			entry.borderbottom = entryReference.borderbottom;
			entry.borderleft = entryReference.borderleft;
			entry.borderright = entryReference.borderright;
			entry.bordertop = entryReference.bordertop;
			entry.style = entryReference.style;
		}
		// Building the cell adds it to the row, and start then end moves the cursor to the next
		// column.
		CellState rowPholder = new CellState(tableState.getRow(rowIndex));
		rowPholder.start(entry);
		rowPholder.end();
		return rowPholder;
	}

	public void createTableState()
	{
		// Several start events call this; the state is only created once per open table.
		if (computeDepth() < depth)
			tableState = new TableState(tableState);
	}

	private void deleteTableState()
	{
		// A state is only dropped while its nesting is not below the open table count, so an end
		// without a matching state does nothing.
		if (computeDepth() >= depth)
			tableState = tableState.getParent().orElse(null);
	}

	@Override
	public void end_colspec(Colspec tc) throws IOException
	{
	}

	@Override
	public void end_entry(Entry eElt) throws IOException
	{
		if (!tableState.isChart())
		{
			tableState.getCell().ifPresent(cell ->
			{
				cell.end();
				applyColspans();
				applyRowspans();
			});
		}
	}

	@Override
	public void end_row(Row rowElt) throws IOException
	{
		if (!tableState.isChart())
		{
			applyRowspans();
			tableState.getRow().ifPresent(row -> row.end());
		}
	}

	@Override
	public void end_table(Table tElt) throws IOException
	{
		deleteTableState();
		// The count drops after the state is removed, since the removal compares against the count
		// before it changes.
		depth--;
	}

	@Override
	public void end_tbody(Tbody eElt) throws IOException
	{
	}

	@Override
	public void end_tgroup(Tgroup tElt) throws IOException
	{
		deleteTableState();
	}

	@Override
	public void end_thead(Thead eElt) throws IOException
	{
	}

	/**
	 * Adds empty cells in a row until reaching the number of cells of the
	 * table, to finish an incomplete line.
	 */
	private void fillRow(int row)
	{
		int position = tableState.getRow(row).getSize();
		// Each missing column gets a placeholder styled like the last real cell of the row, or
		// unstyled for an empty row.
		for (int i = position; i < tableState.getNumberOfColumns(); i++)
		{
			buildPlaceHolderCell(row, i, position > 0 ? tableState
					.getCell(row, position - 1).map(c -> c.getEntry().orElse(null)).orElse(null) : null);
		}
	}

	public int getDepth()
	{
		return depth;
	}

	public Optional<TableState> getTableState()
	{
		return Optional.ofNullable(tableState);
	}

	/**
	 * Inserts a placeholder for a cell that is merged with a neighbouring cell.
	 * @param rowPholder - the placeholder cell to be added into the table row
	 * @param rowspan - the rowspan of the cell above the placeholder
	 */
	protected abstract void insertMergedCellPlaceHolder(CellState rowPholder, int rowspan);

	/**
	 * Inserts a placeholder for a cell that is missing from its row.
	 * @param rowIndex - The row index where the cell is found
	 * @param currentRow - The reference to the current row
	 * @param rowPholder - The reference to the cell object
	 * @param rowspan - The rowspan of the cell above the missing cell
	 */
	protected abstract void insertMissingCellPlaceHolder(int rowIndex, RowState currentRow, CellState rowPholder,
			int rowspan);

	public boolean isInChart()
	{
		return getTableState().map(table -> table.isChart()).orElse(false);
	}

	public boolean startCellContent(boolean untagedChars)
	{
		// Returns true only if the current cell still asks for a default paragraph; false when no
		// table or cell is open.
		return getTableState().map(table -> table.getCell().map(cell ->
			{
				cell.startContent(untagedChars);
				return cell.hasDefaultParagraph();
			}).orElse(false)).orElse(false);
	}

	@Override
	public void start_colspec(Colspec tc) throws IOException
	{
		this.tableState.declareColSpec(tc.colwidth);
	}

	@Override
	public void start_entry(Entry eElt) throws IOException
	{
		if (!tableState.isChart())
			tableState.getRow().ifPresent(row -> new CellState(row).start(eElt));
	}

	@Override
	public void start_row(Row rowElt) throws IOException
	{
		this.createTableState();
		// Column declarations are closed before the first row, so later colspecs add columns
		// rather than replace them.
		this.tableState.endColumnsDefinition();
		if (!tableState.isChart())
		{
			new RowState(tableState).start();
			// Cells merged down from the previous row are placed before the row's own first entry.
			applyRowspans();
		}
	}

	@Override
	public void start_table(Table tElt) throws IOException
	{
		depth++;
	}

	@Override
	public void start_tbody(Tbody eElt) throws IOException
	{
		this.createTableState();
		this.tableState.startBody(eElt);
		this.tableState.endColumnsDefinition();
	}

	@Override
	public void start_tgroup(Tgroup tElt) throws IOException
	{
		this.createTableState();
		// A tgroup with zero columns is treated as one column.
		this.tableState.initializeTable(tElt.cols == 0 ? 1 : tElt.cols);
		this.tableState.startGroup(tElt);
	}

	@Override
	public void start_thead(Thead eElt) throws IOException
	{
		this.createTableState();
		this.tableState.endColumnsDefinition();
	}

	@Override
	public Appendable append(char c) throws IOException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Appendable append(CharSequence str) throws IOException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Appendable append(CharSequence str, int start, int end) throws IOException
	{
		throw new UnsupportedOperationException();
	}
}
