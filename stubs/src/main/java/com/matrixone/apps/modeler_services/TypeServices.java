// Stand-in for the PLM server's modeler services: com.matrixone.apps.modeler_services.TypeServices.
package com.matrixone.apps.modeler_services;

import matrix.db.Context;
import matrix.db.KernelStore;
import matrix.util.MatrixException;

public class TypeServices {
	/** Relationship types marked filterable by effectivity (admin property "ERFilterable" on the relationship), pipe separated. */
	public static String getListOfERFilterableRelationships(Context context) throws MatrixException {
		StringBuilder sb = new StringBuilder();
		synchronized (KernelStore.STORE) {
			KernelStore.STORE.adminProperties.forEach((k, v) -> {
				if (k.startsWith("relationship ") && "true".equalsIgnoreCase(v.get("ERFilterable"))) {
					sb.append(sb.length() == 0 ? "" : "|").append(k.substring("relationship ".length()));
				}
			});
		}
		return sb.toString();
	}
}
