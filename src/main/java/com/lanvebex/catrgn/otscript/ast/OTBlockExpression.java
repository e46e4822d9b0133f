/*
 * Syntax node for a sequence of expressions, filled one at a time through addExpression after
 * construction. Compiling forwards the node and keptUp.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

import java.util.ArrayList;
import java.util.List;

public class OTBlockExpression extends OTExpression {
	/**
	 * Starts empty and keeps insertion order, so the expressions sit in the order addExpression
	 * was called.
	 */
	public List<OTExpression> expressions = new ArrayList<>();

	public OTBlockExpression(int lp, int rp) {
		super(lp, rp);
	}

	public void addExpression(OTExpression expression) {
		expressions.add(expression);
	}

	@Override
	public String toString() {
		return "OTMultipleExpression [leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		return compiler.compile(this, keptUp);
	}
}
