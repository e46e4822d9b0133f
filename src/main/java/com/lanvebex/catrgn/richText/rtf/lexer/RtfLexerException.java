package com.lanvebex.catrgn.richText.rtf.lexer;

import com.lanvebex.catrgn.richText.rtf.RtfException;

/**
 * Signals that an exception occurred during the lexical
 * analysis of the Rtf document to be translated.
 *
 */
public class RtfLexerException extends RtfException
{
    /**
     * Fixed serial version so serialized instances stay compatible while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = -3953461975705828928L;

    public RtfLexerException()
    {
        super();
    }

    public RtfLexerException( String message )
    {
        super( message );
    }

    public RtfLexerException( Throwable cause )
    {
        super( cause );
    }

    public RtfLexerException( String message, Throwable cause )
    {
        super( message, cause );
    }

}
