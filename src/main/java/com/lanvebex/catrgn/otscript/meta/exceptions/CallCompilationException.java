/*
 * Checked base for errors found while compiling a call; the argument-count and argument-type
 * errors extend it.
 */
package com.lanvebex.catrgn.otscript.meta.exceptions;

public class CallCompilationException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public CallCompilationException() {
		super();
	}
	
	public CallCompilationException(String message) {
		super(message);
	}
	
}
