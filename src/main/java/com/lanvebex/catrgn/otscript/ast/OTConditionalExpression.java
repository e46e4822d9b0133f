/*
 * Syntax node for a conditional: one condition expression, a list of OTIfExpression branches and
 * an else expression, with its source span. Compiling forwards the node and keptUp.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

import java.util.List;

public class OTConditionalExpression extends OTExpression {
	public OTExpression condition;
	/**
	 * Each branch carries its own ifType code, literal and expression, as set out in
	 * OTIfExpression.
	 */
	public List<OTIfExpression> ifExpressions;
	public OTExpression elseExpression;

	public OTConditionalExpression(OTExpression condition, List<OTIfExpression> ifExpressions,
			OTExpression elseExpression, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.condition = condition;
		this.ifExpressions = ifExpressions;
		this.elseExpression = elseExpression;
	}

	@Override
	public String toString() {
		return "OTConditionalExpression [leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		return compiler.compile(this, keptUp);
	}
}
