/*
 * Top-level instruction that describes an attribute by its name and type, both held as string
 * arrays. It also carries options, a category literal, a label literal and its source span.
 * Compiling passes the node to the UnitCompiler overload for attributes, and that call returns
 * nothing.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.UnitCompiler;

import java.util.List;

public class OTAttribute extends OTInstruction {

	public String[] name;
	public String[] type;
	public List<OTOption> options;
	public OTLiteral.OTStringLiteral category;
	public OTLiteral.OTStringLiteral label;

	public OTAttribute(String[] name, String[] type, List<OTOption> options, OTLiteral.OTStringLiteral category,
			OTLiteral.OTStringLiteral label, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.name = name;
		this.type = type;
		this.options = options;
		this.category = category;
		this.label = label;
	}

	@Override
	public String toString() {
		return "OTAttribute [name=" + name + ", type=" + type + ", options=" + options + ", labels=" + label
				+ ", leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public void compile(UnitCompiler compiler) throws CompileException {
		compiler.compile(this);
	}
}
