/*
 * Holds five selectable values of a job object, read from a BusinessObjectWithSelect. SELECTORS
 * lists the same selectables, so a query that selects them supplies every value the constructor
 * reads.
 */
package com.lanvebex.catrgn.engine.report.generation.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import matrix.db.BusinessObjectWithSelect;

/**
 * Details of a job object read from its selectables.
 */
public class JobDetails {
	
	/**
	 * A new field needs its selectable added here and read in the constructor under the same
	 * string, or getSelectData may not find it.
	 */
	public static List<String> SELECTORS = Collections.unmodifiableList(
			Arrays.asList("physicalid", "current", "attribute[Completion Status]", "owner", "originated.generic")
			);
	
	/**
	 * From select[physicalid]
	 */
	public final String id;
	/**
	 * From select[current]
	 */
	public final String state;
	/**
	 * From select[attribute[Completion Status]]
	 */
	public final String completion;
	/**
	 * From select[owner]
	 */
	public final String owner;
	/**
	 * From select[originated.generic]
	 */
	public final String originated;
	
	public JobDetails(BusinessObjectWithSelect objWs) {
		this.id = objWs.getSelectData("physicalid");
		this.state = objWs.getSelectData("current");
		this.completion = objWs.getSelectData("attribute[Completion Status]");
		this.owner = objWs.getSelectData("owner");
		this.originated = objWs.getSelectData("originated.generic");
	}

	@Override
	public String toString() {
		return String.format("Job %s state %s completion %s owner %s originated %s", id, state, completion, owner, originated);
	}


}
