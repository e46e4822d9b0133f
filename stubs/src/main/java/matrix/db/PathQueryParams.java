// Stand-in for the PLM server kernel API: matrix.db.PathQueryParams, a path query (by ids, or by type and elements).
package matrix.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import matrix.util.MatrixException;

public class PathQueryParams {
	private final PathQuery query = new PathQuery();
	private Collection<String> ids;
	private final List<String> selects = new ArrayList<>();

	public static PathQueryParams getParams() {
		return new PathQueryParams();
	}

	public PathQueryParams setIds(Collection<String> ids) {
		this.ids = ids;
		return this;
	}

	public PathQueryParams setTypePattern(String type) {
		query.setPathType(type);
		return this;
	}

	public PathQueryParams setCriteria(PathQuery.QueryKind kind, Collection<String> ids) {
		query.setCriterion(kind, ids);
		return this;
	}

	public PathQueryParams setSelectStatements(Collection<String> selects) {
		this.selects.addAll(selects);
		return this;
	}

	public PathQueryParams setSelectStatements(String... selects) {
		return setSelectStatements(Arrays.asList(selects));
	}

	public PathQueryIterator exec(Context context) throws MatrixException {
		List<PathWithSelect> rows = new ArrayList<>();
		if (ids != null) {
			for (String id : ids) {
				KernelStore.PathRec p = KernelStore.STORE.paths.get(id);
				if (p == null) {
					throw new MatrixException("Path '" + id + "' does not exist");
				}
				rows.add(new PathWithSelect(context, p, selects));
			}
		} else {
			for (KernelStore.PathRec p : query.find(context)) {
				rows.add(new PathWithSelect(context, p, selects));
			}
		}
		return new PathQueryIterator(rows);
	}
}
