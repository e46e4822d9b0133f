/*
 * Evaluates a block once for each element of a source list, binding the element and its 1-based
 * position to two context slots before each run. Non-empty block results are merged in order
 * through the add function, and the first one is reused as it is until a second one arrives.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsList;
import com.lanvebex.catrgn.otscript.list.OtsVal;

import java.util.Collections;
import java.util.List;

/** Syntax tree that evaluate a collect expression */
public final class EvalCollect extends EvalNode {
	final EvalNode exprNode;
	final EvalNode blockNode;
	final ListAdd.ListAddFunc<Object> listAddFunc;
	final int eachPos;
	final int eachIndexPos;

	public EvalCollect(EvalNode exprNode, EvalNode blockNode, ListAdd.ListAddFunc<Object> addFunc, int eachPos, int eachIndexPos) {
		// The node's type is the block's type, because the collected values come from the block.
		super(blockNode.type);
		this.exprNode = exprNode;
		this.blockNode = blockNode;
		this.listAddFunc = addFunc;
		this.eachPos = eachPos;
		this.eachIndexPos = eachIndexPos;
	}

	@Override
	public void getChildNodes(List<EvalNode> nodes) {
		nodes.add(exprNode);
		nodes.add(blockNode);
	}

	@Override
	public List<Object> eval(EvalContext ctx) throws EvalException {
		List<Object> recvAll = exprNode.eval(ctx);

		List<Object> resRet = OtsVal.VAL_EMPTY;
		OtsList resMut = null;
		// Positions start at 1, so a three-element source binds the indices 1, 2 and 3.
		int idx = 1;
		for (Object recv : recvAll) {
			// set stores the bindings as shared lists, so the block can read them without copying.
			// Their values stay in the slots after the loop ends.
			ctx.set(eachPos, Collections.singletonList(recv));
			ctx.set(eachIndexPos, Collections.singletonList(idx++));
			List<Object> res = blockNode.eval(ctx);
			// With the VOID add function the block still runs for its effects, but nothing is
			// collected.
			if (listAddFunc == ListAdd.VOID || res.isEmpty())
				continue;
			if (resRet.isEmpty()) {
				resRet = res;
			}
			else {
				// The first result is copied into a new OtsList before any merge, so the list
				// returned by the block is never changed.
				if (resMut == null)
					resMut = (OtsList) (resRet = OtsList.create(resRet));
				listAddFunc.addAll(resRet, res);
			}
		}
		return resRet;
	}
}
