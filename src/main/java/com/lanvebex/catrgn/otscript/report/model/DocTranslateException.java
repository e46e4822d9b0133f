/*
 * Checked exception for failures while translating a document, built from a message, a wrapped
 * cause, or neither.
 */
package com.lanvebex.catrgn.otscript.report.model;

public class DocTranslateException extends Exception
{
    private static final long   serialVersionUID = -8217636483603592267L;

    public DocTranslateException()
    {
        super();
    }

    public DocTranslateException(final String message)
    {
        super(message);
    }

    public DocTranslateException(final Throwable cause)
    {
        super(cause);
    }

}
