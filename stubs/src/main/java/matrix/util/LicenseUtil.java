// Stand-in for the PLM server kernel API: matrix.util.LicenseUtil, the licence server. It grants no product.
package matrix.util;

import matrix.db.Context;

public final class LicenseUtil {
	private LicenseUtil() {
	}

	/** One answer per product asked: "false", always (no licence is served by this stand-in). */
	public static String[] validateProducts(Context context, String[] products) throws MatrixException {
		String[] out = new String[products == null ? 0 : products.length];
		java.util.Arrays.fill(out, "false");
		return out;
	}
}
