package com.lanvebex.catrgn.richText.html.css;

import com.lanvebex.doelan.parsing.ParserInput;
import com.lanvebex.doelan.parsing.StringParserInput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Utilities for parsing font families list.
 *
 */
public class CssFonts
{
    /** Parse a font-family list.
     *
     * @param font the font family list
     * @param into the collection for one PostScript or CSS font names (sequence of spaced identifiers)
     */
    public static void parseFonts(String font, Collection<String> into)
    {
        try
        {
            parseFonts(new StringParserInput(font), into);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /** Parse a font-family list.
     *
     * @param in parser input of font family list
     * @param into the collection for one PostScript or CSS font names (sequence of spaced identifiers)
     * @throws IOException in case of invalid syntax
     */
    public static void parseFonts(ParserInput in, Collection<String> into) throws IOException
    {
        // Also tracks what came last: 2 means nothing yet or just after a comma, 1 means after a
        // bare identifier, and 0 means after a quoted string. A bare identifier after a quoted
        // string is rejected. Consecutive identifiers are allowed and joined by spaces.
        int sep = 2; /* 2: start, 1: ident, 0: terminated */

        List<String> names = new ArrayList<>();

        // A peeked 0 marks the end of input.
        for (char c = in.peek(0); c != 0; c = in.peek(0))
        {
            switch (c)
            {
                case ',':
                    if (sep == 2)
                        throw new IOException("Font name expected");
                    in.skip(1);
                    // Space-separated identifiers join into one name, so "Times New Roman" becomes
                    // a single entry.
                    into.add(names.size() == 1 ? names.get(0) : String.join(" ", names));
                    names.clear();
                    sep = 2;
                    break;

                case '\"':
                case '\'':
                    if (sep < 2)
                        throw new IOException("Separator expected");
                    StringBuilder sb = new StringBuilder();
                    // Skips past the body and the closing quote. Escapes are decoded into sb.
                    in.skip(readCssStringBody(in, 1, c, sb) + 1 /* end of string '" */);
                    names.add(sb.toString());
                    sep = 0;
                    break;

                case ' ':
                case '\t':
                case '\r':  /* not expected in a font-family value, but... */
                case '\n':
                    in.skip(1);
                    break;

                default:
                    if (sep == 0)
                        throw new IOException("Separator expected");
                    sb = new StringBuilder();
                    // In non-strict mode, readCssIdent stops at whitespace, a comma or a quote, so
                    // this branch reads a single identifier of the current name.
                    in.skip(readCssIdent(in, 0, false, sb));
                    names.add(sb.toString());
                    sep = 1;
                    break;
            }
        }

        // A trailing comma leaves names empty and adds nothing, without an error.
        if (!names.isEmpty())
            into.add(names.size() == 1 ? names.get(0) : String.join(" ", names));
    }

    /** Get full CSS value for a font family list.
     *
     * @param families list of families to be concatenated into CSS font family
     * @return full CSS value for the font family, quoting font family names when relevant
     */
    public static String toString(List<String> families)
    {
        StringBuilder sb = new StringBuilder();

        for (String name : families)
        {
            if (sb.length() > 0)
                sb.append(", ");

            // A name that fails strict identifier checks, for example one containing a space, is
            // quoted, and any embedded double quote is backslash-escaped.
            if (isValidIdentifier(name))
            {
                sb.append(name);
            }
            else
            {
                /* quoted, with double quotes escaped by \ */
                sb.append('\"');
                sb.append(name.replace("\"", "\\\""));
                sb.append('\"');
            }
        }
        return sb.toString();
    }

    /** Guess CSS generic family from font name.
     *
     * @param font a font name (may be not yet registered)
     * @return a CSS generic font family, or the font name itself if unknown
     */
    public static String guessFamily(String font)
    {
        String kwFamily;

        // Matching is exact and case-sensitive. Unmatched names are returned unchanged.
        switch (font)
        {
            case "Arial":
            case "Helvetica":
                kwFamily = "sans-serif";
                break;
            case "Courrier":
            case "Courrier New":
                kwFamily = "monospace";
                break;
            case "Times":
            case "Times New Roman":
                kwFamily = "serif";
                break;
            default:
                kwFamily = font;
                break;
        }
        return kwFamily;
    }

    static boolean isValidIdentifier(String text)
    {
        try
        {
            // In strict mode, any character that is not a simple identifier character throws, but
            // whitespace is skipped and accepted.
            readCssIdent(new StringParserInput(text), 0, true, new StringBuilder());
        }
        catch (IOException e)
        {
            return false;
        }

        return true;
    }

    static boolean isHex(char c)
    {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f');
    }

    static boolean isSimpleIdChar(char c)
    {
        switch (c)
        {
            case '-':
            case '_':
                return true;

            default:
                break;
        }
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || ((c >= 'a' && c <= 'z'));
    }

    /** Read string body up to the closing quote.
     *
     * @param in    character input to read
     * @param start peek index (0-based) of start of string body
     * @param quote the closing quote character
     * @return the index of the closing quote
     */
    static int readCssStringBody(ParserInput in, int start, char quote, StringBuilder into) throws IOException
    {
        int pos = start;

        for (char c = in.peek(pos); c != 0; c = in.peek(++pos))
        {
            if (c == quote)
                break;

            if (c == '\\')
                pos = readEscapeChar(in, pos, into);
            else
                into.append(c);
        }
        // Reaching the end of input before the quote means the string was never closed.
        if (in.peek(pos) == 0)
            throw new IOException("String not terminated");

        return pos;
    }

    /* strict: whitespace is skipped, reading goes on up to end of input;
       non-strict: reading stops at whitespace, a comma or a quote */
    static int readCssIdent(ParserInput in, int start, boolean strict, StringBuilder into) throws IOException
    {
        int pos = start;
        for (char c = in.peek(pos); c != 0; c = in.peek(++pos))
        {
            if (!strict && (c == ',' || c == '\"' || c == '\'' || c == ' ' || c == '\t' || c == '\r' || c == '\n'))
                break;

            switch (c)
            {
                case '\\':
                    // The escape result is appended, and then control falls into default, which
                    // also appends the backslash itself unless strict mode throws on it.
                    pos = readEscapeChar(in, pos, into);
                    /* falls through */

                default:
                    if (!isSimpleIdChar(c))
                        if (strict)
                            throw new IOException("Invalid identifier syntax");
                    into.append(c);
                    break;

                case '\r':
                case ' ':
                case '\t':
                case '\n':
                    break;
            }
        }
        // An input that is empty at start throws. In strict mode, input made only of whitespace
        // does not throw, because pos still advances past it; in non-strict mode it throws.
        if (pos == start)
            throw new IOException("CSS identifer was expected");

        return pos;
    }

    /** Read string escape character.
     *
     * @param in    character input to read
     * @param start peek index of the backslash
     * @return the index of the escaped character, or the index just after the digits of a hexadecimal escape
     */
    static int readEscapeChar(ParserInput in, int start, StringBuilder into) throws IOException
    {
        int pos = start + 1; /* escape */

        char c0 = in.peek(pos);
        if (c0 == 0)
            throw new IOException("Unexpected end of stream");

        if (CssFonts.isHex(c0))
        {
            int end = pos + 1;
            // The loop reads at most 7 hex digits in total, counting c0, although the CSS rule
            // allows 6. A whitespace character after the digits is not consumed.
            while (end - pos <= 6 && in.peek(end) != 0 && CssFonts.isHex(in.peek(end)))
                end++;

            // Converts the code point to a surrogate pair when it exceeds 0xFFFF. A value above
            // 0x10FFFF throws IllegalArgumentException.
            into.append(Character.toChars(Integer.parseInt(in.peek(pos, end), 16)));
            return end;
        }

        into.append(c0);
        return pos;
    }

}
