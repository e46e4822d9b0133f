/*
 * Syntax node that pairs an expression with a type name held as a string array, kept with its
 * source span. Compiling passes the node to the matching compiler overload and drops keptUp.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTISAExpression extends OTExpression {
	public OTExpression expression;
	public String[] type;

	public OTISAExpression(OTExpression expression, String[] type, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.expression = expression;
		this.type = type;
	}

	@Override
	public String toString() {
		return "OTISAExpression [type=" + type + ", leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		return compiler.compile(this);
	}
}
