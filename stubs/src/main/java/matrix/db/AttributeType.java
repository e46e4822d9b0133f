// Stand-in for the PLM server kernel API: matrix.db.AttributeType.
package matrix.db;

public class AttributeType {
}
