/*
 * Syntax tree node for the current object reference, carrying only its source span. In compile,
 * the node goes to ExpressionCompiler and applyToSet is not forwarded, so the flag has no effect
 * here.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTThisExpression extends OTExpression{

	public OTThisExpression(int leftpos, int rightpos) {
		super(leftpos, rightpos);
	}

	@Override
	public String toString() {
		return "OTThisExpression [leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}
	
	@Override
	public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet) throws CompileException {
		return unitCompiler.compile(this);
	}
}
