/*
 * Signals a failed package lookup; the message shows the requested name between single quotes.
 */
package com.lanvebex.catrgn.otscript.meta.exceptions;

public class PackageNotFound extends Exception {

	private static final long serialVersionUID = 2816810026391805199L;
	
	public final String name;
	
	public PackageNotFound(String name) {
		this.name = name;
	}
	
	@Override
	public String getMessage() {
		return "Package not found: '" + name + "'";
	}
}
