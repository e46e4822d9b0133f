/*
 * Syntax node that names a type as a string array together with a single parameter expression,
 * kept with its source span. Compiling sends the node to the compiler overload for this class and
 * drops keptUp.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTConstructorExpression extends OTExpression {
	public String[] type;
	public OTExpression paremeter;

	public OTConstructorExpression(String[] type, OTExpression paremeter, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.type = type;
		this.paremeter = paremeter;
	}

	@Override
	public String toString() {
		return "OTConstructorExpression [type=" + type + ", leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		return compiler.compile(this);
	}
}
