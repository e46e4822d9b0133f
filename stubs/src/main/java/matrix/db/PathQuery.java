// Stand-in for the PLM server kernel API: matrix.db.PathQuery, a query of the store's paths by type, by the
// elements they contain (or start/end with) and a where clause.
package matrix.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class PathQuery {
	public enum QueryKind {
		CONTAINS, CONTAINS_ALL, STARTS_WITH, ENDS_WITH
	}

	public static final QueryKind CONTAINS_ANY = QueryKind.CONTAINS;
	public static final QueryKind CONTAINS_ALL = QueryKind.CONTAINS_ALL;
	public static final QueryKind STARTS_WITH_ANY = QueryKind.STARTS_WITH;
	public static final QueryKind ENDS_WITH_ANY = QueryKind.ENDS_WITH;

	String pathType = "*", where = "";
	QueryKind kind;
	Collection<String> criterion;

	public void setPathType(String type) {
		this.pathType = type;
	}

	public void setWhereExpression(String where) {
		this.where = where;
	}

	public void setCriterion(QueryKind kind, Collection<String> ids) {
		this.kind = kind;
		this.criterion = ids;
	}

	boolean accepts(KernelStore.PathRec p) {
		if (!KernelStore.matches(pathType, p.type)) {
			return false;
		}
		if (kind == null || criterion == null) {
			return true;
		}
		List<String> e = p.elements;
		switch (kind) {
		case CONTAINS_ALL:
			return e.containsAll(criterion);
		case STARTS_WITH:
			return !e.isEmpty() && criterion.contains(e.get(0));
		case ENDS_WITH:
			return !e.isEmpty() && criterion.contains(e.get(e.size() - 1));
		default:
			for (String id : criterion) {
				if (e.contains(id)) {
					return true;
				}
			}
			return false;
		}
	}

	List<KernelStore.PathRec> find(Context context) throws MatrixException {
		List<KernelStore.PathRec> out = new ArrayList<>();
		synchronized (KernelStore.STORE) {
			for (KernelStore.PathRec p : KernelStore.STORE.paths.values()) {
				if (accepts(p) && KernelStore.STORE.where(context, p.id, where)) {
					out.add(p);
				}
			}
		}
		return out;
	}

	/**
	 * This stub ignores the pageSize, order and descending arguments: it reads all matching paths
	 * from the store at once and returns them in the store's own order. The kernel's iterator
	 * instead sorts rows by the order selects, in the direction that descending gives, and fetches
	 * them in pages of pageSize.
	 */
	public PathQueryIterator getIterator(Context context, StringList selects, short pageSize, StringList order,
			boolean descending) throws MatrixException {
		List<PathWithSelect> rows = new ArrayList<>();
		for (KernelStore.PathRec p : find(context)) {
			rows.add(new PathWithSelect(context, p, selects));
		}
		return new PathQueryIterator(rows);
	}
}
