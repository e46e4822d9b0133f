// Stand-in for the PLM server kernel API: matrix.db.Query, a query of business objects by type and where clause.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Query {
	private final QueryParams params = QueryParams.getParams();

	public Query() {
	}

	public void setBusinessObjectType(String type) {
		params.setTypePattern(type);
	}

	public void setWhereExpression(String where) {
		params.setWhereExpression(where);
	}

	/** Runs the query; pageSize is how many rows the server sends at once, which changes nothing here. */
	public QueryIterator getIterator(Context context, StringList selects, short pageSize) throws MatrixException {
		return params.setSelectStatements(selects).exec(context);
	}
}
