package com.lanvebex.catrgn.richText.rtf.parser.handlers;

/**
 * Helper class for parsing RTF definition of hyper-links, based on the definition of hyper-links
 * as presented in the RTF Field Instruction Specifications of the RTF specification.
 */
public class HyperLinkParser
{
    /**
     * Helper method called from outside world.
     *
     * @param input the RTF definition of hyperlink
     * @return the destination of the hyperlink, followed by <code>#</code> and the anchor name when
     *         a <code>\l</code> switch is found in the RTF definition
     */
    public static String parse( String input )
    {
        // Leading whitespace is allowed before the HYPERLINK keyword.
        int index = skipSpaces( input, 0 );
        if( !input.startsWith( "HYPERLINK", index ) )
        {
            // Input not naming a HYPERLINK field is rejected with the whole input as message.
            throw new IllegalArgumentException( input );
        }
        index += "HYPERLINK".length();

        // consume optional switches
        String destination = "";
        String anchor = null;

        index = skipSpaces( input, index );
        while( index < input.length() )
        {
            // A trailing lone backslash fails this test and falls through to extractString, which
            // rejects it.
            if( input.charAt( index ) == '\\' && index + 1 < input.length() )
            {
                char switchChar = input.charAt( index + 1 );
                switch( switchChar )
                {
                    case 'l':   // Designates the source field as a link to another location in the same file.
                    {
                        // the argument gives the anchor name
                        StringAndDelimiter result = extractString( input, skipSpaces( input, index + 2 ) );
                        anchor = result.result;
                        index = result.offset;
                        break;
                    }

                    case 'm':   // Specifies a server-side image-map.
                    case 'n':   // Opens the specified destination in a new window.
                    {
                        // this modifier is an independent boolean which gives information which is
                        // not important when constructing the destination that shall be consumed next.
                        index += 2;
                        break;
                    }

                    case 't':   // Specifies the destination frame.
                    case 'o':   // Specifies the contents of a tooltip displayed for the field.
                    {
                        // the parameter gives information which is not important
                        // for the main task. however parsing has to proceed to this parameter to get
                        // the correct position which identifies the destination.
                        StringAndDelimiter result = extractString( input, skipSpaces( input, index + 2 ) );
                        index = result.offset;
                        break;
                    }

                    default:
                    {
                        throw new IllegalArgumentException( input );
                    }
                }
            }
            else
            {
                // An unswitched quoted string is the destination; if several appear, the last one
                // wins.
                StringAndDelimiter result = extractString( input, index );
                destination = result.result;
                index = result.offset;
            }
            index = skipSpaces( input, index );
        }

        if( anchor != null )
        {
            // With destination "doc.rtf" and anchor "top" the result is "doc.rtf#top"; with only
            // \l it is "#top".
            destination += "#" + anchor;
        }
        return destination;
    }

    /**
     * Helper method consuming spaces found in the RTF definition of hyper link while parsing.
     *
     * @param input the string to parse
     * @param index offset to start from
     * @return an offset referencing the first character after spaces after <code>index</code>
     */
    private static int skipSpaces( String input, int index )
    {
        while( index < input.length() && isSpace( input.charAt( index ) ) )
        {
            ++index;
        }
        return index;
    }

    /**
     * Helper for method {@link #skipSpaces(String, int)} identifying space characters used to delimit the
     * switches in an field of type hyper link.
     *
     * @param ch the character to check
     * @return <code>true</code> if the parameter is a delimiter character
     */
    private static boolean isSpace ( char ch )
    {
        return ch == ' '
            || ch == '\t'
            || ch == '\n'
            || ch == '\r';
    }

    /**
     * Helper method used to extract a string parameter of an definition in an hyper-link RTF
     * field. A string in that field consists in any sequence of characters comprised between
     * two double quotes.
     *
     * @param input the string to parse
     * @param index the index of the expected beginning of the string <i>including</i> the
     *              opening double quotes
     * @return the helper result object
     */
    private static StringAndDelimiter extractString( String input, int index )
    {
        // Throws StringIndexOutOfBoundsException rather than IllegalArgumentException if index is
        // at the end of input.
        if( input.charAt( index ) != '"' )
        {
            throw new IllegalArgumentException( input );
        }
        // No escape handling: the string ends at the next double quote.
        int indexEnd = input.indexOf( '"', index + 1 );
        if( indexEnd == -1 )
        {
            throw new IllegalArgumentException( input );
        }

        // The returned offset points just past the closing quote.
        return new StringAndDelimiter( input.substring( index + 1, indexEnd), indexEnd + 1 );
    }

    /**
     * Helper type used to return a string value and an integer position from a method
     * which is part of the parser state machine.
     *
     * @param result resulting string
     * @param offset offset to continue processing
     */
    private record StringAndDelimiter(String result, int offset) {}
}
