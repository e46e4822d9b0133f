// Stand-in for the PLM server kernel API: matrix.db.RelationshipTypeList.
package matrix.db;

public class RelationshipTypeList {
}
