/*
 * Abstract node for list operations: eval evaluates both operands and hands a left list plus the
 * right values to the subclass's result, which works on that left list. The node then returns the
 * left list.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.ast.OTSyntaxElement;
import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.list.OtsList;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsContext;

import java.util.List;

/*
 * the operation eval
 */
public abstract class EvalBinaryListOp extends EvalNode {

	final EvalNode leftNode;
	final EvalNode rightNode;
	public final int num;

	public EvalBinaryListOp(final OtsClass typ, final int number, final EvalNode left, final EvalNode right) {
		super(typ);
		num = number;
		leftNode = left;
		rightNode = right;
	}

	@Override public void getChildNodes(final List<EvalNode> nodes) {
		nodes.add(leftNode);
		nodes.add(rightNode);
	}

	@Override public List<Object> eval(final EvalContext ctx) throws EvalException {
		final List<Object> leftValues = leftNode.eval(ctx);
		final List<Object> rightValues = rightNode.eval(ctx);
		final List<Object> values;
		// When num is 0, the list passed on and returned is the one OtsList.create builds from the
		// left values; otherwise it is the left node's own result list.
		if(num == 0) {
			values = OtsList.create(leftValues);
		} else {
			values = leftValues;
		}
		// The boolean from result is ignored here.
		result(ctx, values, rightValues);
		return values;
	}

	public abstract boolean result(EvalContext ctx, List<Object> leftValues, List<Object> rightValues);

	/**
	 * Folds into a static value node when both operands are constant; otherwise this node is kept
	 * as is.
	 */
	public EvalNode valueNodeIfPossible(final OTSyntaxElement e, final List<Integer> opidx, final OtsContext scc) throws CompileException {
		if(leftNode.isConstant() && rightNode.isConstant()) {
			return EvalValueNode.makeStaticEvalValue( e, opidx, scc, this );
		}
		return this;
	}

}
