/*
 * Instruction node holding the name parts of a package declaration and its span; compile passes it
 * to UnitCompiler and returns nothing.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.UnitCompiler;

public class OTPackage extends OTInstruction{

	/**
	 * The array reference is stored as passed, not copied.
	 */
	public String[] name;
	
	public OTPackage(String[] name, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.name = name;
	}

	@Override
	public String toString() {
		return "OTPackage [name=" + name + ", leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public void compile(UnitCompiler unitCompiler)throws CompileException {
		unitCompiler.compile(this);
	}
}
