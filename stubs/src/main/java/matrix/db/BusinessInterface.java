// Stand-in for the PLM server kernel API: matrix.db.BusinessInterface.
package matrix.db;

public class BusinessInterface {
}
