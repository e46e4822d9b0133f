// Stand-in for the PLM server kernel API: matrix.db.Attribute.
package matrix.db;

public class Attribute {
}
