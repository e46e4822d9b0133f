// Stand-in for the PLM server kernel API: matrix.db.FileItr.
package matrix.db;

public class FileItr {
}
