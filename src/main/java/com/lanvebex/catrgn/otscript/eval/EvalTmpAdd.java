package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.compile.CompilerContext;
import com.lanvebex.catrgn.otscript.list.ListAdd;

import java.util.List;

/** 
 * The EvalTmpAdd concatenates the results into the local variable previously declared
 */
public final class EvalTmpAdd extends EvalNode {

	/** The position in the evaluator context values list where the declared variable to be modified is referenced. */
	final int pos;

	/** The "listAddFunc" of the variable class. */
	final ListAdd.ListAddFunc<Object> listAddFunc;

	/** The expression to append at the end of the local variable. */
	final EvalNode exprNode;

	/**
	 * Instantiates a new EvalTmpAdd expression node.
	 *
	 * @param varEntry the object representing the declared variable to be altered
	 * @param listAddFunc the "listAddFunc" of the variable class
	 * @param exprNode the expression to append at the end of the local variable.
	 */
	public EvalTmpAdd(CompilerContext.VarEntry varEntry, ListAdd.ListAddFunc<Object> listAddFunc, EvalNode exprNode) {
		super(varEntry.type);
		this.pos = varEntry.index;
		this.listAddFunc = listAddFunc;
		this.exprNode = exprNode;
	}

	@Override
	public void getChildNodes(List<EvalNode> children) {
		children.add(exprNode);
	}

	@Override
	public List<Object> eval(EvalContext context) throws EvalException {
		List<Object> result = exprNode.eval(context);
		// The variable is extended in place with the element class's list function, and the return
		// value of context.add becomes this node's value.
		return context.add(pos, result, listAddFunc);
	}
}
