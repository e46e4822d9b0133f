/*
 * Argument option flags, each pairing a keyword with a distinct mask bit.
 */
package com.lanvebex.catrgn.otscript.meta.options;

public enum OptArgument {
	Mult ("mult", 1<<1)
	;
	
	public final String name;
	public final int bitMask;
	
	OptArgument(String name, int mask) {
		this.name = name;
		this.bitMask = mask;
	}
}
