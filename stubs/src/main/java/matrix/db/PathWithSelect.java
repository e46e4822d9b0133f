// Stand-in for the PLM server kernel API: matrix.db.PathWithSelect, a path with the values of the selects
// asked for; an "element.X" select is also held per element as "element[i].X".
package matrix.db;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class PathWithSelect extends Path implements ObjectWithSelect {
	private final Map<String, List<String>> data = new LinkedHashMap<>();

	PathWithSelect(Context context, KernelStore.PathRec p, java.util.Collection<String> selects) {
		super(p.id);
		if (selects != null) {
			for (String s : selects) {
				data.put(s, KernelStore.STORE.selectPath(context, p, s));
				if (s.startsWith("element.")) {
					for (int i = 0; i < p.elements.size(); i++) {
						String k = "element[" + i + "]" + s.substring(7);
						data.put(k, KernelStore.STORE.selectPath(context, p, k));
					}
				}
			}
		}
	}

	@Override
	public Map<String, List<String>> getSelectMap() {
		return data;
	}

	public static PathWithSelectList getSelectPathData(Context context, String[] ids, StringList selects)
			throws MatrixException {
		PathWithSelectList out = new PathWithSelectList();
		for (String id : ids) {
			KernelStore.PathRec p = KernelStore.STORE.paths.get(id);
			if (p == null) {
				throw new MatrixException("Path '" + id + "' does not exist");
			}
			out.add(new PathWithSelect(context, p, selects));
		}
		return out;
	}
}
