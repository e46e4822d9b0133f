// Stand-in for the PLM server kernel API: matrix.db.ComposeeParameters.
package matrix.db;

public class ComposeeParameters {
}
