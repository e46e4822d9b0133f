package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.tables;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfTableProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.paragraphs.RtfParagraph;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents an RTF element that represents a table.
 * <P>
 * It keeps a list of integers that represent all boundaries of columns for the table (build from the right boundary of each cell).
 *
 */
public class RtfTable extends RtfParagraph {

	private List<Integer> columnsBoundaries;

	private int columnsCount;

	private RtfTableProperties tableProperties;

	/**
	 * Constructor.
	 * <P>
	 * It is used to parse an RTF element into a higher representation.
	 * 
	 * @param parent
	 */
	public RtfTable(final RtfNode parent) {
		super(parent);
	}

	/**
	 * Constructor.
	 * <P>
	 * It is used to parse an RTF element into a higher representation.
	 * 
	 * @param parent
	 * @param tableProperties
	 * @throws RtfException
	 */
	public RtfTable(final RtfNode parent, RtfTableProperties tableProperties) throws RtfException {
		super(parent);
		this.initialize(tableProperties);
	}

	/**
	 * Accepts a visitor.<br>
	 *
	 * This element is delegated to the visitor for writting.
	 * 
	 * @param visitor
	 * @exception IOException
	 *                Thrown when a visitor error happens.
	 */
	@Override
	public void accept(final RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}

	/**
	 * Collects the distinct right boundaries of all cells, kept in ascending order, and records
	 * the widest row's column count.
	 */
	private List<Integer> computeBoundaries() {
		List<Integer> boundariesSortedList;

		RtfTableCell cell = null;

		columnsBoundaries = new ArrayList<>();

		for (RtfEntity tableRow : this.getChildren()) {

			// columnsCount only ever grows here, so calling this twice keeps the larger of the old
			// and new maxima.
			columnsCount = Math.max(((RtfTableRow) tableRow).countColumnsNumber(), columnsCount);

			for (RtfEntity rtfCell : ((RtfTableRow) tableRow).getChildren()) {
				cell = (RtfTableCell) rtfCell;
				if (cell.getCellProperties().getRightBoundary() != null) {
					final int tmpRightBoundary = cell.getCellProperties().getRightBoundary().intValue();
					// Boundaries within 50 of one already kept count as the same column; with 1000
					// kept, 1040 is dropped and 1060 is added.
					if (columnsBoundaries.isEmpty() || !columnsBoundaries.contains(Integer.valueOf(tmpRightBoundary))) {
						// Boundaries closer than 50 to an existing one are considered the same column boundary
						if (columnsBoundaries.isEmpty() ||
								columnsBoundaries.stream()
										.noneMatch(t -> Math.abs(t.intValue() - tmpRightBoundary) < 50)) {
							columnsBoundaries.add(Integer.valueOf(tmpRightBoundary));
							boundariesSortedList = columnsBoundaries;
							// Sorting after each add keeps the list ascending, which markSpans
							// relies on when it walks it left to right.
							Collections.sort(boundariesSortedList);
						}
					}
				}
			}
		}
		return columnsBoundaries;
	}

	@Override
	protected void copyAttributes(final RtfEntity newObject) throws RtfException {
		final RtfTable table = (RtfTable) newObject;

		// The boundaries list is copied so the clone and the source can be restructured
		// independently.
		table.columnsBoundaries = new ArrayList<>(columnsBoundaries);
		table.columnsCount = columnsCount;
		table.tableProperties = (RtfTableProperties) tableProperties.copy(table);
	}

	public List<Integer> getColumnsBoundaries() {
		return columnsBoundaries;
	}

	public int getColumnsCount() {
		return columnsCount;
	}

	public RtfTableProperties getTableProperties() {
		return tableProperties;
	}

	private void initialize(RtfTableProperties tableProperties)  throws RtfException {
		columnsBoundaries = new ArrayList<>();
		columnsCount = 0;
		this.tableProperties = (RtfTableProperties) tableProperties.copy(this);
	}

	/**
	 * Gives each cell a colspan equal to the number of table boundaries its right edge covers
	 * since the previous cell's edge.
	 */
	private void markSpans() {
		RtfTableRow row = null;

		RtfTableCell cell = null;

		int colspan;

		int columnIndex;

		int previousColumnIndex;


		// We count colspan of the possible many first columns
		for (RtfEntity rtfRow : this) {
			row = (RtfTableRow) rtfRow;

			previousColumnIndex = 0;
			columnIndex = 0;

			for (RtfEntity rtfCell : row) {
				cell = (RtfTableCell) rtfCell;
				if (cell.getCellProperties().getRightBoundary() != null) {
					// Skips boundaries more than 50 left of this cell's edge; with boundaries
					// 1000, 2000, 3000 and a cell ending at 3010 after one ending at 1000, colspan
					// becomes 2.
					while (columnIndex < columnsBoundaries.size()
							&& ((cell.getCellProperties().getRightBoundary().intValue()
									- columnsBoundaries.get(columnIndex).intValue()) > 50)) {
						columnIndex++;
					}

					// The boundary matching this cell's edge is counted too, so every cell with a
					// boundary gets a colspan of at least 1.
					columnIndex++;

					colspan = columnIndex - previousColumnIndex;
					cell.getCellProperties().setColspan(colspan);

					previousColumnIndex = columnIndex;
				}
			}
		}
	}

	/**
	 * Boundaries must be computed before spans are marked, because markSpans reads
	 * columnsBoundaries.
	 */
	public void manageStructure() {
		computeBoundaries();
		markSpans();
	}

	public void setProperties(RtfTableProperties tableProperties) {
		this.tableProperties = tableProperties;
	}
}
