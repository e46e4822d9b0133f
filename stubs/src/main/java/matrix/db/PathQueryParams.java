// Stand-in for the PLM server kernel API: matrix.db.PathQueryParams.
package matrix.db;

public class PathQueryParams {
}
