// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.DomainRelationship, connections
// of the store.
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.KernelStore;
import matrix.util.MatrixException;

public class DomainRelationship extends matrix.db.Relationship {
	public DomainRelationship(String id) {
		super(id);
	}

	public static DomainRelationship connect(Context context, String fromId, String relType, String toId, boolean preserve)
			throws FrameworkException {
		try {
			KernelStore.Rel r = KernelStore.STORE.connect(relType, fromId, toId, null);
			r.owner = context.getUser();
			return new DomainRelationship(r.id);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage(), e);
		}
	}

	public static void disconnect(Context context, String relId, boolean preserve) throws FrameworkException {
		synchronized (KernelStore.STORE) {
			if (KernelStore.STORE.rels.remove(relId) == null) {
				throw new FrameworkException("Connection '" + relId + "' does not exist");
			}
		}
	}
}
