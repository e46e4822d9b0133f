// Stand-in for the PLM server kernel API: matrix.db.Format.
package matrix.db;

public class Format {
}
