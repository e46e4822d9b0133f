/*
 * Calls a method on each receiver, choosing the implementation from each receiver's runtime class
 * so that overriding classes get their own version. The receiver list and arguments are evaluated
 * once. Each receiver's class is resolved through the evaluator's runtime, and the method is found
 * by name on that class. Non-empty results are merged in receiver order, as in the final-method
 * call node.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsMethod;
import com.lanvebex.catrgn.otscript.meta.OtsRuntime;

import java.util.Arrays;
import java.util.List;

/** Syntax tree that evaluate a call to method on a receiver.
 *  Resolves on each receiver call the correct class to call the method (virtual method support).
 *  We keep in cache method implementation and call type to avoid resolving each time.
 */
public final class EvalCallMethod extends EvalNode implements EvalNode.EvalCallNode {
	final EvalNode	rcvNode;
	final OtsClass	rcvClass;
	final EvalNode[] argsNode;
	final int argsSize;
	/**
	 * Only the name is stored, because the concrete method varies with each receiver's runtime
	 * class.
	 */
	final String	methName;

	final ListAdd.ListAddFunc<Object>	listAddFunc;

	public EvalCallMethod(OtsClass type, OtsMethod meth, EvalNode rcv, EvalNode[] args, ListAdd.ListAddFunc<Object> add) {
		super(type);
		this.rcvNode = rcv;
		rcvClass = rcv.type;
		this.argsNode = args;
		this.argsSize = (meth.args == null) ? 0 : meth.args.length;
		methName = meth.name;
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

		// These hold the class resolved for the previous receiver and its method and call node,
		// for reuse across consecutive receivers.
		OtsClass curType = null;
		OtsMethod used = null;
		EvalCall usedCall = null;
		OtsRuntime otRuntime = ctx.getEvaluator().otRuntime; 

		List<Object> resRet = OtsVal.VAL_EMPTY;
		List<Object> resMut = null;
		for (Object recv : recvAll) {
			// Retrieve class used at runtime
			OtsClass type = otRuntime.getClassOf(recv);
			// A receiver whose class the runtime cannot resolve aborts the whole call, and any
			// results gathered so far are discarded.
			if (type == null) throw new EvalException(String.format("Class not found at runtime while calling method %s.%s", rcvClass.fullName(), methName));
			// The lookup runs again only when the class changes from the previous receiver:
			// receivers of classes A, A, B, A cause three lookups, not four.
			if (type != curType) {
				curType = type;
				used = type.getMethodNamed(methName);
				// A runtime class lacking the method raises an error, even though the static
				// receiver class declared it.
				if (used == null)
					throw new EvalException(String.format("Method %s.%s is not found at runtime", type.fullName(), methName));
				usedCall = used.getCallNode();
			}
			List<Object> res = usedCall.callStack(used, ctx.getEvaluator(), recv, args);
			// With the VOID add function the calls still run, but no result is collected.
			if (listAddFunc == ListAdd.VOID || res.isEmpty())
				continue;
			if (resRet.isEmpty()) {
				resRet = res;
			}
			else {
				// The first non-empty result is returned unchanged. The second one triggers a
				// single makeList, and resMut prevents any later rebuild.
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
		return methName;
	}
}
