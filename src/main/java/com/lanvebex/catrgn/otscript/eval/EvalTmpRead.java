package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.compile.CompilerContext;

import java.util.List;

/** 
 * The EvalTmpRead class is a node which represents the reading of a previously declared variable
 */
public final class EvalTmpRead extends EvalNode {

	/** The position in the evaluator context values list where the declared variable is referenced. */
	final int pos;

	/**
	 * Instantiates a new EvalTmpRead class.
	 *
	 * @param varEntry the object representing the declared variable to be read
	 */
	public EvalTmpRead(CompilerContext.VarEntry varEntry) {
		super(varEntry.type);
		this.pos = varEntry.index;
	}
	
	@Override
	public void getChildNodes(List<EvalNode> children) {
		//no children
	}

	@Override
	public List<Object> eval(EvalContext context) throws EvalException {
		// This returns the list held in the slot, not a copy. It assumes a declaration has already
		// set the slot.
		return context.get(pos);
	}
}
