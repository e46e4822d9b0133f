// Stand-in for the PLM server kernel API: matrix.db.Relationship.
package matrix.db;

public class Relationship {
}
