package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsList;
import com.lanvebex.catrgn.otscript.list.OtsVal;

import java.util.Collections;
import java.util.List;

/**
 * The EvalLoopWhenAbsent class is a node which represents the application of the 'tbd_loopWhenAbsent' literal
 */
public final class EvalLoopWhenAbsent extends EvalNode {
	
	/** The list expression. */
	final EvalNode exprNode;
	
	/** The expression executed for each list element, or once if the list is empty. */
	final EvalNode blockNode;
	
	/** The "List.add" of the element class. */
	final ListAdd.ListAddFunc<Object> listAddFunc;
	
	/** The position in the evaluator context values list where the list element is to be referenced. */
	final int eachPos;
	
	/** The position in the evaluator context values list where the list iteration number is to be referenced. */
	final int eachIndexPos;
	
	/**
	 * Instantiates a new EvalLoopWhenAbsent expression node.
	 *
	 * @param exprNode the list expression
	 * @param blockNode the expression executed for each list element, or once if the list is empty
	 * @param listAddFunc the "List.add" of the element class
	 * @param eachPos the position in the evaluator context values list where the list element is to be referenced
	 * @param eachIndexPos the position in the evaluator context values list where the list iteration number is referenced
	 */
	public EvalLoopWhenAbsent(EvalNode exprNode, EvalNode blockNode, ListAdd.ListAddFunc<Object> listAddFunc, int eachPos, int eachIndexPos) {
		super(blockNode.type);
		this.exprNode = exprNode;
		this.blockNode = blockNode;
		this.listAddFunc = listAddFunc;
		this.eachPos = eachPos;
		this.eachIndexPos = eachIndexPos;
	}

	@Override
	public void getChildNodes(List<EvalNode> children) {
		children.add(exprNode);
		children.add(blockNode);
	}
	
	@Override
	public List<Object> eval(EvalContext context) throws EvalException {
		List<Object> exprResult = exprNode.eval(context);
		// The initial capacity is only a hint, since each block run may add any number of values.
		List<Object> result = OtsList.create(exprResult.size());
		int iteration = 1;
		// An empty list still runs the block once, with an empty element and iteration number 1.
		// That single run is what separates this node from a plain loop.
		if (exprResult.isEmpty()) {
			context.set(eachPos, OtsVal.VAL_EMPTY);
			context.set(eachIndexPos, Collections.singletonList(iteration));
			// Block results are merged through the element class's list function, not a raw
			// addAll.
			listAddFunc.addAll(result, blockNode.eval(context));
		} else {
			for (Object r : exprResult) {
				context.set(eachPos, Collections.singletonList(r));
				// Iteration numbers are 1-based: elements a, b, c get 1, 2, 3.
				context.set(eachIndexPos, Collections.singletonList(iteration++));
				listAddFunc.addAll(result, blockNode.eval(context));
			}
		}
		return result;
	}

}
