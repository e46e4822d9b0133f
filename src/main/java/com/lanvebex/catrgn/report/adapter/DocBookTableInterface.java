/*
 * Declares, on top of Appendable, a start and an end method for each DocBook table part from table
 * down to entry, each typed to that part's element class.
 */
package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.model.docbook.Colspec;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Row;
import com.lanvebex.catrgn.report.adapter.model.docbook.Table;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tbody;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tgroup;
import com.lanvebex.catrgn.report.adapter.model.docbook.Thead;

import java.io.IOException;

public interface DocBookTableInterface extends Appendable {
	
	///
	/// table related
	///
	
	void start_table(Table element) throws IOException;
	/**
	 * End methods receive the element too, so an implementation can tell what it is closing
	 * without a stack of its own.
	 */
	void end_table(Table element) throws IOException;
	
	void start_tgroup(Tgroup element) throws IOException;
	void end_tgroup(Tgroup element) throws IOException;
	
	void start_colspec(Colspec element) throws IOException;
	void end_colspec(Colspec element) throws IOException;
	
	void start_thead(Thead element) throws IOException;
	void end_thead(Thead element) throws IOException;
	
	void start_tbody(Tbody element) throws IOException;
	void end_tbody(Tbody element) throws IOException;
	
	void start_row(Row element) throws IOException;
	void end_row(Row element) throws IOException;
	
	/**
	 * Entry carries the rowspan field that DocBookRowspanFilter lowers while buffering a row.
	 */
	void start_entry(Entry element) throws IOException;
	void end_entry(Entry element) throws IOException;

}
