// Stand-in for the PLM server kernel API: matrix.db.QueryParams.
package matrix.db;

public class QueryParams {
}
