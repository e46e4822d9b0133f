/*
 * Keeps the elements of a source list for which a condition does not yield false. Before each
 * test, the element and its 1-based position are bound to two context slots.
 */
package com.lanvebex.catrgn.otscript.eval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Syntax tree that evaluate a data filtering */
public final class EvalFilter extends EvalNode {
	final EvalNode exprNode;
	final EvalNode condNode;
	final int eachPos;
	final int eachIndexPos;

	public EvalFilter(EvalNode exprNode, EvalNode condNode, int eachPos, int eachIndexPos) {
		super(exprNode.type);
		this.exprNode = exprNode;
		this.condNode = condNode;
		this.eachPos = eachPos;
		this.eachIndexPos = eachIndexPos;
	}

	@Override
	public void getChildNodes(List<EvalNode> nodes) {
		nodes.add(exprNode);
		nodes.add(condNode);
	}

	@Override
	public List<Object> eval(EvalContext ctx) throws EvalException {
		List<Object> recvAll = exprNode.eval(ctx);
		// The output list is sized to the source, the most it can hold.
		List<Object> filtered = new ArrayList<>(recvAll.size());
		int idx = 1;
		boolean hasFil = false;
		for (Object recv : recvAll) {
			ctx.set(eachPos, Collections.singletonList(recv));
			ctx.set(eachIndexPos, Collections.singletonList(idx++));
			// An element is dropped only if the condition's result contains false. An empty
			// result, or one holding only true, keeps the element.
			if (condNode.eval(ctx).contains(false)) {
				hasFil = true;
				continue;
			}
			filtered.add(recv);
		}
		// If no element was dropped, the source list itself is returned and the filtered copy is
		// discarded.
		return hasFil ? filtered : recvAll; // Return the original list if nothing is removed
	}
}
