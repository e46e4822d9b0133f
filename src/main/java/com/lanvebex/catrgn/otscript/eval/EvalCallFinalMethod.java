/*
 * Calls one fixed method on every element of the receiver list, with no per-element class lookup.
 * The receiver and arguments are evaluated once, and the same argument lists go to each call.
 * Results are then merged in receiver order into a single list. If there is more than one
 * non-empty result, they are combined through listAddFunc.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsMethod;

import java.util.Arrays;
import java.util.List;

/** Syntax tree that evaluate a call to method on a final class without virtual methods
 */
public final class EvalCallFinalMethod extends EvalNode implements EvalNode.EvalCallNode {
	final EvalNode	rcvNode;
	final OtsClass	rcvClass;
	final EvalNode[] argsNode;
	final int argsSize;
	final OtsMethod	meth;

	final ListAdd.ListAddFunc<Object>	listAddFunc;

	public EvalCallFinalMethod(OtsClass type, OtsMethod meth, EvalNode rcv, EvalNode[] args, ListAdd.ListAddFunc<Object> add) {
		super(type);
		this.rcvNode = rcv;
		rcvClass = rcv.type;
		this.argsNode = args;
		// A method with a null args array is treated as taking zero arguments, and this count
		// tells evalAndPassArgs how many argument slots to build.
		this.argsSize = (meth.args == null) ? 0 : meth.args.length;
		this.meth = meth;
		this.listAddFunc = add;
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

		List<Object> resRet = OtsVal.VAL_EMPTY;
		List<Object> resMut = null;
		// The method is fixed, so its call node is fetched once per eval instead of once per
		// receiver.
		EvalCall used = meth.getCallNode();
		for (Object recv : recvAll) {
			List<Object> res = used.callStack(meth, ctx.getEvaluator(), recv, args);
			// With the VOID add function every call still runs for its effects, but the result
			// stays empty.
			if (listAddFunc == ListAdd.VOID || res.isEmpty())
				continue;
			// The first non-empty result is returned as it is, so the common one-result case
			// allocates nothing.
			if (resRet.isEmpty()) {
				resRet = res;
			}
			else {
				// On the second non-empty result, makeList builds a new list from the first one.
				// resMut records this so it happens only once: results [1], [], [2] give one
				// makeList and one addAll.
				if (resMut == null)
					resRet = resMut = listAddFunc.makeList(resRet);
				listAddFunc.addAll(resRet, res);
			}
		}
		return resRet;
	}

	@Override
	public OtsClass getReceiverClass() {
		return rcvClass;
	}

	@Override
	public String getMethodName() {
		return meth.name;
	}
}
