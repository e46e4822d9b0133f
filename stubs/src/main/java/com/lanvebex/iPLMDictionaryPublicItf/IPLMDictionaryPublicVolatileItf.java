// Stand-in for the PLM platform's dictionary volatile (computed) attribute.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicVolatileItf {
	String getName();

	String getTypeName(Context context) throws MatrixException;

	String getPropertyValue(Context context, String property) throws MatrixException;
}
