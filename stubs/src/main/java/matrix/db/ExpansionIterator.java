// Stand-in for the PLM server kernel API: matrix.db.ExpansionIterator, the connections an expansion went
// through, depth first, each with its level and the object reached.
package matrix.db;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class ExpansionIterator implements Iterable<RelationshipWithSelect>, Iterator<RelationshipWithSelect>, AutoCloseable {
	private final List<RelationshipWithSelect> rows;
	private final Iterator<RelationshipWithSelect> it;

	ExpansionIterator(List<RelationshipWithSelect> rows) {
		this.rows = rows;
		this.it = rows.iterator();
	}

	@Override
	public boolean hasNext() {
		return it.hasNext();
	}

	@Override
	public RelationshipWithSelect next() {
		return it.next();
	}

	@Override
	public Iterator<RelationshipWithSelect> iterator() {
		return this;
	}

	public Stream<RelationshipWithSelect> stream() {
		return rows.stream();
	}

	@Override
	public void close() {
	}
}
