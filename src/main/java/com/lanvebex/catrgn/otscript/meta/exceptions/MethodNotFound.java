/*
 * Signals a failed method lookup by name on a class; unlike the call errors it extends Exception
 * directly, and its message joins class and method names with a dot.
 */
package com.lanvebex.catrgn.otscript.meta.exceptions;

import com.lanvebex.catrgn.otscript.meta.OtsClass;

public class MethodNotFound extends Exception {
	
	private static final long serialVersionUID = 2816810026391805199L;
	
	public final OtsClass cls;
	public final String name;
	
	public MethodNotFound(OtsClass cls, String name) {
		this.cls = cls;
		this.name = name;
	}
	
	@Override
	public String getMessage() {
		return "Method not found: " + cls.name + "." + name;
	}
}
