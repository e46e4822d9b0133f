/*
 * Checked exception carrying only a message string, so callers must catch or declare it.
 */
package com.lanvebex.catrgn.rest.api.exception;

public class UnauthorizedException extends Exception {

    private static final long serialVersionUID = 4632397222204134529L;
    
    public UnauthorizedException(String msg) {
        super(msg);
    }

}
