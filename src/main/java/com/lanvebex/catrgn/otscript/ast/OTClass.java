/*
 * Top-level instruction that describes a class. It holds a name as a string array, superclasses as
 * an array of such names, options, and category and label literals, with its source span.
 * Compiling passes the node to the UnitCompiler overload for classes.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.UnitCompiler;

import java.util.List;

public class OTClass extends OTInstruction {
	public String[] name;
	/**
	 * Each inner array is one superclass name, in the same form as name.
	 */
	public String[][] superClasses;
	public List<OTOption> options;
	public OTLiteral.OTStringLiteral category;
	public OTLiteral.OTStringLiteral label;

	public OTClass(String[] name, String[][] superClasses, List<OTOption> options, OTLiteral.OTStringLiteral category,
			OTLiteral.OTStringLiteral label, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.name = name;
		this.superClasses = superClasses;
		this.options = options;
		this.category = category;
		this.label = label;
	}

	@Override
	public String toString() {
		return "OTClass [name=" + name + ", superClasses=" + superClasses + ", options=" + options + ", label=" + label
				+ ", leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public void compile(UnitCompiler compiler) throws CompileException {
		compiler.compile(this);
	}
}
