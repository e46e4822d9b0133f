package com.lanvebex.catrgn.exceptions;

/**
 * Common checked base type, so callers can catch license and generation failures together.
 */
public class ReportServiceException extends Exception {

	private static final long serialVersionUID = 5112972578021968670L;

    /**
     * Constructs a new exception with the specified cause.
     */
    public ReportServiceException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Constructs a new exception with the specified detail message and
     * cause.
     */
    public ReportServiceException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * Constructs a new exception with the specified detail message.
     */
    public ReportServiceException(String message) {
        super(message);
    }
}
