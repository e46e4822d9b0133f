/*
 * Keeps an index over a worksheet DOM: rows by row number and each row's cells by column number,
 * in sorted maps built from the existing row and c elements. New rows and cells go into the DOM
 * just before their next higher neighbour, so element order stays numeric. The largest column seen
 * is kept in lastColumn, and applyModifications must run after edits to rewrite the dimension ref.
 * Merging creates every cell of the block and records a mergeCell entry.
 */
package com.lanvebex.catrgn.report.adapter.msexcel;

import com.lanvebex.catrgn.pervasive.util.DomUtil;
import com.lanvebex.catrgn.pervasive.util.ListUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SheetCache {

	final Document sheet;

	final Element sheetData;

	public NavigableMap<Integer, Row> rows = new TreeMap<>();

	int lastColumn;

	public SheetCache(Document sheet) {
		this.sheet = sheet;
		// Takes the first sheetData under worksheet; a sheet without one throws from next().
		this.sheetData = DomUtil.elementsInPath(sheet, DomUtil.tagPath("worksheet", "sheetData")).iterator().next();

		// build rows and cells
		for (Element row : DomUtil.elements(sheetData, DomUtil.hasTagName("row")))
			new Row(row);
	}

	/**
	 * Deep-clones the DOM and rebuilds the index from the clone, so edits to the copy leave this
	 * sheet untouched.
	 */
	public SheetCache copy() {
		return new SheetCache((Document) sheet.cloneNode(true));
	}

	public void applyModifications() {
		for (Element dimension : DomUtil.elementsInPath(sheet, DomUtil.tagPath("worksheet", "dimension"))) {
			// The bottom row is the highest key in the sorted map, or 1 when there are no rows;
			// e.g. rows 2 and 7 with lastColumn 3 give the ref for column 3, row 7.
			int bottomRow = rows.isEmpty() ? 1 : rows.lastEntry().getValue().num;
			dimension.setAttribute("ref", CellRange.cell(lastColumn, bottomRow));
		}
	}

	public Row getOrCreateRow(int rowNumber) {
		Row row = rows.get(rowNumber);
		if (row == null)
			rows.put(rowNumber, row = new Row(rowNumber));
		return row;
	}

	public int getLastColumn() {
		return lastColumn;
	}

	@Override
	public String toString() {
		try {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<Integer, Row> row : rows.entrySet())
				row.getValue().printTo(sb);
			return sb.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public class Row {

		final Element rowTag;

		int num;

		public NavigableMap<Integer, Cell> cells = new TreeMap<>();

		Row(Element row) {
			this.rowTag = row;
			this.num = Integer.parseInt(DomUtil.attributeValue(row, "r"));
			// The row registers itself in the sheet's map while being built, which is why the
			// SheetCache constructor discards each new Row.
			rows.put(num, this);

			// build cells
			for (Element cell : DomUtil.elements(row, DomUtil.hasTagName("c")))
				new Cell(cell);
		}

		Row(int rowNumber) {
			this.num = rowNumber;
			// Inserting before the next higher row keeps DOM order equal to numbering; e.g. with
			// rows 1 and 3 present, row 2 goes before row 3's tag, and with no higher row it is
			// appended.
			Map.Entry<Integer, Row> nextRow = rows.higherEntry(rowNumber);
			if (nextRow == null)
				rowTag = DomUtil.createElement(sheetData, "row");
			else
				rowTag = DomUtil.createElementBefore(sheetData, "row", nextRow.getValue().rowTag);
			rowTag.setAttribute("r", Integer.toString(rowNumber));
			rows.put(rowNumber, this);
		}

		public void printTo(Appendable a) throws IOException {
			a.append("<Row num='").append(Integer.toString(num))
					.append("'>\n");
			for (Map.Entry<Integer, Cell> cell : cells.entrySet())
				cell.getValue().printTo(a);
			a.append("</Row>");
		}

		public int getNum() {
			return num;
		}

		@Override
		public String toString() {
			try {
				StringBuilder sb = new StringBuilder();
				printTo(sb);
				return sb.toString();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		public Cell getOrCreateCell(int colNumber) {
			Cell cell = cells.get(colNumber);
			if (cell == null)
				cells.put(colNumber, cell = new Cell(colNumber));
			return cell;
		}

		public class Cell {

			public final Element cellTag;

			String ref;

			int col;

			Cell(Element cell) {
				this.cellTag = cell;
				this.ref = DomUtil.attributeValue(cell, "r");
				this.col = CellRange.parseColumn(this.ref);

				// lastColumn is a sheet-wide maximum over every cell read or created, and it feeds
				// the dimension ref.
				if (col > lastColumn)
					lastColumn = col;

				cells.put(this.col, this);
			}

			Cell(int colNumber) {
				this.col = colNumber;

				if (col > lastColumn)
					lastColumn = col;

				Map.Entry<Integer, Cell> nextCol = cells.higherEntry(colNumber);
				if (nextCol == null)
					cellTag = DomUtil.createElement(rowTag, "c");
				else
					cellTag = DomUtil.createElementBefore(rowTag, "c", nextCol.getValue().cellTag);
				this.ref = CellRange.cell(this.col, num);
				cellTag.setAttribute("r", this.ref);
				cells.put(this.col, this);
			}

			void printTo(Appendable a) throws IOException {
				a.append("<Cell col='").append(Integer.toString(col))
						.append("' ref='").append(ref)
						.append("' />\n");
			}

			public int getCol() {
				return col;
			}

			@Override
			public String toString() {
				try {
					StringBuilder sb = new StringBuilder();
					printTo(sb);
					return sb.toString();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}

			public List<Cell> mergeCells(int colSpan, int rowSpan) {
				// A span of one or less in both directions merges nothing and returns only this
				// cell.
				if (colSpan <= 1 && rowSpan <= 1)
					return Collections.singletonList(this);

				// cells
				final int rowStart = num;
				final int colStart = col;
				final List<Cell> mergedCells = new ArrayList<>();
				// Cells are created row by row, so the list ends at the bottom-right corner; e.g.
				// a cell at column 2, row 5 with colSpan 3 and rowSpan 2 yields six cells ending
				// at column 4, row 6.
				for (int r = 0; r < rowSpan; r++) {
					Row r2 = getOrCreateRow(rowStart + r);
					for (int c = 0; c < colSpan; c++)
						mergedCells.add(r2.getOrCreateCell(colStart + c));
				}

				// mergeCells section
				Element mergeCells = DomUtil.getOrCreateElementBefore(sheet.getDocumentElement(), "mergeCells",
						DomUtil.hasAnyTagName(SheetXSD.AFTER_MERGE_CELLS));

				// merge cells
				DomUtil.createElement(mergeCells, "mergeCell").setAttribute("ref",
						this.ref + ":" + ListUtil.peek(mergedCells).ref);
				// The mergeCells element is found or created before the first child named in
				// SheetXSD.AFTER_MERGE_CELLS; a missing count becomes 1, otherwise it is
				// incremented.
				final String countValue = DomUtil.attributeValue(mergeCells, "count");
				mergeCells.setAttribute("count",
						countValue == null ? "1" : Integer.toString(Integer.parseInt(countValue) + 1));

				return mergedCells;
			}

		}
	}

}
