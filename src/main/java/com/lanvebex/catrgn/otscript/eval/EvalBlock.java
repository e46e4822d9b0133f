/*
 * Runs its expressions in order and returns only the last one's values.
 */
package com.lanvebex.catrgn.otscript.eval;

import java.util.Arrays;
import java.util.List;

/*
 * the sequence eval
 */
public final class EvalBlock extends EvalNode {
	final EvalNode[] exprNodes;

	public EvalBlock(final EvalNode[] block) {
		// The node's type is the last expression's type, so the array must not be empty.
		super(block[block.length-1].type);
		exprNodes = block;
	}

	@Override public void getChildNodes(final List<EvalNode> nodes) {
		nodes.addAll(Arrays.asList(exprNodes));
	}

	@Override public List<Object> eval(final EvalContext ctx) throws EvalException {
		List<Object> lastResult = null;
		for(final EvalNode expn : exprNodes) {
			lastResult = expn.eval(ctx);
		}
		return lastResult;
	}


}
