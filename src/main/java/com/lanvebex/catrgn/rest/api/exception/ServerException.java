/*
 * Checked exception that wraps a cause and reuses its message; a null cause throws
 * NullPointerException.
 */
package com.lanvebex.catrgn.rest.api.exception;

public class ServerException extends Exception {

    private static final long serialVersionUID = -2890425378066721473L;

    public ServerException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

}
