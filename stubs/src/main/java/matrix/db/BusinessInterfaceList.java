// Stand-in for the PLM server kernel API: matrix.db.BusinessInterfaceList.
package matrix.db;

public class BusinessInterfaceList {
}
