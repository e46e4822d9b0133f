// Stand-in for the PLM server's data migration tool: com.matrixone.datamigration.mt.IteratorAdapterForBO, a query's
// results as an Iterator.
package com.matrixone.datamigration.mt;

import java.util.Iterator;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.QueryIterator;

public class IteratorAdapterForBO implements Iterator<BusinessObjectWithSelect> {
	private final QueryIterator it;

	public IteratorAdapterForBO(QueryIterator it) {
		this.it = it;
	}

	@Override
	public boolean hasNext() {
		return it != null && it.hasNext();
	}

	@Override
	public BusinessObjectWithSelect next() {
		return it.next();
	}
}
