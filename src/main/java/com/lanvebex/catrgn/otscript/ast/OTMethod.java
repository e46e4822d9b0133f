/*
 * Instruction node for a method declaration: the name parts, the parameter list, the body
 * expression, the options and three string literals for category, label and description, together
 * with the source span. Unlike expression nodes, it is compiled through UnitCompiler and its
 * compile returns nothing.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.UnitCompiler;

import java.util.List;

public class OTMethod extends OTInstruction{
	
	public String[] name;
	public List<OTParameter> parameters;
	/**
	 * Typed as a general OTExpression, so any expression node can serve as the body.
	 */
	public OTExpression block;
	public List<OTOption> options;
	/**
	 * Declared with the abstract string type, so either the indexed or the keyed string literal is
	 * accepted here.
	 */
	public OTLiteral.OTStringLiteral category;
	public OTLiteral.OTStringLiteral label;
	public OTLiteral.OTStringLiteral description;
	
	public OTMethod(String[] name, List<OTParameter> parameters, OTExpression block,
			List<OTOption> options, OTLiteral.OTStringLiteral category, OTLiteral.OTStringLiteral label, OTLiteral.OTStringLiteral description, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.name = name;
		this.parameters = parameters;
		this.block = block;
		this.options = options;
		this.category = category;
		this.label = label;
		this.description = description;
	}

	/**
	 * Only a debug string; it leaves out the body and category, so it cannot be used to tell two
	 * methods apart.
	 */
	public String toString() {
		return "OTMethod [name=" + name	+ ", parameters=" + parameters + ", options=" + options + ", label=" + label + ", descriptions=" + description + ", leftpos=" + leftpos + ", rightpos=" + rightpos	+ "]";
	}

	@Override
	public void compile(UnitCompiler unitCompiler)throws CompileException {
		unitCompiler.compile(this);
	}
}
