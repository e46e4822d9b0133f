// Stand-in for the platform configuration expression XML services: the expression is handed back
// as it is (the platform's readable rendering of expressions is not served); there is no XSD.
package com.lanvebex.vplm.config.services;

import java.io.IOException;

import matrix.db.Context;

public class ConfigExpressionXMLServices {

	public static String formatExpression(Context context, String expression) throws IOException {
		return expression;
	}

	public static String getXSDPath(Context context) {
		return "";
	}
}
