/*
 * Issue status for a malformed request, sent as HTTP 400 with the caller's message.
 */
package com.lanvebex.catrgn.service.schemas;

public class BadRequestStatus extends IssueStatus {
	public BadRequestStatus(String message) {
		super(false, 400, message);
	}
}
