/*
 * Turns parsed dotted names, held as lists of parts, into String arrays.
 */
package com.lanvebex.catrgn.otscript.parser;

import java.util.List;

class Util {
	
	static final String[] EMPTY_NAME = new String[0];
	static final String[] DEFAULT_PKG = { "DEFAULT" };
	
	/**
	 * An empty list yields the shared EMPTY_NAME array itself, since toArray returns the given
	 * array when everything fits.
	 */
	static String[] dotName(List<String> parts) {
		return parts.toArray(EMPTY_NAME);
	}
	
	static String[][] dotNames(List<List<String>> names) {
		int nmCount = names.size();
		String[][] result = new String[nmCount][];
		int idx = 0;
		while (idx < nmCount) {
			result[idx] = names.get(idx).toArray(EMPTY_NAME);
			++idx;
		}
		
		return result;
	}
	
}
