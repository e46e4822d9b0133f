// Stand-in for the PLM server kernel API: matrix.db.QueryIterator.
package matrix.db;

public class QueryIterator {
}
