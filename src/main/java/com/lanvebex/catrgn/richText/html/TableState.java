/*
 * Groups mutable bookkeeping for a table as package-private fields with no behavior: the Tgroup
 * being filled, column specs, row-span values, offsets, counters and border, and the cells along
 * each edge, with bottom cells sorted by integer key.
 */
package com.lanvebex.catrgn.richText.html;

import com.lanvebex.catrgn.report.adapter.model.docbook.Colspec;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tgroup;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

class TableState {
	Tgroup group = null;
	List<Colspec> colspecs = new ArrayList<>();
	List<Integer> rowspans = new ArrayList<>();
	/**
	 * Starts at -1 while every other counter starts at 0.
	 */
	int groupOff = -1;
	int initCols = 0;
	int rows = 0;
	int colOff = 0;
	int colgroupSpan = 0;
	int rowSet = 0;
	int border = 0;
	List<Entry> leftCells = new ArrayList<>();
	List<Entry> topCells = new ArrayList<>();
	List<Entry> rightCells = new ArrayList<>();
	NavigableMap<Integer,Entry> bottomCells = new TreeMap<>();
}
