/*
 * Class option flags, each pairing a keyword with its own bit, so options combine by OR.
 */
package com.lanvebex.catrgn.otscript.meta.options;

public enum OptClass {
	KeepOrder ("keeporder", 1<<0),
	Doc ("doc", 1<<1)
	;
	
	public final String name;
	public final int bitMask;
	
	OptClass(String name, int mask) {
		this.name = name;
		this.bitMask = mask;
	}
}
