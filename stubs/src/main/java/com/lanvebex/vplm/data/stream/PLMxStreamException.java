// Stand-in for the PLM platform's PLMxStreamException.
package com.lanvebex.vplm.data.stream;

public class PLMxStreamException extends Exception {
	private static final long serialVersionUID = 1L;

	public PLMxStreamException(String message) {
		super(message);
	}
}
