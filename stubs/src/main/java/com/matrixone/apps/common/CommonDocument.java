// Stand-in for the PLM server's application framework: com.matrixone.apps.common.CommonDocument, a document whose
// files are held by version objects (connections "Active Version" and "Latest Version" from the document).
package com.matrixone.apps.common;

import java.util.Map;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.KernelStore;
import matrix.util.MatrixException;

public class CommonDocument extends DomainObject {
	public static final String RELATIONSHIP_ACTIVE_VERSION = "Active Version";
	public static final String RELATIONSHIP_LATEST_VERSION = "Latest Version";

	public CommonDocument() {
		super();
	}

	public CommonDocument(String id) {
		super(id);
	}

	public CommonDocument(matrix.db.BusinessObject object) {
		super(object.getObjectId());
	}

	/** Creates a version object for a file (attribute Title = the file name) and makes it the active one. */
	public String createVersion(Context context, String comment, String fileName, Map<?, ?> attributes)
			throws FrameworkException {
		try {
			KernelStore.Obj doc = touch();
			KernelStore.Obj v = KernelStore.STORE.create(context, doc.type, KernelStore.STORE.newId(), "1",
					System.getProperty("matrix.policy.version", "Version"), doc.vault, null);
			v.attrs.put("Title", fileName);
			v.description = comment == null ? "" : comment;
			putAll(v, attributes);
			KernelStore.STORE.connect(RELATIONSHIP_ACTIVE_VERSION, doc.id, v.id, null);
			KernelStore.STORE.connect(RELATIONSHIP_LATEST_VERSION, doc.id, v.id, null);
			return v.id;
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage(), e);
		}
	}

	/** Replaces the active version titled versionTitle by a new version holding fileName. */
	public String reviseVersion(Context context, String versionTitle, String fileName, Map<?, ?> attributes)
			throws FrameworkException {
		try {
			KernelStore.Obj doc = touch();
			synchronized (KernelStore.STORE) {
				for (KernelStore.Rel r : KernelStore.STORE.relsOf(doc.id, true, RELATIONSHIP_ACTIVE_VERSION)) {
					KernelStore.Obj v = KernelStore.STORE.objects.get(r.toId);
					if (v != null && versionTitle.equals(v.attrs.get("Title"))) {
						KernelStore.STORE.rels.remove(r.id);
					}
				}
				KernelStore.STORE.rels.values().removeIf(r -> r.fromId.equals(doc.id) && r.type.equals(RELATIONSHIP_LATEST_VERSION));
			}
			return createVersion(context, null, fileName, attributes);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage(), e);
		}
	}

	private static void putAll(KernelStore.Obj v, Map<?, ?> attributes) {
		if (attributes != null) {
			for (Map.Entry<?, ?> e : attributes.entrySet()) {
				v.attrs.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}
	}
}
