// Stand-in for the PLM server kernel API: matrix.db.CreateParameters.
package matrix.db;

public class CreateParameters {
}
