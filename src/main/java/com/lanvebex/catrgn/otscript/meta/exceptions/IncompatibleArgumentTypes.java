/*
 * Reports that the class of an actual argument is not a kind of the parameter type declared for
 * that position, naming both classes.
 */
package com.lanvebex.catrgn.otscript.meta.exceptions;

import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsMethod;

public class IncompatibleArgumentTypes extends CallCompilationException {
	
	private static final long serialVersionUID = 1L;
	public final OtsMethod meth;
	public final OtsClass c1;
	public final int argPos;
	
	public IncompatibleArgumentTypes(OtsMethod meth, int argPos, OtsClass c1) {
		this.meth = meth;
		this.c1 = c1;
		this.argPos = argPos;
	}
	
	/**
	 * argPos is a zero-based index into meth.args and must be in range; the message shows it
	 * one-based, so argPos 0 prints as #1.
	 */
	public static void check(OtsMethod meth, int argPos, OtsClass c1) throws IncompatibleArgumentTypes {
		if (!c1.isKindOf(meth.args[argPos])) throw new IncompatibleArgumentTypes(meth, argPos, c1);
	}
	
	@Override
	public String getMessage() {
		return String.format("Incompatible argument #%d type %s/%s for method %s.%s",
				argPos+1, c1.name, meth.args[argPos].name, meth.implCls.name, meth.name);
	}
	
}
