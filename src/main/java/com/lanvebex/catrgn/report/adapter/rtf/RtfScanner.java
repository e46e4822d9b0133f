/*
 * Turns an RTF byte stream into tokens, one per nextToken call. nextToken reads through read,
 * which drops CR and LF, and passes a backslash to control. control reads raw bytes instead, so a
 * line end right after the backslash stays visible. Only the one character that ends a text run or
 * a control word goes back into the pushback stream, for the next call to read first.
 */
package com.lanvebex.catrgn.report.adapter.rtf;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Splits an RTF template into tokens: the shared OPEN, CLOSE and EOF tokens, control words,
 * control symbols (including the escapes \\ \{ \}), hexadecimal bytes and text. Line ends are
 * not RTF content and are dropped.
 */
public class RtfScanner
{
    final PushbackInputStream in;

    public RtfScanner(InputStream in)
    {
        // Room for two pushed-back bytes, though each path here pushes back at most one before
        // reading again.
        this.in = new PushbackInputStream(new BufferedInputStream(in), 2);
    }

    public static void throwUnexpectedEOF() throws IOException
    {
        throw new IOException("Malformed RTF template: unexpected end of file");
    }

    static boolean isLetter(int c)
    {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    int read() throws IOException
    {
        // Skips any run of CR and LF, so "ab\r\ncd" comes out as the same characters as "abcd".
        int c = in.read();
        while (c == '\r' || c == '\n')
            c = in.read();
        return c;
    }

    void unread(int c) throws IOException
    {
        // End of stream (-1) is not pushed back, so the next read sees the end again rather than a
        // byte.
        if (c >= 0)
            in.unread(c);
    }

    public RtfToken nextToken() throws IOException
    {
        int c = read();
        switch (c)
        {
            case -1:
                return RtfToken.EOF;
            case '{':
                return RtfToken.OPEN;
            case '}':
                return RtfToken.CLOSE;
            case '\\':
                return control();
            default:
            {
                // Each byte becomes one char with no charset decoding. The run ends at a
                // backslash, a brace or end of stream.
                StringBuilder text = new StringBuilder();
                while (c >= 0 && c != '\\' && c != '{' && c != '}')
                {
                    text.append((char) c);
                    c = read();
                }
                // Gives back the backslash or brace that ended the run, so the next call returns
                // it as its own token.
                unread(c);
                return new RtfToken.Text(text.toString());
            }
        }
    }

    RtfToken control() throws IOException
    {
        int c = in.read();
        if (c < 0)
            throwUnexpectedEOF();
        if (isLetter(c))
        {
            StringBuilder word = new StringBuilder();
            while (isLetter(c))
            {
                word.append((char) c);
                c = in.read();
            }
            Integer num = null;
            // An optional sign and digits make the parameter, for example "\fi-360 " gives word
            // "fi" with -360, and the trailing space is consumed.
            if (c == '-' || Character.isDigit(c))
            {
                StringBuilder digits = new StringBuilder().append((char) c);
                c = in.read();
                while (Character.isDigit(c))
                {
                    digits.append((char) c);
                    c = in.read();
                }
                num = Integer.valueOf(digits.toString());
            }
            // The space that ends a control word belongs to it.
            if (c != ' ')
                unread(c);
            return new RtfToken.Control(word.toString(), num);
        }
        if (c == '\'')
        {
            // "\'e9" gives byte 233. End of stream also yields -1 from Character.digit, so a
            // cut-off escape raises the same error.
            int h1 = Character.digit(in.read(), 16);
            int h2 = Character.digit(in.read(), 16);
            if (h1 < 0 || h2 < 0)
                throw new IOException("Malformed RTF template: bad hexadecimal byte");
            return new RtfToken.Byte(h1 * 16 + h2);
        }
        // With CR LF, only the CR is taken here; read drops the LF later.
        if (c == '\r' || c == '\n')
            // A backslash before a line end is a paragraph mark.
            return new RtfToken.Control("par", null);
        // Any other character after the backslash is a control symbol, such as the escapes \\ \{
        // \}.
        return new RtfToken.Symbol((char) c);
    }
}
