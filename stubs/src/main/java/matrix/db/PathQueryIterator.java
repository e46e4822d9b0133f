// Stand-in for the PLM server kernel API: matrix.db.PathQueryIterator.
package matrix.db;

public class PathQueryIterator {
}
