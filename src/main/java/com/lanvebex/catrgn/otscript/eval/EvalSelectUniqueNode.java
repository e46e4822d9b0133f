package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.OtsList;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The EvalSelectUniqueNode class is a node which represents the application of the 'tbd_selectUnique' literal
 */
public final class EvalSelectUniqueNode extends EvalNode {

	/** The position in the evaluator context values list where the list element is to be referenced.*/
	private final int eachPos;
	
	/** The position in the evaluator context values list where the list iteration number is to be referenced. */
	private final int eachIndexPos;

	/** The expression executed for each list element. */
	private final EvalNode blockNode;
	
	/** The outer list. */
	private final EvalNode exprNode;
	
	/**
	 * Instantiates a new EvalSelectUniqueNode expression node.
	 *
	 * @param exprNode the outer list expression
	 * @param blockNode the expression executed for each list element
	 * @param eachPos the position in the evaluator context values list where the list element is to be referenced
	 * @param eachIndexPos the position in the evaluator context values list where the list iteration number is to be referenced
	 */
	public EvalSelectUniqueNode(EvalNode exprNode, EvalNode blockNode, int eachPos, int eachIndexPos) {
		super(exprNode.type);
		this.exprNode = exprNode;
		this.blockNode = blockNode;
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
		List<Object> result = OtsList.create(exprResult.size());
		Set<Object> subSetResult = new HashSet<Object>(exprResult.size());
		// This stays true only while no element is dropped as a duplicate.
		boolean listWasSane = true;
		int iteration = 1;
		for (Object object : exprResult) {
			context.set(eachPos, Collections.singletonList(object));
			context.set(eachIndexPos, Collections.singletonList(iteration++));
			List<Object> subResult = blockNode.eval(context);
			// An element whose key expression yields nothing is always kept, and several such
			// elements are never treated as duplicates of one another.
			if (subResult.isEmpty()) {
				result.add(object);
			} else {
				// Only the first value of the block result serves as the key; any further values
				// are ignored.
				Object subObj = subResult.get(0);
				// The first element with a given key wins and later ones are dropped. For example,
				// keys x, y, x keep the first two elements.
				if (subSetResult.contains(subObj)) {
					listWasSane = false;
					continue;
				}
				result.add(object);
				subSetResult.add(subObj);
			}
		}
		// When nothing was dropped, the original list is returned instead of the copy.
		return listWasSane ? exprResult : result;
	}

}
