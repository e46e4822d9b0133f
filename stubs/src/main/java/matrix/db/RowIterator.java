// Stand-in for the PLM server kernel API: the common body of the kernel's result iterators
// (QueryIterator, RelationshipQueryIterator, ExpansionIterator) over rows the store computed.
package matrix.db;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

class RowIterator<T> implements Iterable<T>, Iterator<T>, AutoCloseable {
	private final List<T> rows;
	private final Iterator<T> it;

	RowIterator(List<T> rows) {
		this.rows = rows;
		this.it = rows.iterator();
	}

	@Override
	public boolean hasNext() {
		return it.hasNext();
	}

	@Override
	public T next() {
		return it.next();
	}

	@Override
	public Iterator<T> iterator() {
		return this;
	}

	public Stream<T> stream() {
		return rows.stream();
	}

	@Override
	public void close() {
	}
}
