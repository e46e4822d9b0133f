// Stand-in for the PLM platform's CommonWebException: failure to obtain a platform service.
package com.lanvebex.platform.model;

public class CommonWebException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommonWebException(String message, Throwable cause) {
		super(message, cause);
	}
}
