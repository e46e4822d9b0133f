// Stand-in for the PLM server kernel API: matrix.db.File.
package matrix.db;

public class File {
}
