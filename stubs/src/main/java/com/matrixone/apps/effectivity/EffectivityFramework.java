// Stand-in for the PLM server's configuration API: com.matrixone.apps.effectivity.EffectivityFramework. The
// store's connections carry their effectivity expression, if any, as the attribute "Effectivity Expression".
package com.matrixone.apps.effectivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.KernelStore;
import matrix.util.MatrixException;

public class EffectivityFramework {
	/** The effectivity expressions of a connection: one entry whose "displayValue" is the attribute
	 * "Effectivity Expression" ("" when none). */
	public List<Map<String, String>> getRelExpression(Context context, String relId) throws FrameworkException {
		String v;
		try {
			v = KernelStore.STORE.rel(relId).attrs.get("Effectivity Expression");
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage(), e);
		}
		Map<String, String> expression = new HashMap<>();
		expression.put("displayValue", v == null ? "" : v);
		List<Map<String, String>> out = new ArrayList<>();
		out.add(expression);
		return out;
	}
}
