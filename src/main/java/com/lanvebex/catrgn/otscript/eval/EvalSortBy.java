package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.OtsList;
import com.lanvebex.catrgn.otscript.meta.OtsClass;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The EvalSortBy class is a node which represents the application of the 'tbd_sortBy' literal
 * @param <T> the type of objects that this node may compare, and must do so in a way that is mutually compatible with other such nodes
 */
public final class EvalSortBy<T extends Comparable<T>> extends EvalNode {
	
	/** The outer list expression. */
	final EvalNode exprNode;
	
	/** The expression executed for each candidate list element. */
	final EvalNode blockNode;
	
	/** The position in the evaluator context values list where the list element is to be referenced.*/
	final int eachPos;
	
	/**
	 * Instantiates a new EvalSortBy expression node.
	 *
	 * @param type the result type
	 * @param exprNode the outer list expression
	 * @param blockNode the expression executed for each candidate list element
	 * @param eachPos the position in the evaluator context values list where the list element is to be referenced
	 */
	public EvalSortBy(OtsClass type, EvalNode exprNode, EvalNode blockNode, int eachPos) {
		super(type);
		this.exprNode = exprNode;
		this.blockNode = blockNode;
		this.eachPos = eachPos;
	}

	@Override
	public void getChildNodes(List<EvalNode> children) {
		children.add(exprNode);
		children.add(blockNode);
	}
	
	@Override
	public List<Object> eval(final EvalContext context) throws EvalException {
		// The sort runs on a copy, so the list from the expression is never reordered.
		OtsList result = OtsList.create(exprNode.eval(context));
		Comparator<Object> cmp = new Comparator<Object>() {
			
			@Override
			public int compare(Object o1, Object o2) {
				try {
					// The block is re-evaluated for both operands on every comparison, so it runs
					// about n log n times and overwrites the eachPos slot each time.
					context.set(eachPos, Collections.singletonList(o1));
					List<Object> r1 = blockNode.eval(context);
					context.set(eachPos, Collections.singletonList(o2));
					List<Object> r2 = blockNode.eval(context);
					// Bit 1 is set when o1 has a key and bit 2 when o2 has one. Elements with a
					// key sort before elements without one, and two keyless elements compare
					// equal.
					switch ((r1.isEmpty() ? 0 : 1) | 
							(r2.isEmpty() ? 0 : 2) ) {
					case 0:
						return 0;
					case 1:
						return -1;
					case 2:
						return 1;
					default:
						@SuppressWarnings("unchecked")
						Comparable<Object> c1 = (Comparable<Object>) r1.get(0);
						@SuppressWarnings("unchecked")
						Comparable<Object> c2 = (Comparable<Object>) r2.get(0);
						// Only the first value of each key is compared. Keys must be mutually
						// Comparable, or a ClassCastException escapes the sort.
						return c1.compareTo(c2);
					}
				} catch (EvalException ex) {
					// Comparator.compare cannot throw the checked EvalException, so it is wrapped
					// here and unwrapped after sorting.
					throw new EvalRuntimeException(ex);
				}
			}
		};
		try {
			Collections.sort(result, cmp);
		} catch (EvalRuntimeException ex) {
			// This cast holds because this comparator wraps only EvalException.
			throw (EvalException) ex.getCause();
		}
		return result;
	}

}
