/*
 * Issue status for a rejected request, sent as HTTP 401 with the caller's message.
 */
package com.lanvebex.catrgn.service.schemas;

public class AuthenticationIssueStatus extends IssueStatus {
	public AuthenticationIssueStatus(String message) {
		super(false, 401, message);
	}
}
