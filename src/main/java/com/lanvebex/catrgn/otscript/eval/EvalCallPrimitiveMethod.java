/*
 * Calls a method of a primitive or final receiver class on each receiver element, resolving the
 * method once by name from the static receiver class. Non-empty results are concatenated in
 * receiver order into a new ArrayList only when there are at least two of them. When no result is
 * expected, the calls still run and an empty list is returned.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Syntax tree that evaluate a call to method on final class and on primitive type
 */
public final class EvalCallPrimitiveMethod extends EvalNode implements EvalNode.EvalCallNode {
	final OtsClass	rcvClass;
	final String 	methName;
	final EvalNode	rcvNode;
	final EvalNode[] argsNode;
	final int argsSize;
	final boolean expectedResult;

	public EvalCallPrimitiveMethod(OtsClass type, OtsMethod meth, EvalNode rcv, EvalNode[] args, boolean castCh) {
		super(type);
		this.rcvClass = rcv.type;
		this.methName = meth.name;
		this.rcvNode = rcv;
		this.argsNode = args;
		this.argsSize = (meth.args == null) ? 0 : meth.args.length;
		// The constructor flag decides whether call results are collected or only the calls'
		// effects are kept.
		this.expectedResult = castCh;
	}

	@Override
	public void getChildNodes(List<EvalNode> nodes) {
		nodes.add(rcvNode);
		nodes.addAll(Arrays.asList(argsNode));
	}

	@Override
	public List<Object> eval(EvalContext ctx) throws EvalException {
		List<Object> recvAll = rcvNode.eval(ctx);
		List<Object> [] args = EvalCall.evalAndPassArgs(ctx, argsNode, argsSize);
		// The method is resolved per eval from the static receiver class and then reused for all
		// receivers.
		OtsMethod meth = rcvClass.getMethodNamed(methName); // Always the same method
		EvalCall call = meth.getCallNode();
		List<Object> res = OtsVal.VAL_EMPTY;
		boolean isAlias = true;
		for (Object recv : recvAll) {
			List<Object> rcvMeth = call.callStack(meth, ctx.getEvaluator(), recv, args);
			// Empty results are skipped, and every result is skipped when no result is expected.
			if (!expectedResult || rcvMeth.isEmpty()) continue;
			if (res.isEmpty()) {
				res = rcvMeth;
			}
			else {
				// The first result may be the callee's own list, so it is copied before being
				// appended to: [1] then [2] gives a new list [1, 2].
				if (isAlias) {
					res = new ArrayList<>(res);
					isAlias = false;
				}
				res.addAll(rcvMeth);
			}
		}
		return res;
	}

	@Override
	public OtsClass getReceiverClass() {
		return rcvClass;
	}

	@Override
	public String getMethodName() {
		return methName;
	}
}
