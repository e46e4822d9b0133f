// Stand-in for the PLM server kernel API: matrix.db.ComposeeParameters, an object to create under a parent
// (the object plus its connection from the parent).
package matrix.db;

import matrix.util.MatrixException;

public class ComposeeParameters {
	private final CreateParameters object = new CreateParameters();
	private String parentId, parentRel;
	private String physicalId = KernelStore.STORE.newId();

	public static ComposeeParameters getParams() {
		return new ComposeeParameters();
	}

	public ComposeeParameters setType(String type) {
		object.setType(type);
		return this;
	}

	public ComposeeParameters setName(String name) {
		object.setName(name);
		return this;
	}

	public ComposeeParameters setPolicy(String policy) {
		object.setPolicy(policy);
		return this;
	}

	public ComposeeParameters setAttributeList(AttributeList attributes) {
		object.setAttributeList(attributes);
		return this;
	}

	public ComposeeParameters setParent(String parentId, String parentRel) {
		this.parentId = parentId;
		this.parentRel = parentRel;
		return this;
	}

	/** The physical id the object will be created with. */
	public String getPhysicalId() {
		return physicalId;
	}

	public BusinessObject create(Context context) throws MatrixException {
		String oldId = object.create(context).getObjectId();
		String newId = physicalId;
		synchronized (KernelStore.STORE) {
			KernelStore.Obj o = KernelStore.STORE.objects.remove(oldId);
			o.id = newId;
			KernelStore.STORE.objects.put(newId, o);
		}
		if (parentId != null) {
			KernelStore.STORE.connect(parentRel, parentId, newId, null);
		}
		physicalId = KernelStore.STORE.newId();
		BusinessObject bo = new BusinessObject(newId);
		bo.open(context);
		return bo;
	}
}
