/*
 * Instruction node that wraps one expression found at the top level of a unit, with its span. It
 * is compiled through UnitCompiler, not ExpressionCompiler, and its compile returns nothing.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.UnitCompiler;

public class OTTopLevelBlock extends OTInstruction {
	
	public OTExpression expression;

	public OTTopLevelBlock(OTExpression expression, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.expression = expression;
	}

	@Override
	public String toString() {
		return "OTTopLevelBlock [leftpos=" + leftpos + ", rightpos=" + rightpos	+ "]";
	}
	
	@Override
	public void compile(UnitCompiler unitCompiler) throws CompileException {
		unitCompiler.compile(this);
	}

}
