/*
 * Checked exception with the fixed message "Incompatible Data" and no cause.
 */
package com.lanvebex.catrgn.api.exception;

public final class IncompatibleDataException extends Exception {

	private static final long serialVersionUID = 2896992637907683506L;

	public IncompatibleDataException() {
		super("Incompatible Data");
	}
}
