/*
 * Holds the numeric arithmetic and comparison strategies for Integer and Double operands, and the
 * eval nodes that apply them to operand value lists. ForEach nodes apply a NumberDo to every
 * left/right pair, which gives the cross product of both lists. ForAll nodes apply a NumberTest
 * position by position and reduce the result to one true or false list. Both factory methods
 * choose the subclass from the static types of the operand nodes. The casts in each subclass
 * depend on the runtime values matching those types.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsRuntime;

import java.util.ArrayList;
import java.util.List;

/*
 * the operation eval
 */
public class EvalBinary {
	/**
	 * One method per operand type pair; the mixed pairs unbox and promote the Integer to double,
	 * so their result is a Double.
	 */
	static public interface NumberDo {
		public Object resultRealReal(final Double l, final Double r);
		public Object resultRealInt(final Double l, final Integer r);
		public Object resultIntReal(final Integer l, final Double r);
		public Object resultIntInt(final Integer l, final Integer r);
	}

	static public interface NumberTest {
		public boolean testRealReal(final Double l, final Double r);
		public boolean testRealInt(final Double l, final Integer r);
		public boolean testIntReal(final Integer l, final Double r);
		public boolean testIntInt(final Integer l, final Integer r);
	}


	/**
	 * Although NumberDo is also used for arithmetic, the four comparison strategies return
	 * Boolean, so a comparison through a ForEach node gives one boolean per pair.
	 */
	public static final NumberDo GET = new NumberDo() {
		@Override public Boolean resultRealReal(final Double l, final Double r) {
			return l >= r;
		}
		@Override public Boolean resultRealInt(final Double l, final Integer r) {
			return l >= r;
		}
		@Override public Boolean resultIntReal(final Integer l, final Double r) {
			return l >= r;
		}
		@Override public Boolean resultIntInt(final Integer l, final Integer r) {
			return l >= r;
		}
	};
	public static final NumberDo GT = new NumberDo() {
		@Override public Boolean resultRealReal(final Double l, final Double r) {
			return l > r;
		}
		@Override public Boolean resultRealInt(final Double l, final Integer r) {
			return l > r;
		}
		@Override public Boolean resultIntReal(final Integer l, final Double r) {
			return l > r;
		}
		@Override public Boolean resultIntInt(final Integer l, final Integer r) {
			return l > r;
		}
	};
	public static final NumberDo LET = new NumberDo() {
		@Override public Boolean resultRealReal(final Double l, final Double r) {
			return l <= r;
		}
		@Override public Boolean resultRealInt(final Double l, final Integer r) {
			return l <= r;
		}
		@Override public Boolean resultIntReal(final Integer l, final Double r) {
			return l <= r;
		}
		@Override public Boolean resultIntInt(final Integer l, final Integer r) {
			return l <= r;
		}
	};
	public static final NumberDo LT = new NumberDo() {
		@Override public Boolean resultRealReal(final Double l, final Double r) {
			return l < r;
		}
		@Override public Boolean resultRealInt(final Double l, final Integer r) {
			return l < r;
		}
		@Override public Boolean resultIntReal(final Integer l, final Double r) {
			return l < r;
		}
		@Override public Boolean resultIntInt(final Integer l, final Integer r) {
			return l < r;
		}
	};

