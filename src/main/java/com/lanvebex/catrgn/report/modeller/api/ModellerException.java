/*
 * Checked exception shared by all ModellerApi operations; its constructors mirror those of
 * Exception, so a cause can be wrapped with or without a message.
 */
package com.lanvebex.catrgn.report.modeller.api;

public class ModellerException extends Exception {

    private static final long serialVersionUID = -3783851046269954801L;

    public ModellerException() {
        super();
    }

    public ModellerException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ModellerException(String msg) {
        super(msg);
    }

    public ModellerException(Throwable cause) {
        super(cause);
    }
}
