// Stand-in for the PLM server kernel API: matrix.db.BusinessType.
package matrix.db;

public class BusinessType {
}
