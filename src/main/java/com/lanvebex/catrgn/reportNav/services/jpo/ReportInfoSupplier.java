package com.lanvebex.catrgn.reportNav.services.jpo;

import java.util.Collections;
import java.util.Set;

/**
 * This abstract class is used to show some information on a ReportNav Report and its (immediate) children
 * 
 */
public abstract class ReportInfoSupplier implements DisplaySupplier, InformationSupplier {

	/**
	 * The physical id of the object represented by this implementation
	 */
	protected String physicalid;

	/**
	 * Constructor
	 * 
	 * @param physicalid {@link String}
	 */
	protected ReportInfoSupplier(String physicalid) {
		// The physical id is the identity of the report entry and is returned by getId.
		this.physicalid = physicalid;
	}

	/**
	 * Defaults for suppliers with no related objects: empty sets and an empty target document id.
	 */
	@Override
	public Set<String> getBusIds() {
		return Collections.emptySet();
	}

	public Set<String> getConnectionIds() {
		return Collections.emptySet();
	}

	public String getId() {
		return physicalid;
	}

	public String getTargetDocumentId() {
		return "";
	}

}
