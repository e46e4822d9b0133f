/*
 * Attribute option flags, each pairing a keyword with a distinct mask bit.
 */
package com.lanvebex.catrgn.otscript.meta.options;

public enum OptAttribute {
	Mult ("mult", 1<<0)
	;
	
	public final String name;
	public final int bitMask;
	
	OptAttribute(String name, int mask) {
		this.name = name;
		this.bitMask = mask;
	}
}
