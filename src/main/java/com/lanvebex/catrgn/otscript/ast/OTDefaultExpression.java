/*
 * Syntax node that holds a left and a right expression with its source span. Compiling hands the
 * whole node to the compiler overload for this class, which decides how the two sides relate, and
 * keptUp is dropped.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTDefaultExpression extends OTExpression {
	public OTExpression left;
	public OTExpression right;

	public OTDefaultExpression(OTExpression left, OTExpression right, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.left = left;
		this.right = right;
	}

	@Override
	public String toString() {
		return "OTDefaultExpression [leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		return compiler.compile(this);
	}
}