	/**
	 * Int plus Int stays an Integer and wraps on overflow, so Integer.MAX_VALUE + 1 gives
	 * Integer.MIN_VALUE; any Real operand makes the result a Double.
	 */
	public static final NumberDo ADD = new NumberDo() {
		@Override public Double resultRealReal(final Double l, final Double r) {
			return l + r;
		}
		@Override public Double resultRealInt(final Double l, final Integer r) {
			return l + r;
		}
		@Override public Double resultIntReal(final Integer l, final Double r) {
			return l + r;
		}
		@Override public Integer resultIntInt(final Integer l, final Integer r) {
			return l + r;
		}
	};
	public static final NumberDo SUB = new NumberDo() {
		@Override public Double resultRealReal(final Double l, final Double r) {
			return l - r;
		}
		@Override public Double resultRealInt(final Double l, final Integer r) {
			return l - r;
		}
		@Override public Double resultIntReal(final Integer l, final Double r) {
			return l - r;
		}

		@Override public Integer resultIntInt(final Integer l, final Integer r) {
			return l - r;
		}
	};
	public static final NumberDo MUL = new NumberDo() {
		@Override public Double resultRealReal(final Double l, final Double r) {
			return l * r;
		}
		@Override public Double resultRealInt(final Double l, final Integer r) {
			return l * r;
		}
		@Override public Double resultIntReal(final Integer l, final Double r) {
			return l * r;
		}

		@Override public Integer resultIntInt(final Integer l, final Integer r) {
			return l * r;
		}
	};
	/**
	 * Int divided by Int truncates toward zero (7/2 gives 3, -7/2 gives -3) and throws
	 * ArithmeticException on a zero divisor; a Real division by zero gives infinity or NaN
	 * instead.
	 */
	public static final NumberDo DIV = new NumberDo() {
		@Override public Double resultRealReal(final Double l, final Double r) {
			return l / r;
		}
		@Override public Double resultRealInt(final Double l, final Integer r) {
			return l / r;
		}
		@Override public Double resultIntReal(final Integer l, final Double r) {
			return l / r;
		}

		@Override public Integer resultIntInt(final Integer l, final Integer r) {
			return l / r;
		}
	};


	/**
	 * Compares unboxed primitives, because == on two boxed Integers would compare references;
	 * doubleValue also means NaN never equals itself and 0.0 equals -0.0.
	 */
	public static final NumberTest EQ = new NumberTest() {
		@Override public boolean testRealReal(final Double l, final Double r) {
			return l.doubleValue() == r.doubleValue();
		}
		@Override public boolean testRealInt(final Double l, final Integer r) {
			return l.doubleValue() == r.doubleValue();
		}
		@Override public boolean testIntReal(final Integer l, final Double r) {
			return l.doubleValue() == r.doubleValue();
		}
		@Override public boolean testIntInt(final Integer l, final Integer r) {
			return l.intValue()==r.intValue();
		}
	};
	/**
	 * The exact negation of EQ, so NaN compared with NaN gives true.
	 */
	public static final NumberTest NEQ = new NumberTest() {
		@Override public boolean testRealReal(final Double l, final Double r) {
			return l.doubleValue() != r.doubleValue();
		}
		@Override public boolean testRealInt(final Double l, final Integer r) {
			return l.doubleValue() != r.doubleValue();
		}
		@Override public boolean testIntReal(final Integer l, final Double r) {
			return l.doubleValue() != r.doubleValue();
		}
		@Override public boolean testIntInt(final Integer l, final Integer r) {
			return l.intValue()!=r.intValue();
		}
	};

	/**
	 * Evaluates the left node before the right one, then combines every left value with every
	 * right value.
	 */
	public abstract static class ForEachSingleVal extends EvalNode {
		final EvalNode leftNode;
		final EvalNode rightNode;

		public ForEachSingleVal(final OtsClass typ, final EvalNode left, final EvalNode right) {
			super(typ);
			leftNode = left;
			rightNode = right;
		}

		@Override public void getChildNodes(final List<EvalNode> nodes) {
			nodes.add(leftNode);
			nodes.add(rightNode);
		}

		abstract public Object result(final Object l, final Object r);

		@Override public List<Object> eval(final EvalContext ctx) throws EvalException {
			final List<?> leftValues = leftNode.eval(ctx);
			final List<?> rightValues = rightNode.eval(ctx);
			// The list is presized to the exact pair count, and an empty operand list gives an
			// empty result.
			final List<Object> results = new ArrayList<Object>(leftValues.size()*rightValues.size());
			// The left value drives the outer loop; with ADD, [1,2] and [10,20,30] give
			// [11,21,31,12,22,32].
			for(final Object l : leftValues) {
				for(final Object r : rightValues) {
					results.add(result(l, r));
				}
			}
			return results;
		}
	}
	/**
	 * Holds the strategy, and each subclass decides which of its four methods is called by how it
	 * casts the operands.
	 */
	public abstract static class ForEachNumberVal extends ForEachSingleVal {
		final NumberDo doOp;
		public ForEachNumberVal(final OtsClass typ, final EvalNode left, final EvalNode right, final NumberDo op) {
			super(typ, left, right);
			doOp = op;
		}
	}
	/**
	 * Both casts assume Integer values, so a value of another class throws ClassCastException;
	 * makeForEachNumberVal picks this class only when both node types are Int.
	 */
	public static class ForEachIntIntVal extends ForEachNumberVal {
		public ForEachIntIntVal(final OtsClass typ, final EvalNode left, final EvalNode right, final NumberDo op) {
			super(typ, left, right, op);
		}

