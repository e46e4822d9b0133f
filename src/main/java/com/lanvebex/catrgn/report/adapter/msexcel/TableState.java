/*
 * Mutable state for one table: its column names, range, DocBook table, row-span entries and chart
 * flag. A non-null parent marks it as nested inside another table.
 */
package com.lanvebex.catrgn.report.adapter.msexcel;

import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Table;

import java.util.ArrayList;
import java.util.List;

public class TableState {

	public final TableState parent;
	public List<String>   tableColumns = new ArrayList<>();
	public int[]          range;
	public Table          table;
	public Entry[]        rowSpans     = new Entry[0];

	private boolean isChart = false;

	public TableState(TableState parent) {
		this.parent = parent;
	}

	public boolean isNestedTable() {
		return parent != null;
	}

	public boolean isChart() {
		return isChart;
	}
	public void setChart(boolean chart) {
		this.isChart = chart;
	}
}
