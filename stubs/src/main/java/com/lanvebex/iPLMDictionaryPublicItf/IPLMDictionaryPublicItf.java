// Stand-in for the PLM platform's public dictionary interface.
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.ArrayList;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicItf {
	IPLMDictionaryPublicClassItf getClass(Context context, String name) throws MatrixException;

	IPLMDictionaryPublicClassItf getRelationClass(Context context, String name) throws MatrixException;

	IPLMDictionaryPublicInterfaceItf getInterface(Context context, String name) throws MatrixException;

	boolean isNewTypingActivated(Context context) throws MatrixException;

	boolean isNoBasicMappingMode(Context context) throws MatrixException;

	String computeNewPolicyToUse2(Context context, IPLMDictionaryPublicClassItf type, ArrayList<Object> options)
			throws MatrixException;
}