		@Override public Object result(final Object l, final Object r) {
			return doOp.resultIntInt((Integer)l, (Integer)r);
		}
	}
	public static class ForEachIntRealVal extends ForEachNumberVal {
		public ForEachIntRealVal(final OtsClass typ, final EvalNode left, final EvalNode right, final NumberDo op) {
			super(typ, left, right, op);
		}

		@Override public Object result(final Object l, final Object r) {
			return doOp.resultIntReal((Integer)l, (Double)r);
		}
	}
	public static class ForEachRealIntVal extends ForEachNumberVal {
		public ForEachRealIntVal(final OtsClass typ, final EvalNode left, final EvalNode right, final NumberDo op) {
			super(typ, left, right, op);
		}

		@Override public Object result(final Object l, final Object r) {
			return doOp.resultRealInt((Double)l, (Integer)r);
		}
	}
	public static class ForEachRealRealVal extends ForEachNumberVal {
		public ForEachRealRealVal(final OtsClass typ, final EvalNode left, final EvalNode right, final NumberDo op) {
			super(typ, left, right, op);
		}

		@Override public Object result(final Object l, final Object r) {
			return doOp.resultRealReal((Double)l, (Double)r);
		}
	}

	/**
	 * The message is built when asked for, from the two operand types that had no matching
	 * combination.
	 */
	public static class BinaryNumberOpException extends Exception {
		private static final long serialVersionUID = -6566248961202427975L;

		final public OtsClass leftType;
		final public OtsClass rightType;

		public BinaryNumberOpException(OtsClass leftType, OtsClass rightType) {
			super();
			this.leftType = leftType;
			this.rightType = rightType;
		}

		@Override public String getMessage() {
			return "Unsupported operation for types "+leftType+"/"+rightType;
		}
	}

	/**
	 * The result type typ is passed in, not derived here, and the operand nodes must already have
	 * their types set.
	 */
	public static EvalNode makeForEachNumberVal(final OtsRuntime rt,final OtsClass typ, EvalNode left, EvalNode right, final NumberDo op) throws BinaryNumberOpException {
		// Left Int counts 0, Real 1 and anything else 4; right Int counts 0, Real 2 and anything
		// else 4. So 0 to 3 name the four numeric pairs: left Real and right Int gives 1, RealInt.
		// Any non-numeric side gives 4 or more and throws.
		int choix = (left.type==rt.corePkg.clsInt ? 0 : left.type==rt.corePkg.clsReal ? 1 : 4) + (right.type==rt.corePkg.clsInt ? 0 : right.type==rt.corePkg.clsReal ? 2 : 4);
		switch(choix) {
			case 0:
				return new ForEachIntIntVal(typ, left, right, op);
			case 1:
				return new ForEachRealIntVal(typ, left, right, op);
			case 2:
				return new ForEachIntRealVal(typ, left, right, op);
			case 3:
				return new ForEachRealRealVal(typ, left, right, op);
			default:
				throw new BinaryNumberOpException(left.type, right.type);
		}
	}

	/**
	 * Compares the two lists position by position; onDifferentSize is the fixed answer returned
	 * when their lengths differ.
	 */
	public abstract static class ForAllSingleVal extends EvalNode {
		final EvalNode leftNode;
		final EvalNode rightNode;
		final List<Object> onDifferentSize;

		public ForAllSingleVal(final OtsClass typ, final EvalNode left, final EvalNode right, boolean resultDifferentSize) {
			super(typ);
			leftNode = left;
			rightNode = right;
			onDifferentSize = resultDifferentSize ? OtsVal.VAL_TRUE : OtsVal.VAL_FALSE;
		}

		@Override public void getChildNodes(final List<EvalNode> nodes) {
			nodes.add(leftNode);
			nodes.add(rightNode);
		}

