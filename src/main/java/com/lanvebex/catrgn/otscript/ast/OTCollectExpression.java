/*
 * Syntax node that pairs a source expression with a block expression, kept with its source span.
 * Compiling forwards both the node and keptUp to the compiler, which decides how the two parts
 * combine.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTCollectExpression extends OTExpression {
	public OTExpression expression;
	public OTExpression block;

	public OTCollectExpression(OTExpression expression, OTExpression block, int lp, int rp) {
		super(lp, rp);
		this.expression = expression;
		this.block = block;
	}

	@Override
	public String toString() {
		return "OTCollectExpression [leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		return compiler.compile(this, keptUp);
	}
}
