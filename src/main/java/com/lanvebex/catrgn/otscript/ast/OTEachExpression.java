/*
 * Syntax node that carries an nbUp count and its source span. It also serves as the base class for
 * OTEachIndexExpression.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTEachExpression extends OTExpression {
	/**
	 * This is a boxed Integer, so it may be null as well as a number.
	 */
	public Integer nbUp;

	public OTEachExpression(Integer nbUp, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.nbUp = nbUp;
	}

	@Override
	public String toString() {
		return "OTEachExpression [nbUp=" + nbUp + ", leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		return compiler.compile(this);
	}
}
