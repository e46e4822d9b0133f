// Stand-in for the PLM server's configuration API: com.matrixone.apps.modeler_integration.IConfigNavFilterable,
// the effectivity of one connection.
package com.matrixone.apps.modeler_integration;

import com.lanvebex.plm.config.expression.itf.IFilterableExpression;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IConfigNavFilterable {
	boolean hasEffectivity(Context context) throws MatrixException;

	boolean hasChange(Context context) throws MatrixException;

	IFilterableExpression getEffectivity(Context context) throws MatrixException;
}
