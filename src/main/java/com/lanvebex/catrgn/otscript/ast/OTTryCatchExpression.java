/*
 * Syntax tree node for a guarded expression followed by a list of catch expressions, plus its
 * span. Its compile forwards both the node and the caller's applyToSet flag to ExpressionCompiler.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

import java.util.List;

public class OTTryCatchExpression extends OTExpression{

	public OTExpression expression;
	public List<OTCatchExpression> catches;
	
	public OTTryCatchExpression(OTExpression expression, List<OTCatchExpression> catchs, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.expression = expression;
		// The list is stored as passed, with no null check or copy, unlike the argument lists in
		// the call nodes.
		this.catches = catchs;
	}
	
	@Override
	public String toString() {
		return "OTTryCatchExpression [leftpos=" + leftpos + ", rightpos="	+ rightpos + "]";
	}
	
	public EvalNode compile(ExpressionCompiler unitCompiler, boolean applyToSet)
			throws CompileException {
		// The two-argument overload is used, so applyToSet reaches the compiler.
		return unitCompiler.compile(this, applyToSet);
	}

}
