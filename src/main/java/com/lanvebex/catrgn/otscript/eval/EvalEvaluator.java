/*
 * Evaluates to a one-element list holding the evaluator of the current context.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.meta.OtsClass;

import java.util.Collections;
import java.util.List;

/** Node that return the current evaluator.
 */
public final class EvalEvaluator extends EvalNode {
	public EvalEvaluator(OtsClass type) {
		super(type);
	}

	@Override
	public void getChildNodes(List<EvalNode> children) {
		// No node
	}

	@Override
	public List<Object> eval(EvalContext ctx) throws EvalException {
		// The result is a new singleton list, so a caller cannot add to it.
		return Collections.<Object>singletonList(ctx.getEvaluator());
	}
}
