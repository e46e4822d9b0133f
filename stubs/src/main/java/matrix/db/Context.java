// Stand-in for the PLM server kernel API: matrix.db.Context.
package matrix.db;

public class Context {
}
