// Stand-in for the PLM platform's PLMxEntityPath: a path of entity ids (PLMIDs or ids).
package com.lanvebex.vplm.modeler.entity;

public class PLMxEntityPath {
	private final String[] ids;

	public PLMxEntityPath(String id) {
		this.ids = new String[] { id };
	}

	public PLMxEntityPath(String[] ids) {
		this.ids = ids.clone();
	}

	public PLMxEntityPath(PLMxEntityDef entity) {
		this.ids = new String[] { entity.getPLMIdentifier() };
	}

	public String[] getFullPathIDs() {
		return ids.clone();
	}

	public String getTarget() {
		return ids.length == 0 ? null : ids[ids.length - 1];
	}
}
