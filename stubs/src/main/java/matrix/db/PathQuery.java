// Stand-in for the PLM server kernel API: matrix.db.PathQuery.
package matrix.db;

public class PathQuery {
}
