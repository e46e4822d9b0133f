/*
 * Evaluates a built-in list method by handing the whole evaluated receiver list to the method as a
 * single receiver. The callee therefore runs once per evaluation, not once per element, and its
 * result is returned unchanged.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsMethod;

import java.util.Arrays;
import java.util.List;

/** Syntax tree that evaluate a call to built-in list method, the whole receiver list is passed as receiver
 */
public final class EvalCallListFunction extends EvalNode implements EvalNode.EvalCallNode {
	final OtsClass	rcvClass;
	final String 	methName;
	final EvalNode	rcvNode;
	final EvalNode[] argsNode;
	final int argsSize;

	public EvalCallListFunction(OtsClass type, OtsMethod meth, EvalNode rcv, EvalNode[] args) {
		super(type);
		this.rcvClass = rcv.type;
		this.methName = meth.name;
		this.rcvNode = rcv;
		this.argsNode = args;
		// A null args array on the method counts as zero arguments.
		this.argsSize = (meth.args == null) ? 0 : meth.args.length;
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
		// The method is looked up by name on the receiver's static class each time, because only
		// the name is kept in the node.
		OtsMethod meth = rcvClass.getMethodNamed(methName); // Always the same method
		// The whole list is the receiver, so the callee runs even when the list is empty.
		return meth.getCallNode().callStack(meth, ctx.getEvaluator(), recvAll, args);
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
