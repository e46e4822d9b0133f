/*
 * Issue status for CSRF check failures; it always uses 403 and a fixed message instead of one from
 * the caller.
 */
package com.lanvebex.catrgn.service.schemas;

public class CsrfIssueStatus extends IssueStatus {
	final static String CSRF_ISSUE_MESSAGE = "CSRF Token validation failed";
	public CsrfIssueStatus() {
		super(false, 403, CSRF_ISSUE_MESSAGE);
	}
}
