// Stand-in for the PLM server kernel API: matrix.db.QueryParams, a query of business objects of the store (by ids,
// or by type/name/revision patterns and a where clause), answered with the selects asked for.
package matrix.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class QueryParams {
	private Collection<String> ids;
	private String type = "*", name = "*", revision = "*", where = "";
	private final List<String> selects = new ArrayList<>();

	public static QueryParams getParams() {
		return new QueryParams();
	}

	public QueryParams setIds(Collection<String> ids) {
		this.ids = ids;
		return this;
	}

	public QueryParams setIds(String... ids) {
		return setIds(Arrays.asList(ids));
	}

	public QueryParams setTypePattern(String type) {
		this.type = type;
		return this;
	}

	public QueryParams setNamePattern(String name) {
		this.name = name;
		return this;
	}

	public QueryParams setRevisionPattern(String revision) {
		this.revision = revision;
		return this;
	}

	public QueryParams setWhereExpression(String where) {
		this.where = where;
		return this;
	}

	public QueryParams setSelectStatements(Collection<String> selects) {
		this.selects.addAll(selects);
		return this;
	}

	public QueryParams setSelectStatements(String... selects) {
		return setSelectStatements(Arrays.asList(selects));
	}

	public QueryIterator exec(Context context) throws MatrixException {
		List<String> found;
		if (ids != null) {
			found = new ArrayList<>();
			for (String id : ids) {
				// an id the store does not hold gives no row
				if (KernelStore.STORE.objects.containsKey(id) && KernelStore.STORE.where(context, id, where)) {
					found.add(id);
				}
			}
		} else {
			found = KernelStore.STORE.query(context, type, name, revision, where);
		}
		List<BusinessObjectWithSelect> rows = new ArrayList<>();
		for (String id : found) {
			rows.add(new BusinessObjectWithSelect(id, KernelStore.STORE.selectAll(context, id, selects)));
		}
		return new QueryIterator(rows);
	}
}
