/*
 * Reports a method that is not yet compiled; its own message replaces the parent's, so no Unloaded
 * Exception prefix appears.
 */
package com.lanvebex.catrgn.otscript.meta.exceptions;

import com.lanvebex.catrgn.otscript.meta.OtsMethod;

public class UncompiledException extends UnloadedException {
	
	private static final long serialVersionUID = -4401302933701878535L;
	
	public final OtsMethod meth;
	
	public UncompiledException(OtsMethod meth) {
		this.meth = meth;
	}
	
	@Override
	public String getMessage() {
		return "Method " + meth.implCls.name + "." + meth.name + " is not compiled";
	}
	
}
