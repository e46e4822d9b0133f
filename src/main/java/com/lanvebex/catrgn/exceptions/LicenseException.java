/*
 * Checked report-service exception for licensing failures, built from a message and an optional
 * cause.
 */
package com.lanvebex.catrgn.exceptions;

public class LicenseException extends ReportServiceException{

	private static final long serialVersionUID = 6290914636019669307L;

	public LicenseException(String message) {
		super(message);
	}
	
	public LicenseException(String message, Exception cause) {
		super(message, cause);
	}
	
	/**
	 * The message is cause.toString(), so a null cause throws NullPointerException here.
	 */
	public static LicenseException fromMatrixException(Exception cause) {
		return new LicenseException(cause.toString(), cause);
	}
}
