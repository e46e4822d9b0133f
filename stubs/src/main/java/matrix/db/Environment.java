// Stand-in for the PLM server kernel API: matrix.db.Environment.
package matrix.db;

public class Environment {
}
