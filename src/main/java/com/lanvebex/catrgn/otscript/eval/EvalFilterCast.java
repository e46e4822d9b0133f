package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.meta.OtsClass;

import java.util.ArrayList;
import java.util.List;

/** Syntax tree that evaluate a cast filtering.
 *  It filters an expression and get only elements that match this type.
 */
public final class EvalFilterCast extends EvalNode {
	final EvalNode exprNode;

	public EvalFilterCast(OtsClass type, EvalNode exprNode) {
		super(type);
		this.exprNode = exprNode;
	}

	@Override
	public void getChildNodes(List<EvalNode> nodes) {
		nodes.add(exprNode);
	}

	@Override
	public List<Object> eval(EvalContext ctx) throws EvalException {
		List<Object> recvAll = exprNode.eval(ctx);
		// Sized for the case where every element is kept.
		List<Object> filtered = new ArrayList<>(recvAll.size());
		boolean hasFil = false;
		for (Object recv : recvAll) {
			if (type.instanceOf(recv)) {
				filtered.add(recv);
			}
			else {
				hasFil = true;
			}
		}
		// The input list is returned as is when every element matches the type.
		return hasFil ? filtered : recvAll; // Return the original list if no removal made
	}
}
