/*
 * Variant of OTEachExpression with the same nbUp field and source span. It differs only in its
 * printed name and in how it is compiled.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTEachIndexExpression extends OTEachExpression {

	public OTEachIndexExpression(Integer nbUp, int leftpos, int rightpos) {
		super(nbUp, leftpos, rightpos);
	}

	@Override
	public String toString() {
		return "OTEachIndexExpression [nbUp=" + nbUp + ", leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}
	
	/**
	 * Overridden so that this has the static type OTEachIndexExpression. Overload resolution can
	 * then pick the compiler method for this subclass rather than the one for OTEachExpression.
	 */
	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		return compiler.compile(this);
	}

}
