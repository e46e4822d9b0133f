// Stand-in for the PLM server kernel API: matrix.db.Path.
package matrix.db;

public class Path {
}
