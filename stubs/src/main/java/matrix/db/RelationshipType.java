// Stand-in for the PLM server kernel API: matrix.db.RelationshipType, a type of connections.
package matrix.db;

import java.util.LinkedHashSet;
import java.util.Set;

import matrix.util.MatrixException;

public class RelationshipType {
	private final String name;

	public RelationshipType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The types of the connections of the store. */
	public static RelationshipTypeList getRelationshipTypes(Context context) throws MatrixException {
		Set<String> names = new LinkedHashSet<>();
		synchronized (KernelStore.STORE) {
			for (KernelStore.Rel r : KernelStore.STORE.rels.values()) {
				names.add(r.type);
			}
		}
		RelationshipTypeList out = new RelationshipTypeList();
		for (String n : names) {
			out.add(new RelationshipType(n));
		}
		return out;
	}
}
