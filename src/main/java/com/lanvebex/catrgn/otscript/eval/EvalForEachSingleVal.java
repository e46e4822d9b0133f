package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.ast.OTSyntaxElement;
import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.list.OtsList;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsContext;

import java.util.List;

/** Define an eval node for an expression that accept to be executed on a list of values but do not generate multiple results.
 * An optimization for constant values is done with the {@link #valueNodeIfPossible} method.
 */
public abstract class EvalForEachSingleVal extends EvalNode {
	/**
	 * Maps each element to exactly one result, so the output is the same size as the input and in
	 * the same order.
	 */
	final EvalNode exprNode;

	public EvalForEachSingleVal(OtsClass type, EvalNode exprNode) {
		super(type);
		this.exprNode = exprNode;
	}

	@Override
	public void getChildNodes(List<EvalNode> nodes) {
		nodes.add(exprNode);
	}

	/** return the computed result for a single value */
	public abstract Object result(Object entry);

	@Override
	public List<Object> eval(EvalContext ctx) throws EvalException {
		List<Object> recvAll = exprNode.eval(ctx);
		// A new list is built even when the input is empty.
		List<Object> resMut = OtsList.create(recvAll.size());
		for (Object recv : recvAll) {
			resMut.add(result(recv));
		}
		return resMut;
	}

	public EvalNode valueNodeIfPossible(OTSyntaxElement elt, List<Integer> litpos, OtsContext ctx) throws CompileException {
		// A constant input lets the node be evaluated once at compile time and replaced by a value
		// node.
		return exprNode.isConstant() ? EvalValueNode.makeStaticEvalValue(elt, litpos, ctx, this) : this;
	}
}
