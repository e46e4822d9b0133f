/*
 * Checked failure raised by document generators, with constructors for a message, a cause, both,
 * or neither.
 */
package com.lanvebex.catrgn.otscript.report.generator;

public class DocGenException extends Exception {
	
	private static final long serialVersionUID = -5246359570643184564L;
	
	public DocGenException() {
	}
	
	public DocGenException(Throwable cause) {
		super(cause);
	}
	
	public DocGenException(String message) {
		super(message);
	}
	
	public DocGenException(String message, Exception cause) {
		super(message, cause);
	}
	
}
