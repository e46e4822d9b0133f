// Stand-in for the PLM platform's dictionary entity (a type, relation type or interface).
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicEntityItf {
	String getName();

	boolean isKindOf(Context context, String name) throws MatrixException;

	List<IPLMDictionaryPublicAttributeItf> getAttributes(Context context, boolean withInherited) throws MatrixException;

	List<IPLMDictionaryPublicVolatileItf> getVolatiles(Context context, boolean withInherited) throws MatrixException;
}
