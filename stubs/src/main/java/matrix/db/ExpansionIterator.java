// Stand-in for the PLM server kernel API: matrix.db.ExpansionIterator.
package matrix.db;

public class ExpansionIterator {
}
