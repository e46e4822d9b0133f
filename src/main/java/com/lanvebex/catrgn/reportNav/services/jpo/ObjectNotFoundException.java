/*
 * Checked exception thrown by DataContainer lookups when an id has no loaded object of the
 * requested kind.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

public class ObjectNotFoundException extends Exception {

	private static final long serialVersionUID = -383264219246844076L;

	public ObjectNotFoundException(String msg) {
		super(msg);
	}
}
