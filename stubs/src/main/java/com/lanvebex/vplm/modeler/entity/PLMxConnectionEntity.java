// Stand-in for the PLM platform's PLMxConnectionEntity: a stored object aggregated by a reference;
// its semantic relations are the connections leaving it that carry a "PLMRole" attribute.
package com.lanvebex.vplm.modeler.entity;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.services.KernelStore;

import matrix.db.Context;

public class PLMxConnectionEntity extends PLMxEntityDef {
	public static final String ROLE = "PLMRole";
	public static final String KIND = "PLMRelationKind";

	public PLMxConnectionEntity(Context context, String physicalId, String type) {
		super(context, physicalId, type);
	}

	static boolean isSemanticRelation(KernelStore.Rel r) {
		return r.attributes().containsKey(ROLE);
	}

	public PLMxSemanticRelation[] getRelations() {
		List<PLMxSemanticRelation> result = new ArrayList<>();
		for (KernelStore.Rel r : KernelStore.fromRelationships(context, physicalId)) {
			if (isSemanticRelation(r)) {
				PLMxSemanticRelation rel = new PLMxSemanticRelation(r.attributes().get(ROLE), r.attributes().get(KIND));
				rel.setPath(new PLMxEntityPath(r.toId()));
				rel.storedId = r.physicalId();
				result.add(rel);
			}
		}
		return result.toArray(new PLMxSemanticRelation[0]);
	}
}
