// Stand-in for the platform configuration expression operations.
package com.lanvebex.vplm.config.appservices.interfaces;

import matrix.util.MatrixException;

public interface IConfigExpressionOperationServices {
	String[] setViewOnFilters(String[] filters, IConfigExpressionServices.CfgExpressionView view) throws MatrixException;
}
