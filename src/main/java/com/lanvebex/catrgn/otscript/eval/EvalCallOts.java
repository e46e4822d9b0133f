/*
 * Runs a script-defined method body by giving it a new memory context and evaluating its root
 * node. In that memory, slot 0 holds the receiver and slots from 1 hold the argument lists. The
 * context uses copy-on-write: lists stored by set or handed out by get are treated as shared and
 * are never changed in place. add and remove first make a private copy, and isMutable tracks which
 * slots hold such a copy.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.core.OtsEvaluator;
import com.lanvebex.catrgn.otscript.list.ListAdd;
import com.lanvebex.catrgn.otscript.list.OtsList;
import com.lanvebex.catrgn.otscript.list.OtsVal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EvalCallOts extends EvalCall {
	public final EvalNode evalNode;
	public final int contextSize;
	/**
	 * contextSize must be at least one more than the number of arguments passed to call; otherwise
	 * arraycopy in the context constructor throws.
	 */
	public EvalCallOts(int contextSize, EvalNode evalNode) {
		this.contextSize = contextSize;
		this.evalNode = evalNode;
	}
	@Override
	protected List<Object> call(OtsEvaluator evaluator, Object rcv, List<Object>[] args) throws EvalException {
		// A new context is created per call, so recursive or repeated calls never share memory
		// slots.
		EvalContextImpl ctx = new EvalContextImpl(evaluator, rcv, contextSize, args);
		return evalNode.eval(ctx);
	}
	/**
	 * A method whose body is a constant void node counts as a stub.
	 */
	public boolean isStub() {
		return evalNode.isConstantVoid();
	}
	/** Default implementation for Eval Context */
	protected static class EvalContextImpl implements EvalContext {
		protected final OtsEvaluator eval;
		/** Context memory. */
		protected final List<Object>[] mem;
		/** Is memory cell is a private writable list ? */
		protected final boolean[] isMutable;

		/** Create a new memory for an evaluation context */
		@SuppressWarnings("unchecked")
		EvalContextImpl(OtsEvaluator e, Object rcv, int contextSize, List<Object>[] args) {
			this.eval = e;
			mem = (List<Object> []) new List[contextSize];
			mem[0] = Collections.singletonList(rcv); // Receiver is 'this'
			// Argument i goes to slot i+1. Slots beyond the arguments stay null until they are
			// written.
			System.arraycopy(args, 0, mem, 1, args.length);
			isMutable = new boolean[contextSize];
			Arrays.fill(isMutable, false);
		}

		@Override
		public final void set(int pos, List<Object> res) {
			// The stored list may be shared with the caller, so the slot is flagged as not
			// private, and a later add or remove copies it first.
			mem[pos] = res;
			isMutable[pos] = false;
		}
		@Override
		public final List<Object> add(int pos, List<Object> val, ListAdd.ListAddFunc<Object> addFunc) {
			List<Object> it = mem[pos];
			// An unset slot becomes a new private list built from val, with no addFunc applied.
			if (it == null) {
				isMutable[pos] = true;
				return mem[pos] = OtsList.create(val);
			}
			// A shared list is copied before being modified, so other holders of it never see the
			// change.
			if (!isMutable[pos]) {
				mem[pos] = it = OtsList.create(it);
				isMutable[pos] = true;
			}
			addFunc.addAll(it, val);
			return it;
		}
		@Override
		public final List<Object> remove(int pos, List<Object> val) {
			List<Object> it = mem[pos];
			// An unset or empty slot is left untouched and the shared empty value is returned, so
			// no list is allocated.
			if (it == null || it.isEmpty()) return OtsVal.VAL_EMPTY; // Empty list : nothing happen
			if (!isMutable[pos]) {
				mem[pos] = it = OtsList.create(it);
				isMutable[pos] = true;
			}
			it.removeAll(val);
			return it;
		}

		@Override
		public final List<Object> get(int pos) {
			List<Object> it = mem[pos];
			// A private list is turned into a shared copy before it is returned, so the caller's
			// list cannot change under a later add or remove. The next add then copies again.
			if (isMutable[pos]) {
				mem[pos] = it = OtsVal.listCopy(it);
				isMutable[pos] = false;
			}
			return it;
		}

		@Override
		public final OtsEvaluator getEvaluator() {
			return eval;
		}
	}
}
