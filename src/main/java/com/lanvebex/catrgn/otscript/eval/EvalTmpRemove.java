package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.compile.CompilerContext;

import java.util.List;

/** 
 * The EvalTmpRemove class is a node which represents the removal of items from the local variable's value
 */
public final class EvalTmpRemove extends EvalNode {
	
	/** The position in the evaluator context values list where the declared variable to be modified is referenced. */
	final int pos;
	
	/** The expression to remove from the local variable. */
	final EvalNode exprNode;

	/**
	 * Instantiates a new EvalTmpRemove expression node.
	 * @param varEntry the object representing the declared variable to be altered
	 * @param exprNode the expression to remove from the local variable. The result of the expression evaluation is the argument of the expression
	 */
	public EvalTmpRemove(CompilerContext.VarEntry varEntry, EvalNode exprNode) {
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
		// The node's value is whatever context.remove returns, not the evaluated expression.
		return context.remove(pos, result);
	}
	
}
