/*
 * Abstract checked base for things not yet loaded; its message adds an Unloaded Exception prefix,
 * though both subclasses shown override getMessage entirely.
 */
package com.lanvebex.catrgn.otscript.meta.exceptions;

public abstract class UnloadedException extends Exception {
	
	private static final long serialVersionUID = -2549620501269884083L;
	
	public UnloadedException() {
		super();
	}
	
	public UnloadedException(Throwable cause) {
		super(cause);
	}
	
	@Override
	public String getMessage() {
		String m = super.getMessage();
		
		return m == null ? "Unloaded Exception" : ("Unloaded Exception: " + m);
	}
}
