// Stand-in for the PLM server kernel API: matrix.db.RelationshipQueryIterator, the connections a query found.
package matrix.db;

import java.util.List;

public class RelationshipQueryIterator extends RowIterator<RelationshipWithSelect> {
	RelationshipQueryIterator(List<RelationshipWithSelect> rows) {
		super(rows);
	}
}
