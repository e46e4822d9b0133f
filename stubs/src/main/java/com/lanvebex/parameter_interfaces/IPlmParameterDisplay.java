// Stand-in for the platform parameter's display view (values in the display unit).
package com.lanvebex.parameter_interfaces;

import matrix.db.Context;

public interface IPlmParameterDisplay {
	Object getValueForDisplay(Context context);

	double getMinValueForDisplay(Context context);

	double getMaxValueForDisplay(Context context);
}
