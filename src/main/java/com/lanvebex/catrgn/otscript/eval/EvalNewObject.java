package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.OtsCast;
import com.lanvebex.catrgn.otscript.meta.OtsClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The EvalNewObject class is a node which represents the application
 * of the literal that creates a new object out of a string argument.
 * */
public final class EvalNewObject extends EvalNode {
	
	/** The "create" method of the object class. */
	final OtsClass.ClassMethods classMethods;
	
	/** The argument expression. */
	final EvalNode argNode;

	/**
	 * Instantiates a new EvalNewObject evaluation
	 *
	 * @param type the result type
	 * @param argNode the argument expression
	 */
	public EvalNewObject(OtsClass type, EvalNode argNode) {
		super(type);
		this.classMethods = type.classMethods;
		this.argNode = argNode;
	}

	@Override
	public void getChildNodes(List<EvalNode> children) {
		// A null argNode is still added here, so callers walking children may receive null.
		children.add(argNode);
	}

	@Override
	public List<Object> eval(EvalContext context) throws EvalException {
		// Without an argument expression, exactly one object is created with a null string.
		if (argNode == null) {
			return Collections.singletonList(classMethods.create(context.getEvaluator(), type, null));
		} else {
			// One object is created per string in the argument result, so an empty argument yields
			// an empty list. For example, the strings "a" and "b" produce two objects.
			List<String> exprResult = OtsCast.stringList(argNode.eval(context));
			List<Object> result = new ArrayList<>(exprResult.size());
			for (String expr : exprResult) {
				result.add(classMethods.create(context.getEvaluator(), type, expr));
			}
			return result;
		}
	}

}
