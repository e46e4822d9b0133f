// Stand-in for the platform index expand. The platform's index (its JSON expand query language)
// is not served: every query answers the neutral value, null (nothing found).
package com.lanvebex.cv.query.expandV2;

import java.io.InputStream;

import matrix.db.Context;

public class CVExpandV2 {

	public CVExpandV2(Context context) {
	}

	public String runString(InputStream query) {
		return null;
	}
}
