// Stand-in for the PLM server kernel API: matrix.db.RelationshipTypeList.
package matrix.db;

public class RelationshipTypeList extends matrix.util.List<RelationshipType> {
	private static final long serialVersionUID = 1L;
}
