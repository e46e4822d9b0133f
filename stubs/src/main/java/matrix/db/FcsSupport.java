// Stand-in for the PLM server kernel API: matrix.db.FcsSupport.
package matrix.db;

public class FcsSupport {
}