		abstract public boolean test(final Object l, final Object r);

		/**
		 * Both nodes are always evaluated, and the loop stops at the first failing pair; two empty
		 * lists give true.
		 */
		@Override public List<Object> eval(final EvalContext ctx) throws EvalException {
			final List<?> leftValues = leftNode.eval(ctx);
			final List<?> rightValues = rightNode.eval(ctx);
			final int end = leftValues.size();
			// Example: with EQ, [1,2] and [1] return onDifferentSize, [1,2] and [1,3] return false
			// at index 1, and [1,2] and [1,2.0] return true.
			if(end != rightValues.size()) {
				return onDifferentSize;
			}
			for(int i=0; i < end; i++) {
				// Because every position must pass, NEQ through this node is true only when all
				// pairs differ, not when any one does.
				if(!test(leftValues.get(i), rightValues.get(i))) {
					return OtsVal.VAL_FALSE;
				}
			}
			return OtsVal.VAL_TRUE;
		}
	}
	public abstract static class ForAllNumberVal extends ForAllSingleVal {
		final NumberTest doOp;
		public ForAllNumberVal(final OtsClass typ, final EvalNode left, final EvalNode right, final NumberTest op, boolean resultDifferentSize) {
			super(typ, left, right, resultDifferentSize);
			doOp = op;
		}
	}
	/**
	 * Casts as in the ForEach variants; makeForAllNumberVal picks this class only for two Int node
	 * types.
	 */
	public static class ForAllIntIntVal extends ForAllNumberVal {
		public ForAllIntIntVal(final OtsClass typ, final EvalNode left, final EvalNode right, final NumberTest op, boolean resultDifferentSize) {
			super(typ, left, right, op, resultDifferentSize);
		}

		@Override public boolean test(final Object l, final Object r) {
			return doOp.testIntInt((Integer)l, (Integer)r);
		}
	}
	public static class ForAllIntRealVal extends ForAllNumberVal {
		public ForAllIntRealVal(final OtsClass typ, final EvalNode left, final EvalNode right, final NumberTest op, boolean resultDifferentSize) {
			super(typ, left, right, op, resultDifferentSize);
		}

		@Override public boolean test(final Object l, final Object r) {
			return doOp.testIntReal((Integer)l, (Double)r);
		}
	}
	public static class ForAllRealIntVal extends ForAllNumberVal {
		public ForAllRealIntVal(final OtsClass typ, final EvalNode left, final EvalNode right, final NumberTest op, boolean resultDifferentSize) {
			super(typ, left, right, op, resultDifferentSize);
		}

		@Override public boolean test(final Object l, final Object r) {
			return doOp.testRealInt((Double)l, (Integer)r);
		}
	}
	public static class ForAllRealRealVal extends ForAllNumberVal {
		public ForAllRealRealVal(final OtsClass typ, final EvalNode left, final EvalNode right, final NumberTest op, boolean resultDifferentSize) {
			super(typ, left, right, op, resultDifferentSize);
		}

		@Override public boolean test(final Object l, final Object r) {
			return doOp.testRealReal((Double)l, (Double)r);
		}
	}

	/**
	 * Uses the same type code as makeForEachNumberVal and passes resultDifferentSize through to
	 * the chosen node.
	 */
	public static EvalNode makeForAllNumberVal(final OtsRuntime rt,final OtsClass typ, EvalNode left, EvalNode right, final NumberTest op, boolean resultDifferentSize) throws BinaryNumberOpException {
		int choix = (left.type==rt.corePkg.clsInt ? 0 : left.type==rt.corePkg.clsReal ? 1 : 4) + (right.type==rt.corePkg.clsInt ? 0 : right.type==rt.corePkg.clsReal ? 2 : 4);
		switch(choix) {
			case 0:
				return new ForAllIntIntVal(typ, left, right, op, resultDifferentSize);
			case 1:
				return new ForAllRealIntVal(typ, left, right, op, resultDifferentSize);
			case 2:
				return new ForAllIntRealVal(typ, left, right, op, resultDifferentSize);
			case 3:
				return new ForAllRealRealVal(typ, left, right, op, resultDifferentSize);
			default:
				throw new BinaryNumberOpException(left.type, right.type);
		}
	}


}
