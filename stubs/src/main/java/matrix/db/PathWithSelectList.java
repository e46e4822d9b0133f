// Stand-in for the PLM server kernel API: matrix.db.PathWithSelectList.
package matrix.db;

public class PathWithSelectList {
}
