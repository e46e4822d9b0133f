// Stand-in for the PLM server kernel API: matrix.db.RelationshipQueryParams, a query of connections of the store.
package matrix.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import matrix.util.MatrixException;

public class RelationshipQueryParams {
	private Collection<String> ids;
	private String type = "*", where = "";
	private final List<String> selects = new ArrayList<>();

	public static RelationshipQueryParams getParams() {
		return new RelationshipQueryParams();
	}

	public RelationshipQueryParams setIds(Collection<String> ids) {
		this.ids = ids;
		return this;
	}

	public RelationshipQueryParams setIds(String... ids) {
		return setIds(Arrays.asList(ids));
	}

	public RelationshipQueryParams setSelectStatements(Collection<String> selects) {
		this.selects.addAll(selects);
		return this;
	}

	public RelationshipQueryParams setSelectStatements(String... selects) {
		return setSelectStatements(Arrays.asList(selects));
	}

	public RelationshipQueryIterator exec(Context context) throws MatrixException {
		List<String> found;
		if (ids != null) {
			found = new ArrayList<>();
			for (String id : ids) {
				KernelStore.STORE.rel(id);
				if (KernelStore.STORE.where(context, id, where)) {
					found.add(id);
				}
			}
		} else {
			found = KernelStore.STORE.queryRels(context, type, where);
		}
		List<RelationshipWithSelect> rows = new ArrayList<>();
		for (String id : found) {
			rows.add(new RelationshipWithSelect(id, KernelStore.STORE.selectAll(context, id, selects)));
		}
		return new RelationshipQueryIterator(rows);
	}
}
