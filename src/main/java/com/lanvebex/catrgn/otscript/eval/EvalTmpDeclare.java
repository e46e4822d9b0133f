package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.compile.CompilerContext;
import com.lanvebex.catrgn.otscript.list.OtsVal;

import java.util.List;

/** 
 * The EvalTmpDeclare class is a node which represents a local variable declaration
 */
public final class EvalTmpDeclare extends EvalNode {

	/** The position in the evaluator context values list where the declared variable is to be referenced. */
	final int pos;

	/**
	 * Instantiates a new EvalTmpDeclare expression node.
	 * 
	 * @param varEntry the object representing the declared variable to be set
	 */
	public EvalTmpDeclare(CompilerContext.VarEntry varEntry) {
		super(varEntry.type);
		this.pos = varEntry.index;
	}

	@Override
	public void getChildNodes(List<EvalNode> children) {
		//constant void node: no children
	}

	@Override
	public List<Object> eval(EvalContext context) throws EvalException {
		// Declaring a variable resets it to the empty value, even if a previous loop pass left a
		// value in the same slot.
		List<Object> result = OtsVal.VAL_EMPTY;
		context.set(pos, result);
		return result;
	}
}
