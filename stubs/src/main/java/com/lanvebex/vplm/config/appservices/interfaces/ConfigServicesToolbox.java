// Stand-in for the platform configuration services toolbox. Configuration filters are computed by
// the platform from models no served package has: decoupling answers the neutral false, and the
// filtering and view operations hand the filter back unchanged.
package com.lanvebex.vplm.config.appservices.interfaces;

import matrix.db.Context;

public class ConfigServicesToolbox {

	/** The decoupling setting. */
	public interface DecouplingParam {
		boolean isDecouplingActivated(Context context);
	}

	/** Filter conversions. */
	public interface FilteringServices {
		String get150FilterFromStrictCompiledBinary(String strictFilter);
	}

	public static DecouplingParam getDecouplingParam() {
		return context -> false;
	}

	public static FilteringServices getFilteringServices() {
		return filter -> filter;
	}

	public static IConfigExpressionOperationServices getExpressionOperationServices(Context context, String xsdPath,
			boolean decoupling) {
		return (filters, view) -> filters.clone();
	}
}
