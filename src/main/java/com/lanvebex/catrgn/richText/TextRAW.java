/*
 * Wraps a plain string as RichText, which is appended or dumped unchanged.
 */
package com.lanvebex.catrgn.richText;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;

import java.io.IOException;

public class TextRAW implements RichText
{
    public String text;
    public TextRAW(String text)
    {
        this.text = text;
    }
    @Override
    public void accept(SimpleDocBookInterface docBook) throws IOException
    {
        try
        {
            docBook.append(text);
        }
        catch(IOException ex)
        {
            // accept rethrows any I/O failure unchecked.
            throw new RuntimeException(ex);
        }
    }
    @Override
    public void dump(Appendable out) throws IOException
    {
        out.append(text);
    }
    @Override
    public RichText extractChapter(String chapterName)
    {
        // Plain text has no chapters, so the whole text is returned for any name.
        return this;
    }
}
