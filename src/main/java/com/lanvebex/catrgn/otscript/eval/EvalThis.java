package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.meta.OtsClass;

import java.util.List;

/**
 * The EvalThis makes a reference to 'this' directly resolved.
 */
public final class EvalThis extends EvalNode {

	/**
	 * Instantiates a new EvalThis expression node.
	 *
	 * @param thisClass the type of 'this'
	 */
	public EvalThis(OtsClass thisClass) {
		super(thisClass);
	}

	@Override
	public void getChildNodes(List<EvalNode> children) {
		// constant literal: no children
	}
    
	@Override
    public List<Object> eval(EvalContext context) throws EvalException {
		// Slot 0 of the context values always holds 'this'.
		return context.get(0);
    }

}
