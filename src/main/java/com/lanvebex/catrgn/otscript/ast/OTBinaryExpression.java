/*
 * Syntax node for a binary operation: two operand expressions, an operator from OTBinaryOperator
 * and an applyToSet flag, kept with its source span. The compiler receives the whole node, so it
 * decides how the operands and the flag are used; keptUp is not passed on.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTBinaryExpression extends OTExpression {
	public OTExpression left;
	public OTExpression right;
	public OTBinaryOperator operator;
	public boolean applyToSet;

	public OTBinaryExpression(OTExpression left, OTExpression right, OTBinaryOperator operator, boolean applyToSet,
			int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.left = left;
		this.right = right;
		this.operator = operator;
		this.applyToSet = applyToSet;
	}

	@Override
	public String toString() {
		return "OTBinaryExpression [operator=" + operator + ", applyToSet=" + applyToSet + ", leftpos=" + leftpos
				+ ", rightpos=" + rightpos + "]";
	}

	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		return compiler.compile(this);
	}
}
