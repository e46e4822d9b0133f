// Stand-in for the platform parameter.
package com.lanvebex.parameter_interfaces;

import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweUnit;

import matrix.db.Context;

public interface IPlmParameter {
	boolean isValueSet(Context context);

	Object getValue(Context context);

	PLMParm_RangeStatus getMinStatus(Context context);

	PLMParm_RangeStatus getMaxStatus(Context context);

	double getMinValue(Context context);

	double getMaxValue(Context context);

	IKweType getDimension(Context context);

	IKweUnit getDisplayUnit(Context context);
}
