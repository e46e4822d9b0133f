/*
 * Instruction node for a rule: the name parts, one parameter, the options, a label, the main body
 * and two further expressions stored as reparation and explanation, with its span. It is compiled
 * through UnitCompiler and returns nothing.
 */
package com.lanvebex.catrgn.otscript.ast;

import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.compile.UnitCompiler;

import java.util.List;

public class OTRule extends OTInstruction{
	
	public String[] name;
	/**
	 * A single OTParameter, not a list as in OTMethod.
	 */
	public OTParameter parameter;
	public List<OTOption> options;
	public OTLiteral.OTStringLiteral label;
	public OTExpression block;
	public OTExpression reparation;
	public OTExpression explanation;

	/**
	 * In the argument list the block comes third, before options and label, so callers must follow
	 * this order rather than the order of the field declarations.
	 */
	public OTRule(String[] name, OTParameter parameter, OTExpression block, List<OTOption> options,
			OTLiteral.OTStringLiteral label, OTExpression reparation, OTExpression explanation, int leftpos, int rightpos) {
		super(leftpos,rightpos);
		this.name = name;
		this.parameter = parameter;
		this.options = options;
		this.label = label;
		this.block = block;
		this.reparation = reparation;
		this.explanation = explanation;
	}

	@Override
	public String toString() {
		return "OTRule [name=" + name + ", parameter=" + parameter + ", options=" + options + ", label=" + label + ", leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

	@Override
	public void compile(UnitCompiler unitCompiler)throws CompileException {
		unitCompiler.compile(this);
	}
}
