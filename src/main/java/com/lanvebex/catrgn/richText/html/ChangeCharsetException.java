/*
 * Unchecked exception that carries only the name of a charset to switch to.
 */
package com.lanvebex.catrgn.richText.html;

public class ChangeCharsetException extends RuntimeException
{
    private static final long serialVersionUID = -3136431927155345153L;
    public final String charsetName;

    public ChangeCharsetException(String charsetName) 
    {
        this.charsetName = charsetName;
    }
}
