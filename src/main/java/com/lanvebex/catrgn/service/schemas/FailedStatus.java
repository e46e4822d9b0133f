/*
 * Response status for server-side failure, sent as HTTP 500 with the caller's message.
 */
package com.lanvebex.catrgn.service.schemas;

public class FailedStatus extends ResponseStatus {
	public FailedStatus(String message) {
		super(false, 500, message);
	}
}
