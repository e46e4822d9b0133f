// Stand-in for the PLM server kernel API: matrix.db.BusinessObjectWithSelect, a business object with the
// values of the selects asked for, read from the store.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusinessObjectWithSelect extends BusinessObject implements ObjectWithSelect {
	private final Map<String, List<String>> data;

	public BusinessObjectWithSelect(String id, Map<String, List<String>> data) {
		super();
		this.id = id;
		this.data = data == null ? new LinkedHashMap<>() : data;
	}

	@Override
	public Map<String, List<String>> getSelectMap() {
		return data;
	}
}
