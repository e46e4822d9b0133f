/*
 * Syntax tree node applying one OTUnaryOperator to an operand expression, plus its span. In
 * compile, only the node goes to ExpressionCompiler, and applyToSet is not used.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTUnaryExpression extends OTExpression{
	
	public OTExpression expression;
	public OTUnaryOperator operator;
	

	public OTUnaryExpression(OTExpression expression, OTUnaryOperator operator, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.expression = expression;
		this.operator = operator;
	}
	
	@Override
	public String toString() {
		return "OTUnaryExpression [operator=" + operator + ", leftpos="+ leftpos + ", rightpos=" + rightpos + "]";
	}
	public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)
			throws CompileException {
		return unitCompiler.compile(this);
	}
	
}
