// Stand-in for the PLM platform's PLMxRefInstanceEntity: a stored connection; its owner is the
// from side, its reference the to side.
package com.lanvebex.vplm.modeler.entity;

import com.lanvebex.platform.model.services.KernelStore;

import matrix.db.Context;

public class PLMxRefInstanceEntity extends PLMxEntityDef {

	public PLMxRefInstanceEntity(Context context, String physicalId, String type) {
		super(context, physicalId, type);
	}

	private PLMxEntityDef end(boolean from) {
		KernelStore.Rel r = KernelStore.findRelationship(context, physicalId);
		return r == null ? null : open(context, from ? r.fromId() : r.toId());
	}

	public PLMxReferenceEntity getReference() {
		return (PLMxReferenceEntity) end(false);
	}

	public String getRefPLMIdentifier() {
		PLMxEntityDef e = end(false);
		return e == null ? null : e.getPLMIdentifier();
	}

	public String getOwnerPLMIdentifier() {
		PLMxEntityDef e = end(true);
		return e == null ? null : e.getPLMIdentifier();
	}
}
