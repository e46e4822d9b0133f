/*
 * Lists the operators an OTBinaryExpression can carry: arithmetic, comparison and logical ones.
 */
package com.lanvebex.catrgn.otscript.ast;

public enum OTBinaryOperator {
	div, mul, sub, add, equals, lessThan, greaterEqualsThan, lessEqualsThan, greaterThan, notEquals, and, or,
}
