package com.lanvebex.catrgn.snapshotNav.interfaces;

import com.lanvebex.vplm.data.PLMxJExpandSet;

/**
 * <p>
 * Modeler-specific snapshot navigation.
 * </p>
 */
public interface ICATSnapshotNav
{
	/**
	 * <p>
	 * Return the snapshots aggregating entity for the given product name.
	 * </p>
	 * @param pSyslog
	 *            Context object passed to the implementation; may be null.
	 * @param pProductName
	 *            Product Name of the aggregating entities.
	 * @return The expand set of the aggregating entities.
	 */
	public PLMxJExpandSet getSnapshotsAggregatingEntity(Object pSyslog, String pProductName);

    /**
     * Return the package name of the modeler providing this modeler-specific
     * implementation.
     */
	public String getModelerPackageName();

    /**
     * Return the name of the modeler providing this modeler-specific
     * implementation.
     */
	public String getModelerName();

	/**
	 * Same as {@link #getSnapshotsAggregatingEntity(Object, String)} with a null first argument.
	 */
	public default  PLMxJExpandSet  getSnapshotsAggregatingEntity(String pProductName)
	{
		// Passing null as the context object is allowed by the two-argument contract, so
		// implementers only override that method; callers without a context get the same expand
		// set for the product name without supplying one.
		return getSnapshotsAggregatingEntity(null, pProductName);
	}
}
