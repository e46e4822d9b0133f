package com.lanvebex.catrgn.report.datamodel;

/**
 * Enumerates possible cardinalities.
 * 
 *
 */
public interface Cardinality {
	/**
	 * One single function present <br>
	 */
	int SINGLE = 0;

	/**
	 * 0..1 functions present
	 */
	int OPTIONAL = 1;

	/**
	 * 0..n functions present
	 */
	int LIST = 2;
}
