/*
 * Syntax tree node that pairs a subject expression with a block expression used for ordering, plus
 * its span. In compile, only the node goes to ExpressionCompiler, and applyToSet is ignored.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTSortByExpression extends OTExpression{
	
	public OTExpression expression;
	public OTExpression block;
	
	public OTSortByExpression(OTExpression expression, OTExpression block, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.expression = expression;
		this.block = block;
	}

	@Override
	public String toString() {
		return "OTSortByExpression [leftpos=" + leftpos + ", rightpos="	+ rightpos + "]";
	}
	
	public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)
			throws CompileException {
		return unitCompiler.compile(this);
	}
	
}
