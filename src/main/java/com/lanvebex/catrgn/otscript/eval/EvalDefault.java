/*
 * Returns the left expression's value when it is non-empty, and otherwise evaluates and returns
 * the right expression.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.meta.OtsClass;

import java.util.List;

/** Syntax tree that evaluate a default node.
 */
public final class EvalDefault extends EvalNode {
	final EvalNode leftNode;
	final EvalNode rightNode;

	public EvalDefault(OtsClass type, EvalNode leftNode, EvalNode rightNode) {
		super(type);
		this.leftNode = leftNode;
		this.rightNode = rightNode;
	}

	@Override
	public void getChildNodes(List<EvalNode> nodes) {
		nodes.add(leftNode);
		nodes.add(rightNode);
	}

	@Override
	public List<Object> eval(EvalContext ctx) throws EvalException {
		List<Object> left = leftNode.eval(ctx) ;
		// The right side is evaluated only when the left value is empty, so its effects happen
		// only in that case.
		if (!left.isEmpty()) return left;
		return rightNode.eval(ctx);
	}
}
