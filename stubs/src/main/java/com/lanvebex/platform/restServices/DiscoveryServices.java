// Stand-in for the PLM platform REST layer's DiscoveryServices: the public URL this server is
// reached at, from the system property "plm.public.url" (default: the loopback address).
package com.lanvebex.platform.restServices;

import matrix.db.Context;
import matrix.util.MatrixException;

public class DiscoveryServices {

	public static String getPublicURL(Context context) throws MatrixException {
		return System.getProperty("plm.public.url", "http://localhost:8080");
	}
}
