// Stand-in for the PLM server's configuration API: com.matrixone.apps.modeler_integration.IConfigNavListOfFilterables,
// the effectivity expressions of several connections (connection id -> expressions).
package com.matrixone.apps.modeler_integration;

import java.util.List;
import java.util.Map;

import com.lanvebex.plm.config.expression.itf.EnumTypeExpr;
import com.lanvebex.vplm.config.appservices.interfaces.IConfigExpressionServices;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IConfigNavListOfFilterables {
	Map<String, List<String>> getExpressions(Context context, IConfigExpressionServices.CfgDomain domain, EnumTypeExpr type,
			IConfigExpressionServices.CfgExpressionView view, boolean a, boolean b, boolean c) throws MatrixException;
}
