// Stand-in for the PLM server kernel API: matrix.db.Policy.
package matrix.db;

public class Policy {
}
