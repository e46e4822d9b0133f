/*
 * Holds a pattern string and the expression tied to it, with its source span. It has no compile
 * method of its own.
 */
package com.lanvebex.catrgn.otscript.ast;

public class OTCatchExpression extends OTSyntaxElement {
	public String pattern;
	public OTExpression expression;

	public OTCatchExpression(String pattern, OTExpression expression, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.pattern = pattern;
		this.expression = expression;
	}

	@Override
	public String toString() {
		return "OTCatchExpression [pattern=" + pattern + ", leftpos=" + leftpos + ", rightpos=" + rightpos + "]";
	}
}
