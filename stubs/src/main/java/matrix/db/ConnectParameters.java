// Stand-in for the PLM server kernel API: matrix.db.ConnectParameters, a connection to create between two objects.
package matrix.db;

import matrix.util.MatrixException;

public class ConnectParameters {
	private String relType, source, target;

	public static ConnectParameters getParams() {
		return new ConnectParameters();
	}

	public ConnectParameters setRelType(String relType) {
		this.relType = relType;
		return this;
	}

	public ConnectParameters setSource(String id) {
		this.source = id;
		return this;
	}

	public ConnectParameters setTarget(BusinessObject bo) {
		this.target = bo.getObjectId();
		return this;
	}

	public Relationship exec(Context context) throws MatrixException {
		KernelStore.Rel r = KernelStore.STORE.connect(relType, source, target, null);
		r.owner = context.getUser();
		return new Relationship(r.id);
	}
}
