// Stand-in for the platform index navigation. The platform's index (its JSON navigation query
// language) is not served: every query answers the neutral value, null (nothing found).
package com.lanvebex.cv.query.navigation;

import java.io.InputStream;

import matrix.db.Context;

public class CVNavigate {

	public CVNavigate(Context context) {
	}

	public String run(InputStream query) {
		return null;
	}
}
