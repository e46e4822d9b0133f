/*
 * Holds mutable per-table state: an optional figure number, the columns, position and column
 * counters, and row-spanning entries.
 */
package com.lanvebex.catrgn.report.adapter.rtf;

import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.table.TableColumns;

class TableState {

	Integer figureNumber;

	TableColumns cols = new TableColumns();

	int coordX = 0;
	int curCol = 0;

	Entry[] rowSpans = new Entry[0];
}
