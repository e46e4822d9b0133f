// Stand-in for the PLM server kernel API: matrix.db.AttributeList.
package matrix.db;

public class AttributeList {
}
