// Stand-in for the PLM server kernel API: matrix.db.QueryIterator, the business objects a query found.
package matrix.db;

import java.util.List;

public class QueryIterator extends RowIterator<BusinessObjectWithSelect> {
	QueryIterator(List<BusinessObjectWithSelect> rows) {
		super(rows);
	}
}
