// Stand-in for the PLM server kernel API: matrix.db.AddPathParams.
package matrix.db;

public class AddPathParams {
}
