// Stand-in for the platform knowledge unit.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweUnit {
	String getName();

	String getSymbol();

	String getNLSName(Context context);

	/** The value in this unit of a value given in the magnitude's MKS unit. */
	double value(double mksValue);
}
