// Stand-in for the PLM server kernel API: matrix.db.RelationshipType.
package matrix.db;

public class RelationshipType {
}
