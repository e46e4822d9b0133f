/*
 * Checked exception for database access failures; its constructors match Exception's
 * message-and-cause, message-only and cause-only forms.
 */
package com.lanvebex.catrgn.connector.plm.cache.services;

public class DatabaseAccessException extends Exception {

    private static final long serialVersionUID = 1074455076825805329L;

    public DatabaseAccessException(String message, Throwable cause) {
        super(message, cause);
    }

    public DatabaseAccessException(String message) {
        super(message);
    }

    public DatabaseAccessException(Throwable cause) {
        super(cause);
    }

}
