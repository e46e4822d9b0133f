/*
 * Method option flags pairing keywords with bits; Doc is 1 and Mult is 2.
 */
package com.lanvebex.catrgn.otscript.meta.options;

public enum OptMethod {
	Doc ("doc", 1<<0),
	Mult ("mult", 1<<1)
	;
	
	public final String name;
	public final int bitMask;
	
	OptMethod(String name, int mask) {
		this.name = name;
		this.bitMask = mask;
	}
}
