// Stand-in for the PLM server kernel API: matrix.db.RelationshipWithSelectList.
package matrix.db;

public class RelationshipWithSelectList extends matrix.util.List<RelationshipWithSelect> {
	private static final long serialVersionUID = 1L;
}
