package com.lanvebex.catrgn.service.schemas;

/**
 * Status for requests that resulted in error 429 Too Many Requests.
 */
public class TooManyRequestsStatus extends IssueStatus {
	/**
	 * Always unsuccessful with HTTP 429.
	 */
	public TooManyRequestsStatus(String errorMsg) {
		super(false, 429, errorMsg);
	}
}
