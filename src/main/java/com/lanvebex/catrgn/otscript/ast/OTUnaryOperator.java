/*
 * Lists the two operators that OTUnaryExpression can apply.
 */
package com.lanvebex.catrgn.otscript.ast;

public enum OTUnaryOperator {
	
	sub, // -
	not;
	
}
