// Stand-in for the PLM server kernel API: matrix.db.RelationshipQueryIterator.
package matrix.db;

public class RelationshipQueryIterator {
}
