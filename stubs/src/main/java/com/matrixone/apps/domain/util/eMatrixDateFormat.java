// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.util.eMatrixDateFormat, the
// server's date format (the one the store's dates are printed in).
package com.matrixone.apps.domain.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class eMatrixDateFormat {
	private eMatrixDateFormat() {
	}

	public static SimpleDateFormat getEMatrixDateFormat() {
		return new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
	}
}
