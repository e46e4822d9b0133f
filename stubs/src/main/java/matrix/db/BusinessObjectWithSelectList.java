// Stand-in for the PLM server kernel API: matrix.db.BusinessObjectWithSelectList.
package matrix.db;

public class BusinessObjectWithSelectList {
}
