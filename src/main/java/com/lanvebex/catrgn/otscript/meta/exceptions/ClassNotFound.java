package com.lanvebex.catrgn.otscript.meta.exceptions;

/**
 * Raised when a class name cannot be resolved in a package; the quotes in the message make an
 * empty name visible.
 */
public class ClassNotFound extends Exception {

	private static final long serialVersionUID = -3268250907461527170L;
	
	/**
	 * The name is kept exactly as given, and a null name shows as 'null' in the message.
	 */
	public final String name;
	
	public ClassNotFound(String name) {
		this.name = name;
	}
	
	@Override
	public String getMessage() {
		return "Class not found: '" + name + "'";
	}
}
