// Stand-in for the PLM server's configuration API: com.matrixone.apps.effectivity.EffectivityFramework. The
// store's connections carry no effectivity expression.
package com.matrixone.apps.effectivity;

import matrix.db.Context;
import matrix.db.KernelStore;
import matrix.util.MatrixException;

public class EffectivityFramework {
	/** The effectivity expression of a connection: its attribute "Effectivity Expression" ("" when none). */
	public static String getRelExpression(Context context, String relId) throws MatrixException {
		String v = KernelStore.STORE.rel(relId).attrs.get("Effectivity Expression");
		return v == null ? "" : v;
	}
}
