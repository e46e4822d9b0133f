package com.lanvebex.catrgn.connector.plm.services;

/**
 * used to report issues returning effectivity data.
 */

public class EffectivityParsingException extends Exception {
	/**
	 * Serializable identity of this exception type; changing it breaks deserialization of
	 * previously serialized instances.
	 */
	private static final long serialVersionUID = -2945921623495126767L;

	/**
	 * pass error to calling application
	 */
	public EffectivityParsingException(String message, Throwable e) {
		// Keeps the cause so the underlying database or configuration error stays visible to the
		// caller.
		super(message, e);
	}

	/**
	 * pass error to calling application
	 */
	public EffectivityParsingException(Throwable e) {
		super(e);
	}
}
