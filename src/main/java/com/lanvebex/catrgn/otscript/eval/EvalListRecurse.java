package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.meta.OtsClass;

import java.util.Collections;
import java.util.List;

/**
 * The Class EvalListRecurse is a node which represents a recursive expansion of a list:
 * the block results of each element are appended to the list and visited in turn.
 */
public final class EvalListRecurse extends EvalNode {
	
	/** The list expression. */
	final EvalNode exprNode;
	
	/** The expression executed in each step of the recursion. */
	final EvalNode blockNode;
	
	/** The "list.add" of the element class. */
	final ListAdd.ListAddFunc<Object> listAddFunc;
	
	/**
	 * Instantiates a new EvalListRecurse expression node.
	 *
	 * @param type the result type
	 * @param exprNode the expression providing the initial recurse list value
	 * @param blockNode the expression executed in each step of the recursion
	 * @param eachPos the position in the evaluator context values list where the list to recurse is to be referenced
	 */
	public EvalListRecurse(OtsClass type, EvalNode exprNode, EvalNode blockNode, int eachPos) {
		super(type);
		this.exprNode = exprNode;
		this.blockNode = blockNode;
		this.eachPos = eachPos;
		this.listAddFunc = type.getListAddFunc();
	}

	/** The position in the evaluator context values list where the list to recurse is to be referenced. */
	final int eachPos;

	@Override
	public void getChildNodes(List<EvalNode> children) {
		children.add(exprNode);
		children.add(blockNode);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<Object> eval(EvalContext context) throws EvalException {
		List<Object> exprResult = exprNode.eval(context);
		// The working list is a new list built by the element class's list function, so appending
		// to it leaves the list returned by the expression untouched.
		List<Object> result = listAddFunc.makeList(exprResult);
		boolean resultModified = false;
		// The size is re-read on every pass, so elements appended by the block are visited in
		// turn. A block that keeps producing new elements never terminates.
		for (int i = 0; i < result.size(); ++i) {
			// Each element is exposed to the block as a one-element list at eachPos, overwriting
			// that slot.
			context.set(eachPos, Collections.singletonList(result.get(i)));
			resultModified = listAddFunc.addAll(result, blockNode.eval(context)) || resultModified;
		}
		// When no addAll reported a change, the expression's own list is returned instead of the
		// copy.
		return resultModified ? result : exprResult;
	}

}
