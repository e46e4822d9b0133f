/*
 * Syntax tree node that pairs a subject expression with a block expression, plus its span. In
 * compile, only the node goes to ExpressionCompiler, so applyToSet is not used.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTSelectUniqueExpression extends OTExpression{
	
	public OTExpression expression;
	public OTExpression block;
	
	public OTSelectUniqueExpression(OTExpression expression, OTExpression block, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.expression = expression;
		this.block = block;
	}

	@Override
	public String toString() {
		return "OTSelectUniqueExpression [leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}
	
	public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)
			throws CompileException {
		// The one-argument overload is chosen, so the caller's applyToSet value plays no part in
		// compiling this node.
		return unitCompiler.compile(this);
	}
	
	
}
