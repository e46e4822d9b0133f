/*
 * Syntax node that declares a name with a type given as a string array, with no value expression,
 * kept with its source span. Compiling sends the node to the matching compiler overload, and
 * keptUp is not forwarded.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTDeclarationExpression extends OTExpression {
	public String name;
	public String[] type;

	public OTDeclarationExpression(String name, String[] type, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.name = name;
		this.type = type;
	}

	@Override
	public String toString() {
		return "OTDeclarationExpression [name=" + name + ", type=" + type + ", leftpos=" + leftpos + ", rightpos="
				+ rightpos + "]";
	}

	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		return compiler.compile(this);
	}
}
