// Stand-in for the PLM platform's PLMxEntityDef: a PLM entity, a view of one element of the
// kernel stand-in's store named by its PLMID.
package com.lanvebex.vplm.modeler.entity;

import com.lanvebex.platform.model.services.KernelStore;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.service.PLMIDService;

import matrix.db.Context;

public class PLMxEntityDef {
	protected final Context context;
	protected final String physicalId;
	protected final String type;

	protected PLMxEntityDef(Context context, String physicalId, String type) {
		this.context = context;
		this.physicalId = physicalId;
		this.type = type;
	}

	/** The entity of a stored object (a reference) or connection (an instance). */
	public static PLMxEntityDef open(Context context, String plmIdOrId) {
		String pid = PLMIDAnalyser.getPhysicalID(plmIdOrId);
		KernelStore.Obj o = KernelStore.findObject(context, pid);
		if (o != null) {
			return new PLMxReferenceEntity(context, o.physicalId(), o.type());
		}
		KernelStore.Rel r = KernelStore.findRelationship(context, pid);
		return r == null ? null : new PLMxRefInstanceEntity(context, r.physicalId(), r.type());
	}

	public String getPhysicalId() {
		return physicalId;
	}

	public String getPLMType() {
		return type;
	}

	public String getPLMIdentifier() {
		return PLMIDService.convertToPLMID(type, physicalId, "", "").toPLMQLFormat();
	}
}
