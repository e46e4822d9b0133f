// Stand-in for the PLM server kernel API: matrix.db.BusinessTypeList.
package matrix.db;

public class BusinessTypeList extends matrix.util.List<BusinessType> {
	private static final long serialVersionUID = 1L;
}
