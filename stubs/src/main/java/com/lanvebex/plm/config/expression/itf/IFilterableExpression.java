// Stand-in for the platform's effectivity expression of a filterable.
package com.lanvebex.plm.config.expression.itf;

import com.lanvebex.vplm.config.appservices.interfaces.IConfigExpressionServices;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IFilterableExpression {
	String getExpression(Context context, IConfigExpressionServices.CfgDomain domain, EnumTypeExpr type,
			IConfigExpressionServices.CfgExpressionView view, boolean withNames, boolean withIds) throws MatrixException;
}
