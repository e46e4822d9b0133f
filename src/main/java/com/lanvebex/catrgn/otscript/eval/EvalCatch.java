/*
 * Evaluates an expression and, if it throws a checked evaluation error or a runtime exception,
 * passes control to the first handler whose test accepts the error message. Before any handler
 * runs, the error is recorded on the evaluator and the call stack is saved and trimmed back to its
 * depth at entry. An error that no handler accepts is rethrown unchanged.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.core.OtsEvaluator;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.pervasive.util.StringUtil;

import java.util.List;

/** Syntax tree that define a catch block.
 */
public final class EvalCatch extends EvalNode {
	final EvalNode exprNode;
	final CatchNode[] catchs;

	/** Define a catch block */
	public static class CatchNode {
		protected final EvalNode handler;

		public CatchNode(EvalNode handler) {
			this.handler = handler;
		}

		/** Test if this catch block match given exception */
		public boolean test(String msg) {
			// The base handler has no pattern and accepts every message, so it catches anything.
			return true;
		}
	}

	/** Define a catch node that is tested against pattern */
	public static class CatchPatternNode extends CatchNode {
		protected final String pattern;

		public CatchPatternNode(String pattern, EvalNode handler) {
			super(handler);
			this.pattern = pattern;
		}

		@Override
		public boolean test(String msg) {
			// A pattern handler matches the message against its pattern with the string-matching
			// utility.
			return StringUtil.strmatch(msg, pattern);
		}
	}

	public EvalCatch(OtsClass type, EvalNode exprNode, CatchNode[] handlers) {
		super(type);
		this.exprNode = exprNode;
		this.catchs = handlers;
	}

	@Override
	public void getChildNodes(List<EvalNode> nodes) {
		nodes.add(exprNode);
		for (CatchNode cat : catchs) {
			nodes.add(cat.handler);
		}
	}

	@Override
	public List<Object> eval(EvalContext ctx) throws EvalException {
		OtsEvaluator eval = ctx.getEvaluator();
		// The depth is taken before evaluation, so frames pushed by the failing code can be cut
		// back to it afterwards.
		int callStackSize = eval.getCallStackSize();
		try {
			return exprNode.eval(ctx);
		}
		catch (EvalException | RuntimeException err) {
			eval.setLastException(err);
			eval.saveAndResetStackTrace(callStackSize);

			if (0 < catchs.length) {
				String msg = err.getMessage();
				// Handlers are tried in declaration order, and only the first one that accepts the
				// message runs. An error thrown inside a handler is not caught by this node.
				for (CatchNode ca : catchs) {
					if (ca.test(msg)) return ca.handler.eval(ctx);
				}
			}
			
			// When no handler matches, the original exception is rethrown, after the error has
			// been recorded and the stack reset.
			throw err;
		}
	}
}
