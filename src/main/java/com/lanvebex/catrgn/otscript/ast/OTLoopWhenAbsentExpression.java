/*
 * Syntax tree node that pairs a subject expression with a block to run, plus its source span.
 * Unlike most sibling nodes, compile forwards both the node and the caller's applyToSet flag to
 * ExpressionCompiler.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTLoopWhenAbsentExpression extends OTExpression{

	public OTExpression expression;
	/**
	 * Typed as OTBlockExpression, narrower than the plain OTExpression body used by the sort,
	 * select and recursive-loop nodes.
	 */
	public OTBlockExpression block;
	
	public OTLoopWhenAbsentExpression(OTExpression expression, OTBlockExpression block, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.expression = expression;
		this.block = block;
	}
	
	@Override
	public String toString() {
		return "OTLoopWhenAbsentExpression [leftpos=" + leftpos + ", rightpos="	+ rightpos + "]";
	}
	
	public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)
			throws CompileException {
		// The two-argument overload is used, so the compiler sees the applyToSet value chosen by
		// the caller.
		return unitCompiler.compile(this, applyToSet);
	}
	
}
