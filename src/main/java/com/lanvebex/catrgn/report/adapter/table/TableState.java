package com.lanvebex.catrgn.report.adapter.table;

import com.lanvebex.catrgn.report.adapter.model.docbook.Enums;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tbody;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tgroup;
import com.lanvebex.catrgn.report.adapter.model.docbook.Units;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Stores the current state of a table while converting a docbook table.
 * Tables can be nested so there is one table state per nesting depth.
 */
public class TableState
{
	/**
	 * Default cell padding in Word, left and right margin, in points
	 */
	public static final double DEFAULT_WORD_MARGIN = 6.0;
	
	/**
	 * Cursor position in the table
	 */
	public final Cursor cursor = new Cursor();
	
	/**
	 * Indicates whether the table is handled as a chart. Column definitions
	 * are not tracked for chart tables.
	 */
	private boolean isChart;
	/**
	 * Rows in document order; a row index from the cursor matches this list index.
	 */
	private List<RowState> rows;
	private TableColumns tableColumns;
	private Optional<TableState> parent;
	private Tbody tbody;
	private Tgroup tgroup;
	private int width;
	
	/**
	 * Class to hold the row-column position in a table
	 */
	public static final class Cursor
	{		
		private int column, row;
	
		public int getColumn()
		{
			return column;
		}
	
		public int getRow()
		{
			return row;
		}
		
		public void nextColumn()
		{
			nextColumn(1);
		}

		public void nextColumn(int shift)
		{
			column += shift;
		}

		public void nextRow()
		{
			column = 0;
			row++;
		}
	}
	

	public TableState(TableState parent)
	{
		this.parent = Optional.ofNullable(parent);
		rows = new ArrayList<>();
		tableColumns = new TableColumns();
		// Starts with one proportional column until the tgroup gives the real count.
		initializeTable(1);
	}
	
	public void addRow(RowState row)
	{
		rows.add(row);
	}

	public void declareColSpec(String colwidth)
	{
		if (!isChart)
			tableColumns.addCol(colwidth);
	}

	public void endColumnsDefinition()
	{
		tableColumns.endColDefinition();
	}
	
	public void fixAutosize()
	{
		// The stored width is in twips, while column widths are in points.
		tableColumns.fixAutosize((int) Units.pointsOfTwips(this.width));
	}

	public int getAboveColspan(int row, int column)
	{
		// The first row has no row above it, so it reports a span of 1; the same rule applies to
		// the rowspan.
		return row == 0 ? 1 : getColspan(row - 1, column);
	}

	public int getAboveRowspan()
	{
		return getAboveRowspan(cursor.row, cursor.column);
	}

	public int getAboveRowspan(int row, int column)
	{
		return (row == 0) ? 1 : getRowspan(row - 1, column);
	}
	
	public int getAvailableWidth()
	{
		return isChart ? width
				: Math.max(0, Units.twipsOfPoints((float) (tableColumns.colWidths.get(Math.max(0, tableColumns.colCounter - 1)) - TableState.DEFAULT_WORD_MARGIN * 2)));
	}
	
	public Optional<CellState> getCell()
	{
		return getCell(cursor.row, cursor.column);
	}
	
	public Optional<CellState> getCell(int row, int column)
	{
		// Out-of-range rows or columns give an empty result instead of an exception.
		try
		{
			return Optional.of(getRow(row).getCell(column));
		}
		catch (IndexOutOfBoundsException e)
		{
			return Optional.empty();
		}
	}

	public Enums.Alignment getCellAlignment()
	{
		Enums.Alignment alignment = getCell().map(cell -> cell.getEntry().map(e -> e.alignment).orElse(null)).orElse(null);
		// With no alignment on the current cell, the enclosing table's alignment is used, up
		// through all parents.
		if (alignment == null)
			alignment = getParent().map(p -> p.getCellAlignment()).orElse(null);
		return alignment;
	}

	public int getColspan(int row, int column)
	{
		return this.getCell(row, column).map(cell -> cell.getColspan()).orElse(1);
	}
	
	private int getRowspan(int row, int column)
	{
		return this.getCell(row, column).map(cell -> cell.getRowspan()).orElse(1);
	}

	/**
	 * The less than zero values are used to mark autosize columns and are
	 * returned unchanged; other widths are converted from points to twips.
	 */
	public double getColumnWidth(int column)
	{
		double w = tableColumns.colWidths.get(column);
		// Converts the stored float value, so very precise widths lose some precision.
		return w < 0 ? w
				: Units.twipsOfPoints(tableColumns.colWidths.get(column).floatValue());
	}
	
	public int getNumberOfColumns()
	{
		return tableColumns.colNumber;
	}

	public Optional<TableState> getParent()
	{
		return parent;
	}
	
	/**
	 * Computes the depth of the current table object. Tables can be nested
	 * using content within cells.
	 * @return the number of parent table states
	 */
	public int getDepth()
	{
		// The outermost table has depth 0.
		return getParent().map(p -> p.getDepth() + 1).orElse(0);
	}
	
	public Optional<RowState> getRow()
	{
		try
		{
			return Optional.of(getRow(cursor.row));
		}
		catch (IndexOutOfBoundsException e)
		{
			return Optional.empty();
		}
	}
	
	public RowState getRow(int index)
	{
		return rows.get(index);
	}
	
	public Optional<Tbody> getTbody()
	{
		return Optional.ofNullable(tbody);
	}

	public Optional<Tgroup> getTgroup()
	{
		return Optional.ofNullable(tgroup);
	}

	public boolean hasAutosize()
	{
		return tableColumns.hasAutosize();
	}
	
	/**
	 * Tables can have optional widths for their columns.
	 * @return true if at least one column has a width in points, false if
	 * autosize is preferable
	 */
	public boolean hasSize()
	{
		return tableColumns.colWidths.stream().anyMatch(w -> w >= 0);
	}
	
	public void initializeTable(int colCounter)
	{
		if (!isChart)
		{
			tableColumns.init(colCounter);
		}
	}
	
	public boolean isAtRowEnd()
	{
		// True also when merges pushed the cursor past the declared column count.
		return cursor.column >= getNumberOfColumns();
	}

	public boolean isChart()
	{
		return this.isChart;
	}
	
	public boolean isMergedHorizontally()
	{
		return getColspan(cursor.row, cursor.column) > 1;
	}

	public boolean isMergedVertically()
	{
		return getRowspan(cursor.row, cursor.column) > 1 || needsToContinueVertically();
	}

	/**
	 * Checks if a cell needs to be replaced by a vertically merged cell in this
	 * row so that alignment with cells above is kept.
	 */
	private boolean needsToContinueVertically()
	{
		// The cell above still spans more rows than this one, so the vertical merge goes on in
		// this row.
		return cursor.row > 0
				&& getAboveRowspan(cursor.row, cursor.column) > getRowspan(cursor.row, cursor.column);
	}

	public boolean needsToRestartVertically()
	{
		// The first row or a larger rowspan than the cell above starts a new vertical merge.
		return cursor.row == 0
				|| getAboveRowspan(cursor.row, cursor.column) < getRowspan(cursor.row, cursor.column);
	}

	public void setChart(boolean isChart)
	{
		this.isChart = isChart;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void startBody(Tbody tbody)
	{
		this.tbody = tbody;
	}

	public void startGroup(Tgroup tgroup)
	{
		this.tgroup = tgroup;
	}
}
