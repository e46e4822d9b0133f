// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.util.PropertyUtil, properties
// on admin objects (types, programs...), kept in the store.
package com.matrixone.apps.domain.util;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.KernelStore;

public final class PropertyUtil {
	private PropertyUtil() {
	}

	private static Map<String, String> props(String adminType, String adminName) {
		return KernelStore.STORE.adminProperties.computeIfAbsent(adminType + " " + adminName, k -> new LinkedHashMap<>());
	}

	/**
	 * No check is made that the admin object exists; the framework's lookup runs MQL on the admin
	 * and fails for one that does not exist.
	 */
	public static String getAdminProperty(Context context, String adminType, String adminName, String property)
			throws FrameworkException {
		synchronized (KernelStore.STORE) {
			String v = props(adminType, adminName).get(property);
			return v == null ? "" : v;
		}
	}

	public static void setAdminProperty(Context context, String adminType, String adminName, String property, String value)
			throws FrameworkException {
		synchronized (KernelStore.STORE) {
			props(adminType, adminName).put(property, value == null ? "" : value);
		}
	}

	public static void removeAdminProperty(Context context, String adminType, String adminName, String property)
			throws FrameworkException {
		synchronized (KernelStore.STORE) {
			props(adminType, adminName).remove(property);
		}
	}
}
