/*
 * Reports a class whose methods are not loaded, optionally wrapping the failure behind it; the
 * message names only the class, and the cause stays reachable through getCause.
 */
package com.lanvebex.catrgn.otscript.meta.exceptions;

import com.lanvebex.catrgn.otscript.meta.OtsClass;

public class UnloadedMethodsException extends UnloadedException {
	
	private static final long serialVersionUID = 2992224536499976065L;
	
	public final OtsClass cls;
	
	public UnloadedMethodsException(OtsClass cls) {
		this.cls = cls;
	}
	
	public UnloadedMethodsException(OtsClass cls, Throwable e) {
		super(e);
		this.cls = cls;
	}
	
	@Override
	public String getMessage() {
		return "Class " + cls.name + " methods are not loaded";
	}
	
}
