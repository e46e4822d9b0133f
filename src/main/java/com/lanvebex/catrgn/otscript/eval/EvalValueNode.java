package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.ast.OTSyntaxElement;
import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The EvalValueNode class represents a node carrying a fixed value.
 *
 * <p>Two nodes are equal when they have the same type and the same values list.
 */
public final class EvalValueNode extends EvalNode {

	/**
	 * The result values of this node.
	 */
	public final List<Object> values;

	/**
	 * Instantiates a new EvalValueNode expression node.
	 *
	 * @param type the type of the expression
	 * @param values the returned values of the expression
	 */
	public EvalValueNode(OtsClass type, List<Object> values) {
		super(type);
		this.values = values;
	}

	@Override
	public void getChildNodes(List<EvalNode> children) {
		//static literal: no children
	}

	@Override
	public List<Object> eval(EvalContext context) throws EvalException {
		return values;
	}

	List<Object> getObjects() {
		// Equality and hashing cover both type and values, so equal values of different types stay
		// distinct. This supports deduplication of static nodes.
		return Arrays.asList(type, values);
	}

	@Override
	public int hashCode() {
		return getObjects().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		return this == o || (o instanceof EvalValueNode && getObjects().equals(((EvalValueNode) o).getObjects()));
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	@Override
	public boolean isConstantVoid() {
		return values.isEmpty();
	}
	
	/**
	 * Convenience method to create a single-valued eval value node.
	 * @param value the object to create the eval node for
	 * @return the created value node
	 */
	public static EvalValueNode makeSingleValueNode(OtsContext context, OtsClass type, Object value) {
		// The context may return an already registered equal node rather than this new one, so
		// callers should use the returned node.
		return context.addStaticNode(new EvalValueNode(type, Collections.singletonList(value)));
	}

	/**
	 * Convenience method to create an empty eval value node of the given type.
	 * @param type the list type node to create the empty eval node for
	 * @return the created (empty) value node
	 */
	public static EvalValueNode makeEmptyValueNode(OtsContext context, OtsClass type) {
		return context.addStaticNode(new EvalValueNode(type, OtsVal.VAL_EMPTY));
	}

	/**
	 * This helper static method make a static evaluation value node.<br>
	 * The returned {@link EvalValueNode} is registered newly created value into the
	 * number of static values of the {@link OtsContext}.
	 *
	 * @param obj the element
	 * @param types the list passed on to the {@link CompileException} on failure
	 * @param context the compilation context
	 * @param node The expression node to evaluate in order to build this value.
	 * @return the evaluation result
	 * @throws CompileException Throws a {@link CompileException} when the {@link EvalException} is fired by the value evaluation.
	 */
	public static EvalValueNode makeStaticEvalValue(OTSyntaxElement obj, List<Integer> types, OtsContext context, EvalNode node)
			throws CompileException {
		try {
			// Evaluating with a null context only works for nodes that never touch the context,
			// such as constant subtrees.
			List<Object> otsval = node.eval(null);
			switch (otsval.size()) {
			case 0:
				return makeEmptyValueNode(context, node.type);
			case 1:
				return makeSingleValueNode(context, node.type, otsval.get(0));
			default:
				// Trimming shrinks only ArrayList results, because other list types have no spare
				// capacity to release and the list is about to be cached for the node's lifetime.
				if (otsval instanceof ArrayList) {
					//slim down cached values to the bare minimum
					((ArrayList<Object>)otsval).trimToSize();			
				}
				return context.addStaticNode(new EvalValueNode(node.type, otsval));
			}
		} catch (EvalException e) {
			// An evaluation failure during constant folding is reported as a compile error on the
			// syntax element.
			throw new CompileException(obj, types, e);
		}
	}
}
