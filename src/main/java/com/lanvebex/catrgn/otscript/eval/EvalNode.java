package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.meta.OtsClass;

import java.util.List;

/**
 * The Class EvalNode is the base class of the expression's node.
 */
public abstract class EvalNode {
	
	/**
	 * The interface EvalCallNode declares the methods that {@link EvalNode} classes calling
	 * and instance node have.
	 */
	public interface EvalCallNode {
		
		/**
		 * Gets the receiver class.
		 *
		 * @return the receiver class
		 */
		OtsClass getReceiverClass();
		
		/**
		 * Gets the method name.
		 * 
		 * @return the method name
		 */
		String getMethodName();
	}

	/** The type of the value this node results in. */
	public final OtsClass type;
	
	/**
	 * Instantiates a new eval node of the given type.
	 *
	 * @param type the type of result
	 */
	public EvalNode(OtsClass type) {
		// The type is fixed at construction and describes every list this node's eval returns.
		this.type = type;
	}
	
	/**
	 * Fill the parameter list with the children nodes of this one.
	 *
	 * @param children the list to fill
	 */
	public abstract void getChildNodes(List<EvalNode> children);

	/**
	 * Evaluates the node.
	 *
	 * @param context the evaluation context
	 * @return the list
	 * @throws EvalException the evaluation exception
	 */
	public abstract List<Object> eval(EvalContext context) throws EvalException;

	/**
	 * Indicates if this node can be said as a constant expression.
	 *
	 * @return <code>true</code> if the node is a constant expression, otherwise <code>false</code>
	 */
	public boolean isConstant() {
		// Only nodes whose value is fixed at compile time override this to return true.
		return false;
	}

	/**
	 * Checks if it is an empty list.
	 *
	 * @return true, if is an empty list
	 */
	public boolean isConstantVoid() {
		// A true result implies a constant whose value is the empty list.
		return false;
	}
	
}
