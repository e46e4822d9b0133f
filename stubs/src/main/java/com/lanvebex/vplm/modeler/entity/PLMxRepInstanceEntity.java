// Stand-in for the PLM platform's PLMxRepInstanceEntity: a stored connection towards a
// representation (its to side).
package com.lanvebex.vplm.modeler.entity;

import matrix.db.Context;

public class PLMxRepInstanceEntity extends PLMxRefInstanceEntity {

	public PLMxRepInstanceEntity(Context context, String physicalId, String type) {
		super(context, physicalId, type);
	}

	public String getRepPLMIdentifier() {
		return getRefPLMIdentifier();
	}
}
