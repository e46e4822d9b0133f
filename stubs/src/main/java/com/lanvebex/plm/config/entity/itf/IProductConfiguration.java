// Stand-in for the platform product configuration.
package com.lanvebex.plm.config.entity.itf;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IProductConfiguration {
	String getName(Context context) throws MatrixException;

	String getPhysicalId(Context context) throws MatrixException;

	String getCompiledForm(Context context) throws MatrixException;

	String getFilterExpression(Context context) throws MatrixException;
}
