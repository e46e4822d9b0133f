/*
 * Named option holding one expression and its span, read by the nodes that own option lists; it
 * has no compile method of its own.
 */
package com.lanvebex.catrgn.otscript.ast;

public class OTOption extends OTSyntaxElement{
	
	public String name;
	public OTExpression expression;

	public OTOption(String name, OTExpression expression, int leftpos, int rightpos) {
		super(leftpos,rightpos);
		this.name = name;
		this.expression = expression;
	}

	@Override
	public String toString() {
		return "OTOption [name=" + name + ", leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}

}
