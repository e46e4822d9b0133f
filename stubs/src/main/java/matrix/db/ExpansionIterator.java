// Stand-in for the PLM server kernel API: matrix.db.ExpansionIterator, the connections an expansion went
// through, depth first, each with its level and the object reached.
package matrix.db;

import java.util.List;

public class ExpansionIterator extends RowIterator<RelationshipWithSelect> {
	ExpansionIterator(List<RelationshipWithSelect> rows) {
		super(rows);
	}
}
