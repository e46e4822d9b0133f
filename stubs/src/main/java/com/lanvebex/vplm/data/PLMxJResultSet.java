// Stand-in for the PLM platform's PLMxJResultSet: rows of entities read from the store.
package com.lanvebex.vplm.data;

import java.util.List;

import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;

public class PLMxJResultSet {
	private final List<PLMxEntityDef> rows;
	private int index = -1;

	public PLMxJResultSet(List<PLMxEntityDef> rows) {
		this.rows = rows;
	}

	public boolean next() {
		return ++index < rows.size();
	}

	public PLMxEntityDef extractEntityFromRow() {
		return rows.get(index);
	}
}
