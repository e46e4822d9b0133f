// Stand-in for the platform auto-naming service: ids from a counter per naming set kept in the
// kernel stand-in's store (admin "autoname <extension>/<prefix>/<set>/<scope>").
package com.lanvebex.i3dx.lwc.util;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class AutoNamingServices {

	public static String[] getIds(Context context, String extension, String prefix, String namingSet, String scope, int count)
			throws MatrixException {
		String[] ids = new String[count];
		synchronized (matrix.db.KernelStore.STORE) {
			Map<String, String> counter = matrix.db.KernelStore.STORE.adminProperties
					.computeIfAbsent("autoname " + extension + "/" + prefix + "/" + namingSet + "/" + scope, k -> new HashMap<>());
			long next = Long.parseLong(counter.getOrDefault("next", "1"));
			for (int i = 0; i < count; i++) {
				ids[i] = (prefix == null ? "" : prefix) + String.format("%08d", next++);
			}
			counter.put("next", String.valueOf(next));
		}
		return ids;
	}
}
