/*
 * Syntax node that pairs a type name, held as a string array, with an expression, kept with its
 * source span. Compiling sends the node to the compiler overload for this class without keptUp.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTGetObjectExpression extends OTExpression {
	public String[] type;
	public OTExpression expression;

	public OTGetObjectExpression(String[] type, OTExpression expression, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.type = type;
		this.expression = expression;
	}

	@Override
	public String toString() {
		return "OTGetObjectExpression [type=" + type + ", leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		return compiler.compile(this);
	}
}
