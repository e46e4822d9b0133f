/*
 * Abstract base of top-level instructions such as OTAttribute and OTClass. Subclasses compile
 * through a UnitCompiler, and unlike expression compiling, the call returns nothing.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.UnitCompiler;

public abstract class OTInstruction extends OTSyntaxElement {

	public OTInstruction(int leftpos, int rightpos) {
		super(leftpos, rightpos);
	}

	@Override
	public String toString() {
		return "OTInstruction [leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	public abstract void compile(UnitCompiler compiler) throws CompileException;
}
