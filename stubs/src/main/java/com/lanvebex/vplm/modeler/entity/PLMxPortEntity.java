// Stand-in for the PLM platform's PLMxPortEntity: a port, a stored object.
package com.lanvebex.vplm.modeler.entity;

import matrix.db.Context;

public class PLMxPortEntity extends PLMxEntityDef {

	public PLMxPortEntity(Context context, String physicalId, String type) {
		super(context, physicalId, type);
	}
}
