package com.lanvebex.catrgn.exceptions;

public class ReportGenerationException extends ReportServiceException {

	/**
	 * Fixed so serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = 4290357316044403302L;

	/**
     * Constructs a new exception with the specified detail message.
     */
	public ReportGenerationException(String message) {
		super(message);
	}

    /**
     * Constructs a new exception with the specified detail message and
     * cause.
     */
    public ReportGenerationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new exception with the specified cause.
     */
    public ReportGenerationException(Throwable cause) {
        super(cause);
    }
}
