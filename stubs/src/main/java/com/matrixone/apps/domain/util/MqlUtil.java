// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.util.MqlUtil, MQL commands run
// on the stand-in interpreter (matrix.db.Mql) against the one store.
package com.matrixone.apps.domain.util;

import java.util.List;

import matrix.db.Context;
import matrix.db.Mql;
import matrix.util.MatrixException;

public final class MqlUtil {
	private MqlUtil() {
	}

	public static String mqlCommand(Context context, String command, String... args) throws FrameworkException {
		try {
			return Mql.exec(context, command, args);
		} catch (FrameworkException e) {
			throw e;
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage(), e);
		}
	}

	public static String mqlCommand(Context context, String command, List<String> args) throws FrameworkException {
		return mqlCommand(context, command, args.toArray(new String[0]));
	}
}
