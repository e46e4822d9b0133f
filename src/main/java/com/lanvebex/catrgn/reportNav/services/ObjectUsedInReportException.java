package com.lanvebex.catrgn.reportNav.services;

import com.lanvebex.catrgn.exceptions.ReportServiceException;

/**
 * Exception to signify a business object is the topic of a report
 * 
 */
public class ObjectUsedInReportException extends ReportServiceException {

	private static final long serialVersionUID = 7803222114867384066L;

	/**
	 * Package-private, so only services in this package raise it.
	 */
	ObjectUsedInReportException(String message) {
		super(message);
	}

}
