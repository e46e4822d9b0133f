// Stand-in for the PLM server kernel API: matrix.db.RelationshipWithSelect.
package matrix.db;

public class RelationshipWithSelect {
}
