// Stand-in for the PLM server kernel API: matrix.db.QueryIterator, the business objects a query found.
package matrix.db;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class QueryIterator implements Iterable<BusinessObjectWithSelect>, Iterator<BusinessObjectWithSelect>, AutoCloseable {
	private final Iterator<BusinessObjectWithSelect> it;
	private final List<BusinessObjectWithSelect> rows;

	QueryIterator(List<BusinessObjectWithSelect> rows) {
		this.rows = rows;
		this.it = rows.iterator();
	}

	@Override
	public boolean hasNext() {
		return it.hasNext();
	}

	@Override
	public BusinessObjectWithSelect next() {
		return it.next();
	}

	@Override
	public Iterator<BusinessObjectWithSelect> iterator() {
		return this;
	}

	public Stream<BusinessObjectWithSelect> stream() {
		return rows.stream();
	}

	@Override
	public void close() {
	}
}
