// Stand-in for the PLM server kernel API: matrix.db.RelationshipQueryParams.
package matrix.db;

public class RelationshipQueryParams {
}
