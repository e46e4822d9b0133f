/*
 * Checked ReportServiceException raised when an object's selected data comes back denied, carrying
 * either a cause or a message.
 */
package com.lanvebex.catrgn.reportNav.services;

import com.lanvebex.catrgn.exceptions.ReportServiceException;

public class UnreachableObjectException extends ReportServiceException{

	private static final long serialVersionUID = 4965087584765029454L;
	
	public UnreachableObjectException(Throwable e) {
		super(e);
	}
	
	public UnreachableObjectException(String msg) {
		super(msg);
	}

}
