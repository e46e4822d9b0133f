// Stand-in for the PLM platform's PLMxReferenceEntity: a stored object. Its connections are the
// objects it aggregates through "PLMConnection" connections; its instances the other connections
// leaving it (representation instances when the object pointed at has dictionary core type 3).
package com.lanvebex.vplm.modeler.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.services.KernelStore;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

import matrix.db.Context;
import matrix.util.MatrixException;

public class PLMxReferenceEntity extends PLMxEntityDef {
	public static final String CONNECTION_OWNER = "PLMConnection";

	public PLMxReferenceEntity(Context context, String physicalId, String type) {
		super(context, physicalId, type);
	}

	public Map<String, String> getAttributes() {
		KernelStore.Obj o = KernelStore.findObject(context, physicalId);
		return o == null ? Map.of() : o.attributes();
	}

	public void updateAttribute(String name, String value) throws PLMxModelerException {
		try {
			KernelStore.setAttribute(context, physicalId, name, value);
		} catch (MatrixException e) {
			throw new PLMxModelerException(e, "PLMxReferenceEntity", "updateAttribute");
		}
	}

	public PLMxConnectionEntity[] getConnections() {
		List<PLMxConnectionEntity> result = new ArrayList<>();
		for (KernelStore.Rel r : KernelStore.fromRelationships(context, physicalId)) {
			if (CONNECTION_OWNER.equals(r.type())) {
				KernelStore.Obj c = KernelStore.findObject(context, r.toId());
				if (c != null) {
					result.add(new PLMxConnectionEntity(context, c.physicalId(), c.type()));
				}
			}
		}
		return result.toArray(new PLMxConnectionEntity[0]);
	}

	/** Instances leaving this reference; representation instances point at a core type 3 object. */
	private List<KernelStore.Rel> instances(boolean representations) {
		List<KernelStore.Rel> result = new ArrayList<>();
		for (KernelStore.Rel r : KernelStore.fromRelationships(context, physicalId)) {
			if (!CONNECTION_OWNER.equals(r.type()) && !PLMxConnectionEntity.isSemanticRelation(r)) {
				KernelStore.Obj to = KernelStore.findObject(context, r.toId());
				boolean rep = to != null && PLMDictionaryServices.getCoreType(to.type()) == 3;
				if (rep == representations) {
					result.add(r);
				}
			}
		}
		return result;
	}

	public PLMxRefInstanceEntity[] getRefInstances() {
		List<PLMxRefInstanceEntity> result = new ArrayList<>();
		for (KernelStore.Rel r : instances(false)) {
			result.add(new PLMxRefInstanceEntity(context, r.physicalId(), r.type()));
		}
		return result.toArray(new PLMxRefInstanceEntity[0]);
	}

	public PLMxRepInstanceEntity[] getRepInstances() {
		List<PLMxRepInstanceEntity> result = new ArrayList<>();
		for (KernelStore.Rel r : instances(true)) {
			result.add(new PLMxRepInstanceEntity(context, r.physicalId(), r.type()));
		}
		return result.toArray(new PLMxRepInstanceEntity[0]);
	}
}
