/*
 * Syntax node that binds a name to a value expression with no type given, kept with its source
 * span. Compiling sends the node to the matching compiler overload and does not forward keptUp.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTDeclareAssignExpression extends OTExpression {
	public String name;
	public OTExpression expression;

	public OTDeclareAssignExpression(String name, OTExpression expression, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.name = name;
		this.expression = expression;
	}

	@Override
	public String toString() {
		return "OTVariableExpression [name=" + name + ", leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		return compiler.compile(this);
	}
}
