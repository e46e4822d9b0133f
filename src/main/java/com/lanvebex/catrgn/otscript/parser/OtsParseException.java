/*
 * Checked error for any otscript parse failure, optionally carrying the underlying exception as
 * its cause.
 */
package com.lanvebex.catrgn.otscript.parser;

public class OtsParseException extends Exception {
	
	private static final long serialVersionUID = -8592878698041998905L;
	
	public OtsParseException(String msg) {
		super(msg);
	}
	
	public OtsParseException(String msg, Exception cause) {
		super(msg, cause);
	}
}
