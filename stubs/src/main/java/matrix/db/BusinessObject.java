// Stand-in for the PLM server kernel API: matrix.db.BusinessObject.
package matrix.db;

public class BusinessObject {
}
