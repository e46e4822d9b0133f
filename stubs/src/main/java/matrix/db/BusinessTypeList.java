// Stand-in for the PLM server kernel API: matrix.db.BusinessTypeList.
package matrix.db;

public class BusinessTypeList {
}
