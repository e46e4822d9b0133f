// Stand-in for the PLM server kernel API: matrix.db.ExpandParams.
package matrix.db;

public class ExpandParams {
}
