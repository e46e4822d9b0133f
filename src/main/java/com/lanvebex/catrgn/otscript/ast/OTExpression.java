/*
 * Abstract base of the expression nodes. It passes the source span up to OTSyntaxElement, exposes
 * both ends through getters, and requires each subclass to compile itself into an EvalNode.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public abstract class OTExpression extends OTSyntaxElement {

	public OTExpression(int leftpos, int rightpos) {
		super(leftpos, rightpos);
	}

	public int getleftpos() {
		return leftpos;
	}

	public int getrightpos() {
		return rightpos;
	}

	@Override
	public String toString() {
		return "OTExpression [leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	public abstract EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException;

}
