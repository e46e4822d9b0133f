/*
 * A checked exception carrying a message and, through the first constructor, the underlying cause.
 */
package com.lanvebex.catrgn.reportNav.services;

public class ReportServiceException extends Exception
{
	private static final long serialVersionUID = -1049392105732617984L;

	public ReportServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ReportServiceException(String message)
	{
		super(message);
	}

}
