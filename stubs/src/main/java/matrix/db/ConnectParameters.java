// Stand-in for the PLM server kernel API: matrix.db.ConnectParameters.
package matrix.db;

public class ConnectParameters {
}
