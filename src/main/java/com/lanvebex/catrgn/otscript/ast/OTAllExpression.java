/*
 * Syntax node that holds a type name as a string array and its source span. Compiling it hands the
 * node to the ExpressionCompiler overload for this class. The keptUp flag is not passed on.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTAllExpression extends OTExpression {
	public String[] type;

	public OTAllExpression(String[] type, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.type = type;
	}

	@Override
	public String toString() {
		return "OTAllExpression [type=" + type + ", leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		return compiler.compile(this);
	}
}
