// Stand-in for the PLM server kernel API: matrix.db.ObjectWithSelect, select results of an object, a
// connection or a path (key -> values, in the order selected).
package matrix.db;

import java.util.List;
import java.util.Map;

import matrix.util.StringList;

public interface ObjectWithSelect {
	/** The select results held: select expression -> values. */
	Map<String, List<String>> getSelectMap();

	/** The values of a select, joined with the BEL character when there are several; "" when none. */
	default String getSelectData(String key) {
		List<String> v = getSelectMap().get(key);
		return v == null ? "" : String.join(KernelStore.BEL, v);
	}

	default StringList getSelectDataList(String key) {
		List<String> v = getSelectMap().get(key);
		return v == null ? new StringList() : new StringList(v);
	}

	default SelectDataVariant getSelectDataVariant(String key) {
		return new SelectDataVariant(getSelectMap().get(key));
	}

	/** True when no select gave a value. */
	default boolean isEmpty() {
		return getSelectMap().values().stream().allMatch(List::isEmpty);
	}

	default StringList getSelectKeys() {
		return new StringList(getSelectMap().keySet());
	}
}
