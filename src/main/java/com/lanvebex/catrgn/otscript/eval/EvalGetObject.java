/*
 * Looks up an object of this node's class from an identifier given by the argument expression,
 * using the class's object lookup with the current evaluator. The result is a one-element list, or
 * the empty value when the lookup finds nothing.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.otscript.list.OtsCast;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;

import java.util.Collections;
import java.util.List;

/** Syntax tree that retrieves an object of the node type from its identifier.
 */
public class EvalGetObject extends EvalNode {
	final OtsClass.ClassMethods classMethods;
	final EvalNode argNode;

	public EvalGetObject(OtsClass type, EvalNode argNode) {
		super(type);
		this.classMethods = type.classMethods;
		this.argNode = argNode;
	}

	@Override
	public void getChildNodes(List<EvalNode> nodes) {
		nodes.add(argNode);
	}

	@Override
	public List<Object> eval(EvalContext ctx) throws EvalException {
		List<Object> argList = OtsCast.list(argNode.eval(ctx));
		// Only the first element is used as the identifier and it is cast to String. An empty
		// argument passes a null identifier.
		String id = argList.isEmpty() ? null : (String) argList.get(0);
		Object obj = classMethods.getObject(ctx.getEvaluator(), type, id);
		// A null from the lookup becomes the shared empty value rather than a list holding null.
		return (obj == null) ? OtsVal.VAL_EMPTY : Collections.singletonList(obj);
	}
}
