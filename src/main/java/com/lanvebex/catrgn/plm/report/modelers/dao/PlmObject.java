/*
 * Basic identity and lifecycle properties shared by PLM objects, with a method that copies them
 * onto an API identification object.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao;

import com.lanvebex.catrgn.api.common.BusIdentification;

public class PlmObject {
	public String physicalid;
	public String type;
	public String name;
	public String revision;
	public String title;
	public String description;
	public String owner;
	public String current;
	public String policy;

	/**
	 * Copies every field across, storing physicalid in the target's id; null fields overwrite the
	 * target's values with null.
	 */
	public void applyDetailsOn(BusIdentification transferObject) {
		transferObject.id = physicalid;
		transferObject.type = type;
		transferObject.name = name;
		transferObject.revision = revision;
		transferObject.title = title;
		transferObject.description = description;
		transferObject.owner = owner;
		transferObject.current = current;
		transferObject.policy = policy;
	}
}
