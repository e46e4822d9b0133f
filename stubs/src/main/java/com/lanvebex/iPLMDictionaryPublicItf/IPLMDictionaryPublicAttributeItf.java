// Stand-in for the PLM platform's dictionary attribute.
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicAttributeItf {
	String getName();

	String getFullName(Context context) throws MatrixException;

	String getPrimitive(Context context) throws MatrixException;

	String getDimension(Context context) throws MatrixException;

	String getDefaultValue(Context context) throws MatrixException;

	List<String> getAuthorizedValues(Context context) throws MatrixException;
}
