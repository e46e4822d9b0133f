package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;

import java.util.List;
import java.util.regex.Pattern;

/**
 * The EvalIFCond class is a node which represents a complete switch expression.
 */
public final class EvalIfCond extends EvalNode {
	
	/**
	 * The type encodes the types of the if switch.
	 */
	public static final class IfNode {
		
		/** Enumeration of the different OTScript if statements. */
		public enum Kind {
			/**
			 * Matches when both values are null, or when the first is non-null and equals the
			 * second; a null value never equals a non-null case value.
			 */
			IF {
				@Override public boolean test(Object value1, Object value2) {
					return (value1 == null && value2 == null) || (value1 != null && value1.equals(value2));
				}
			},
			/**
			 * The case value must be a compiled Pattern and a non-null value must be a String, or
			 * the casts throw ClassCastException. A null value never matches, and find() accepts a
			 * match anywhere in the string.
			 */
			IFRE {
				@Override public boolean test(Object value, Object pattern) {
					return (value != null && ((Pattern)pattern).matcher((String)value).find());
				}
			},
			/**
			 * This is the exact negation of IF: it is false when both are null and true when only
			 * one of them is null.
			 */
			IFNOT {
				@Override public boolean test(Object value1, Object value2) {
					return (value1 != null || value2 != null) && (value1 == null || !value1.equals(value2));
				}
			};
			
			public abstract boolean test(Object value1, Object value2);
		}
		
		/** The case value. */
		final Object value;
		
		/** The case filter kind. */
		final Kind kind;
		
		/** The expression evaluated for the case. */
		final EvalNode handler;
		
		/**
		 * Instantiates a new if node.
		 *
		 * @param kind the case filter kind
		 * @param handler the expression evaluated for the case
		 * @param value the case value
		 */
		public IfNode(Kind kind, EvalNode handler, Object value) {
			this.kind = kind;
			this.handler = handler;
			this.value = value;
		}
	}
	
	/** The test expression. The <code>if</code>, <code>ifnot</code> and <code>ifre</code> depend on it. */
	final EvalNode exprNode;
	
	/** The literals for which something has to be evaluated if the test expression matches. */
	final IfNode[] ifNodes;
	
	/** The fallback expression for when the test expression matches no literal. */
	final EvalNode elseNode;

	/**
	 * Instantiates a new EvalIfCond expression node.
	 *
	 * @param type the result type
	 * @param exprNode the test expression
	 * @param ifNodes The cases which match a possible result of the expression associated to an evaluation
	 * @param elseNode the fallback expression evaluated when the expression matches none of the listed cases
	 */
	public EvalIfCond(OtsClass type, EvalNode exprNode, IfNode[] ifNodes, EvalNode elseNode) {
		super(type);
		this.exprNode = exprNode;
		this.ifNodes = ifNodes;
		this.elseNode = elseNode;
	}
	
	@Override
	public void getChildNodes(List<EvalNode> children) {
		// The else node is optional, so it is added only when present, while the test and every
		// handler are always added.
		children.add(exprNode);
		for (IfNode ifNode : ifNodes) {
			children.add(ifNode.handler);
		}
		if (elseNode != null) {
			children.add(elseNode);
		}
	}
	
	@Override
	public List<Object> eval(EvalContext context) throws EvalException {
		List<Object> result = exprNode.eval(context);
		int size = result.size();
		// Only an empty or single-valued test result can match a case. An empty result is tested
		// as null, so IF with a null case value matches it. Results of two or more values skip
		// every case and go straight to the else branch.
		if (size < 2) {
			Object o = (size == 1) ? result.get(0) : null;
			// Cases are tried in array order and the first match wins, so later duplicates are
			// never reached.
			for (IfNode node : ifNodes) {
				if (node.kind.test(o, node.value)) {
					// Found that the statement matches, evaluate what is associated
					return node.handler.eval(context);
				}
			}
		}
		// With no else branch, an unmatched test yields the empty value rather than null.
		return (elseNode == null) ? OtsVal.VAL_EMPTY : elseNode.eval(context);
	}

}
