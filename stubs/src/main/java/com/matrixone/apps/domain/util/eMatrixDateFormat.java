// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.util.eMatrixDateFormat, the
// server's date format (the one the store's dates are printed in).
package com.matrixone.apps.domain.util;

public final class eMatrixDateFormat {
	/** The pattern KernelStore.formatDate prints the store's dates with. */
	private static final String PATTERN = "M/d/yyyy h:mm:ss a";

	private eMatrixDateFormat() {
	}

	/** The date pattern of the server (a SimpleDateFormat pattern). */
	public static String getEMatrixDateFormat() {
		return PATTERN;
	}
}
