package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableCellProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * This class represents an RTF element that represents a table cell.
 *
 */
public class RtfTableCell extends RtfNode {

	/**
	 * Returns the cell in the row after rowIndex that covers the given column, or null when
	 * rowIndex is the last row or out of range.
	 */
	private static RtfTableCell getCellUnder(RtfTable table, final int rowIndex, final int column) {
		RtfTableRow row;
		RtfTableRow nextRow;

		int colNum;

		int colspan;

		row = null;
		if (rowIndex < table.size()) {
			row = (RtfTableRow) table.get(rowIndex);
		}

		if (null != row && !table.isLast(row)) {
			colNum = 0;

			nextRow = (RtfTableRow) table.get(table.getChildren().indexOf(row) + 1);

			// We search for the cell that describes the colspan in the next row, never past the last cell
			colspan = 0;
			// Stops at the last cell, so a column past the row's width resolves to that last cell
			// instead of overrunning.
			while (colNum < nextRow.size() - 1 && colspan < column) {
				colspan += ((RtfTableCell) nextRow.get(colNum)).getCellProperties().getColspan();
				colNum++;
			}

			return (RtfTableCell) nextRow.get(colNum);
		}

		return null;
	}

	private RtfTableCellProperties cellProperties;

	/**
	 * Constructor.
	 * <P>
	 * It is used to parse an RTF element into a higher representation.
	 * 
	 * @param parent
	 */
	public RtfTableCell(final RtfNode parent) {
		super(parent);
	}

	/**
	 * Constructor.
	 * <P>
	 * It is used to parse an RTF element into a higher representation.
	 * 
	 * @param parent
	 * @param cellProperties
	 * @throws RtfException
	 */
	public RtfTableCell(final RtfNode parent, final RtfTableCellProperties cellProperties) throws RtfException {
		super(parent);
		this.cellProperties = (RtfTableCellProperties) cellProperties.copy(this);
	}

	/**
	 * Accepts a visitor.
	 * <P>
	 * This element is delegated to the visitor for writting.
	 * 
	 * @param visitor
	 * @exception IOException
	 */
	@Override
	public void accept(final RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}

	@Override
	protected void copyAttributes(final RtfEntity newObject) throws RtfException {
		((RtfTableCell) newObject).cellProperties = (RtfTableCellProperties) this.cellProperties.copy(newObject);
	}

	/**
	 * Counts the colspan associated to a cell.
	 *
	 * @return The value of the colspan.
	 */
	public int countColspan() {
		int result = this.cellProperties.getColspan();

		RtfTableCell rtfCell = this;

		if (rtfCell.getCellProperties().isFirstMergedHorizontally()) {

			int currentIndex = rtfCell.getParent().getChildren().indexOf(this);
			int nextIndex = currentIndex + 1;

			while (nextIndex < rtfCell.getParent().size()
				&& ((RtfTableCell) ((RtfTableRow) rtfCell.getParent()).getChildren().get(nextIndex)).getCellProperties().isMergedHorizontally()) {
				nextIndex++;
			}

			result = Math.max(result, (nextIndex - currentIndex));
		}

		return result;
	}

	/**
	 * For the first vertically merged cell, counts it plus the consecutive merged cells below in
	 * the same column; otherwise returns the stored rowspan.
	 */
	public int countRowspan() {
		RtfTableRow row;
		RtfTable table;
		int column;

		RtfTableCell rtfCell;
		int rowspan = 0;

		RtfTableCellProperties cellProperties = this.cellProperties;
		int cellRowspan = cellProperties.getRowspan();
		rowspan = cellRowspan;

		if (cellProperties.isFirstMergedVertically()) {
			row = (RtfTableRow) this.getParent();
			table = (RtfTable) row.getParent();

			rowspan = 1;
			column = this.getColumn();

			int rowIndex = table.getChildren().indexOf(row);

			rtfCell = getCellUnder(table, rowIndex, column);

			while (null != rtfCell && (rtfCell.getCellProperties().isMergedVertically())) {
				// Each step looks one row further down, starting from the row below the one
				// already found.
				rtfCell = getCellUnder(table, rowIndex + rowspan, column);
				rowspan++;
			}

			rowspan = Math.max(cellRowspan, rowspan);
		}

		return rowspan;
	}

	public RtfTableCellProperties getCellProperties() {
		return this.cellProperties;
	}

	/**
	 * Gets the column number of this cell.
	 *
	 * @return The column number starting from 0 (depending on colspan).
	 */
	public int getColumn() {
		int colspan = 0;

		// Sum the colspans of the preceding cells in the row
		for (int i = 0; i < this.getParent().getChildren().indexOf(this); i++) {
			colspan += ((RtfTableCell) this.getParent().get(i)).getCellProperties().getColspan();
		}

		return colspan;
	}

	public void setCellProperties(final RtfTableCellProperties cellProperties) {
		this.cellProperties = cellProperties;
	}
}
