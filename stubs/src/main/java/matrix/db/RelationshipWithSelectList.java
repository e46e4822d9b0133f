// Stand-in for the PLM server kernel API: matrix.db.RelationshipWithSelectList.
package matrix.db;

public class RelationshipWithSelectList {
}
