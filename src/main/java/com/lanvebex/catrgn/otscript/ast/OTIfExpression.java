/*
 * One branch of an OTConditionalExpression: an ifType code, a literal and an expression, with its
 * source span. It has no compile method of its own.
 */
package com.lanvebex.catrgn.otscript.ast;

public class OTIfExpression extends OTSyntaxElement {
	public static final Integer IF = 0;
	public static final Integer IFRE = 1;
	public static final Integer IFNOT = 2;

	/**
	 * This is meant to be one of IF, IFRE or IFNOT, but the constructor accepts any Integer, null
	 * included.
	 */
	public Integer ifType;
	public OTLiteral literal;
	public OTExpression expression;

	public OTIfExpression(Integer ifType, OTLiteral literal, OTExpression expression, int leftpos, int rightpos) {
		super(leftpos, rightpos);
		this.ifType = ifType;
		this.literal = literal;
		this.expression = expression;
	}

	@Override
	public String toString() {
		return "OTIfExpression [ifType=" + ifType + ", literal=" + literal + ", leftpos=" + leftpos + ", rightpos="
				+ rightpos + "]";
	}

}
