/*
 * Checked exception for RTF handling; its four constructors pass an optional message and cause to
 * Exception and add no state.
 */
package com.lanvebex.catrgn.richText.rtf;

public class RtfException extends Exception
{
	private static final long serialVersionUID = 841954907357288526L;

	public RtfException()
	{
		super();
	}
	
	public RtfException(String message)
	{
		super(message);
	}
	
	public RtfException(Throwable cause)
	{
		super(cause);
	}
	
	public RtfException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
