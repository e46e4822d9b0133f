/*
 * Shared helper that lists the select keys for basic PLM properties and copies their values from a
 * query row onto a PlmObject.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao.impl;

import com.lanvebex.catrgn.plm.report.modelers.dao.PlmObject;

import java.util.Arrays;
import java.util.List;

import matrix.db.BusinessObjectWithSelect;

/**
 * Helper class to assign simple plm properties
 */
public class PlmBasicsDAOImpl {

	/**
	 * Must keep the same keys that assignBasics reads, since each value it copies comes from one
	 * of these selects.
	 */
	static List<String> SELECTORS = Arrays.asList("physicalid", "type", "name", "revision", "attribute[Title]",
			"description", "owner", "current", "policy");

	static void assignBasics(PlmObject plmObject, BusinessObjectWithSelect bo) {
		plmObject.physicalid = bo.getSelectData("physicalid");
		plmObject.type = bo.getSelectData("type");
		plmObject.name = bo.getSelectData("name");
		plmObject.revision = bo.getSelectData("revision");
		plmObject.title = bo.getSelectData("attribute[Title]");
		plmObject.description = bo.getSelectData("description");
		plmObject.owner = bo.getSelectData("owner");
		plmObject.current = bo.getSelectData("current");
		plmObject.policy = bo.getSelectData("policy");
	}

}
