// Stand-in for the PLM server kernel API: matrix.db.BusinessObjectWithSelectList.
package matrix.db;

public class BusinessObjectWithSelectList extends matrix.util.List<BusinessObjectWithSelect> {
	private static final long serialVersionUID = 1L;

	public BusinessObjectWithSelect firstElement() {
		return get(0);
	}

	public BusinessObjectWithSelect elementAt(int index) {
		return get(index);
	}
}
