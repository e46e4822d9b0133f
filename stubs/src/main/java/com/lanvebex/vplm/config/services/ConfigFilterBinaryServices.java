// Stand-in for the platform filter binary services: the neutral value, an empty filter (no
// filtering), since model version filters are computed by the platform.
package com.lanvebex.vplm.config.services;

import matrix.db.Context;

public class ConfigFilterBinaryServices {

	public String getModelVersionFilterBinaries(Context context, String cxpLabel, String productId, String configurationId,
			boolean strict) {
		return "";
	}
}
