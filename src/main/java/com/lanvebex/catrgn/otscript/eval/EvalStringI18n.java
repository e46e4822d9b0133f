/*
 * Yields one translated string per evaluation: the constructor registers the literal through
 * OtsI18N.getOrCreateKey and keeps the returned index, and eval looks that index up in the
 * evaluator's i18n table.
 */
package com.lanvebex.catrgn.otscript.eval;

import com.lanvebex.catrgn.literals.OtsI18N;
import com.lanvebex.catrgn.otscript.meta.OtsClass;

import java.util.Collections;
import java.util.List;

public class EvalStringI18n extends EvalNode {

	public EvalStringI18n(OtsClass type, OtsI18N i18n, String value) {
		super(type);
		index = i18n.getOrCreateKey(value);
	}

	final public int index;

	/**
	 * Leaf node: the result depends only on the stored index, so no children are added.
	 */
	@Override public void getChildNodes(List<EvalNode> children) {}

	@Override public List<Object> eval(EvalContext context) throws EvalException {
		return Collections.singletonList(context.getEvaluator().i18n.getValue(index));
	}

}
