// Stand-in for the PLM server kernel API: matrix.db.PathQueryIterator, the paths a path query found.
package matrix.db;

import java.util.Iterator;
import java.util.List;

import matrix.util.MatrixException;

public class PathQueryIterator implements Iterable<PathWithSelect>, AutoCloseable {
	private final List<PathWithSelect> rows;
	private final Iterator<PathWithSelect> it;

	PathQueryIterator(List<PathWithSelect> rows) {
		this.rows = rows;
		this.it = rows.iterator();
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public PathWithSelect next() throws MatrixException {
		return it.next();
	}

	@Override
	public Iterator<PathWithSelect> iterator() {
		return rows.iterator();
	}

	@Override
	public void close() {
	}
}
