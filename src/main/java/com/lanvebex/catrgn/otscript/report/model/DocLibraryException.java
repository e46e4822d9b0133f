/*
 * Checked exception for failures while loading or looking up document models, carrying a message
 * or a wrapped cause.
 */
package com.lanvebex.catrgn.otscript.report.model;

public class DocLibraryException extends Exception
{
    private static final long   serialVersionUID = 1955596058735610032L;

    public DocLibraryException()
    {
        super();
    }

    public DocLibraryException(final String message)
    {
        super(message);
    }

    public DocLibraryException(final Throwable cause)
    {
        super(cause);
    }
}
