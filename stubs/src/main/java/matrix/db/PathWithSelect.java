// Stand-in for the PLM server kernel API: matrix.db.PathWithSelect.
package matrix.db;

public class PathWithSelect {
}
