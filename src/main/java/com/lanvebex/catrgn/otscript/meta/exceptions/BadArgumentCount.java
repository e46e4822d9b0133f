/*
 * Reports a call whose argument count does not match a method, classifying it by the sign of
 * OtsMethod.compareArgCount, and builds a message naming the implementing class and method.
 */
package com.lanvebex.catrgn.otscript.meta.exceptions;

import com.lanvebex.catrgn.otscript.meta.OtsMethod;

public class BadArgumentCount extends CallCompilationException {
	
	private static final long serialVersionUID = 1L;
	public final OtsMethod meth;
	public final int argCount;
	
	/** <0: too few arguments; ==0: OK; >0: too many arguments. Call {@link #check} to throw if nonzero. */
	public final int kind;
	
	public BadArgumentCount(OtsMethod meth, int argCount) {
		this.meth = meth;
		this.argCount = argCount;
		this.kind = meth.compareArgCount(argCount);
	}
	
	/**
	 * Throws only when compareArgCount is nonzero; the constructor then calls it again to set
	 * kind.
	 */
	public static void check(OtsMethod meth, int argCount) throws BadArgumentCount {
		if (meth.compareArgCount(argCount) != 0) throw new BadArgumentCount(meth, argCount);
	}
	
	@Override
	public String getMessage() {
		if (kind > 0) return "Too many arguments for " + meth.implCls.name + "." + meth.name;
		if (kind < 0) return "Missing arguments for " + meth.implCls.name + "." + meth.name;
		return "Unexpected argument count error";
	}
	
}
