// Stand-in for the platform knowledge type.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweType {
	String getName();

	String getNLSName(Context context);
}
