// Stand-in for the PLM server kernel API: matrix.db.RelationshipWithSelect, a connection with the values of
// the selects asked for (and, from an expansion, its level and the object reached).
package matrix.db;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class RelationshipWithSelect extends Relationship implements ObjectWithSelect {
	private final Map<String, List<String>> data;
	private short level = 1;
	private BusinessObjectWithSelect target;

	public RelationshipWithSelect(String id, Map<String, List<String>> data) {
		super(id);
		this.data = data == null ? new LinkedHashMap<>() : data;
	}

	RelationshipWithSelect(String id, Map<String, List<String>> data, short level, BusinessObjectWithSelect target) {
		this(id, data);
		this.level = level;
		this.target = target;
	}

	@Override
	public Map<String, List<String>> getSelectMap() {
		return data;
	}

	public short getLevel() {
		return level;
	}

	/** The object reached by the expansion through this connection. */
	public BusinessObjectWithSelect getTarget() {
		return target;
	}

	public String getTargetSelectData(String key) {
		return target == null ? "" : target.getSelectData(key);
	}

	public static RelationshipWithSelectList getSelectRelationshipData(Context context, Collection<String> ids,
			StringList selects) throws MatrixException {
		RelationshipWithSelectList out = new RelationshipWithSelectList();
		for (String id : ids) {
			KernelStore.STORE.rel(id);
			out.add(new RelationshipWithSelect(id, KernelStore.STORE.selectAll(context, id, selects)));
		}
		return out;
	}

	public static RelationshipWithSelectList getSelectRelationshipData(Context context, String[] ids,
			StringList selects) throws MatrixException {
		return getSelectRelationshipData(context, java.util.Arrays.asList(ids), selects);
	}
}
