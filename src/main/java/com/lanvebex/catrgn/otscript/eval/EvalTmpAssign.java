package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.compile.CompilerContext;

import java.util.List;

/** 
 * The EvalTmpAssign class is a node which represents a previously declared variable is assigned another result.
 */
public final class EvalTmpAssign extends EvalNode {

	/** The position in the evaluator context values list where the declared variable is referenced. */
	final int pos;
	
	/** The expression to put into the variable. **/
	final EvalNode exprNode;

	/**
	 * EvalTmpAssign creates a node able to replace the current value held in a local variable.
	 * 
	 * @param varEntry the object representing the declared variable to be reassigned
	 * @param exprNode the expression to put into the variable
	 */
	public EvalTmpAssign(CompilerContext.VarEntry varEntry, EvalNode exprNode) {
		super(varEntry.type);
		this.pos = varEntry.index;
		this.exprNode = exprNode;
	}

	@Override
	public void getChildNodes(List<EvalNode> children) {
		children.add(exprNode);
	}
	
	@Override
	public List<Object> eval(EvalContext context) throws EvalException {
		List<Object> result = exprNode.eval(context);
		// The variable now holds the very list the expression returned, which is also returned as
		// this node's value.
		context.set(pos, result);
		return result;
	}

}
