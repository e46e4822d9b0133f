// Stand-in for the PLM server kernel API: matrix.db.BusinessInterfaceList.
package matrix.db;

public class BusinessInterfaceList extends matrix.util.List<BusinessInterface> {
	private static final long serialVersionUID = 1L;
}
