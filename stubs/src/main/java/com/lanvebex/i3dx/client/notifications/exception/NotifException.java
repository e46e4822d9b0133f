// Stand-in for the platform notification client's exception.
package com.lanvebex.i3dx.client.notifications.exception;

public class NotifException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotifException(String message, Throwable cause) {
		super(message, cause);
	}
}
