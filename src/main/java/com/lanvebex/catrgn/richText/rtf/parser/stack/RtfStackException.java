package com.lanvebex.catrgn.richText.rtf.parser.stack;

import com.lanvebex.catrgn.richText.rtf.RtfException;

/**
 * Exceptions thrown at RTF elements stacking and unstacking.
 * 
 */
public class RtfStackException extends RtfException {

	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = -3084533338333289457L;

	/**
	 * Instantiates a new exception with a message.
	 * 
	 * @param message
	 *            The message describing the reason for this exception.
	 */
	public RtfStackException(String message) {
		// Used when there is no underlying exception to chain, as for a failed class search.
		super(message);
	}

	/**
	 * Instantiates a new exception with a cause.
	 * 
	 * @param cause
	 *            The cause for this exception.
	 */
	public RtfStackException(Throwable cause) {
		// Keeps the cause, and takes its message from the superclass constructor.
		super(cause);
	}

	/**
	 * Instantiates a new exception with a message and a cause.
	 * 
	 * @param message
	 *            The message describing the reason for this exception.
	 * @param cause
	 *            The cause for this exception.
	 */
	public RtfStackException(String message, Throwable cause) {
		// Message and cause are both passed through to RtfException unchanged.
		super(message, cause);
	}
}
