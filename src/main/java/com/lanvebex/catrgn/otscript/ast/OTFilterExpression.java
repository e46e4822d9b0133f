/*
 * Syntax node that pairs a source expression with a block expression, kept with its source span.
 * Unlike OTCollectExpression, compiling it drops keptUp and passes only the node to the compiler
 * overload for this class.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTFilterExpression extends OTExpression {
	public OTExpression expression;
	public OTExpression block;

	public OTFilterExpression(OTExpression expression, OTExpression block, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.expression = expression;
		this.block = block;
	}

	@Override
	public String toString() {
		return "OTFilterExpression [leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		return compiler.compile(this);
	}
}
