/*
 * Syntax node for an assignment whose operator text is mapped to an int kind when it is built.
 * Compiling forwards both the node and keptUp to the compiler.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.ExpressionCompiler;
import com.lanvebex.catrgn.otscript.eval.EvalNode;

public class OTAssignExpression extends OTExpression {
	public static final int ASSIGN = 0;
	public static final int ADD = 1;
	public static final int SUB = 2;

	public int kind;
	public OTExpression left;
	public OTExpression right;

	public OTAssignExpression(String k, OTExpression left, OTExpression right, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.left = left;
		this.right = right;
		// The string switch maps ":=" to ASSIGN, "+=" to ADD and "-=" to SUB. Any other text
		// leaves kind at -1, and a null k throws NullPointerException.
		switch (k) {
		case ":=":
			kind = ASSIGN;
			break;
		case "+=":
			kind = ADD;
			break;
		case "-=":
			kind = SUB;
			break;
		default:
			kind = -1;
		}
	}

	@Override
	public String toString() {
		return "OTAssignExpression [leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public EvalNode compile(ExpressionCompiler compiler, boolean keptUp) throws CompileException {
		return compiler.compile(this, keptUp);
	}
}
