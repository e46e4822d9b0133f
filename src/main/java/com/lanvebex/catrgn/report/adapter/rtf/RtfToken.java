/*
 * Models RTF lexical tokens and writes them back out as RTF text. The base class gives every
 * accessor a neutral default (empty text and name, zero byte, '\0' symbol, null number), so
 * callers can query any token without checking its type. Each concrete kind overrides only what it
 * carries. Braces and end of input are shared singleton instances, and Printer serializes tokens
 * with the spaces and line breaks needed between them.
 */
package com.lanvebex.catrgn.report.adapter.rtf;

import java.io.IOException;

public abstract class RtfToken
{
    public enum Type
    {
        Text,
        Byte,
        Symbol,
        Control,
        Open,
        Close,
        Eof
    }

    public abstract Type type();

    public String  textValue()           { return "";    }
    public int     byteValue()           { return 0;     }
    public char    symbolChar()          { return '\0';  }
    public String  controlName()         { return "";    }
    public Integer controlNumber()       { return null;  }

    public static class Byte extends RtfToken
    {
        int value;
        public Byte(int val) { this.value=val; }

        @Override public Type type() { return Type.Byte; }

        @Override public int byteValue() { return value; }

        /**
         * Written as a hex escape with at least two digits, e.g. 10 gives \'0a.
         */
        @Override
        public String toString()
        {
            String s = Integer.toHexString(value);
            return s.length()==1 ? "\\'0"+s : "\\'"+s;
        }
    }

    public static class Text extends RtfToken
    {
        String value;
        public Text(String val) { this.value=val; }

        @Override public String textValue() { return value; }
        @Override public Type type() { return Type.Text; }
        @Override public String toString() { return value; }
    }

    public static class Symbol extends RtfToken
    {
        char value;
        public Symbol(char val) { this.value=val; }

        @Override public char symbolChar() { return value; }
        @Override public Type type() { return Type.Symbol; }
        /**
         * E.g. '*' prints as \*.
         */
        @Override public String toString() { return "\\"+value; }
    }

    public static class Control extends RtfToken
    {
        String name;
        Integer num;

        public Control(String keyword, Integer param) {
            this.name=keyword;
            this.num=param;
        }

        @Override public Type type() { return Type.Control; }
        @Override public String controlName() { return name; }
        @Override public Integer controlNumber() { return num; }
        /**
         * Example: name fs with 24 gives \fs24; without a parameter only the name is printed.
         */
        @Override public String toString() { return num == null ? "\\"+name : "\\"+name+num; }
    }

    /**
     * Creates a token carrying only a type and a fixed text; code comparing tokens with == relies
     * on getting these exact instances.
     */
    static RtfToken specificToken(final Type type, final String repr)
    {
        return new RtfToken() {
            @Override public Type type() { return type; }
            @Override public String toString() { return repr; }
        };
    }

    public static final RtfToken EOF   = specificToken(Type.Eof,   "EOF");
    public static final RtfToken OPEN  = specificToken(Type.Open,  "{");
    public static final RtfToken CLOSE = specificToken(Type.Close, "}");

    /** This class checks for specific edge cases on the spot while printing */
    public static class Printer
    {
        /**
         * Characters written on the current output line.
         */
        int width = 0;
        Appendable out;
        /**
         * True after a control word, which would absorb a following letter, digit, hyphen or space
         * unless a separator is inserted.
         */
        boolean lastIsControl = false;

        public Printer(Appendable out) {
            this.out = out;
        }

        public void changeDest(Appendable out) {
            this.out = out;
        }

        static boolean isSpaceOrAlphaNum(char c) {
            return  c == ' ' ||
                   (c >= 'A' && c <= 'Z') ||
                   (c >= 'a' && c <= 'z') ||
                   (c >= '0' && c <= '9') ||
                    c == '-';
        }

        /**
         * Example: after \b, 'Hello' is written as ' Hello', while '{' or '\i' needs no space.
         */
        static boolean requireSeparator(String s) {
            return s.length()>0 && isSpaceOrAlphaNum(s.charAt(0));
        }

        public void newLine() throws IOException {
            // A line break also ends the control word, so no separator is needed after it.
            lastIsControl = false;
            width = 0;
            out.append('\n');
        }

        /**
         * Print the token's string form. Spaces and newlines will be added as required
         * between tokens.
         */
        public void print(RtfToken tok) throws IOException
        {
            String s = tok.toString();
            // Empty strings are skipped entirely, leaving width and lastIsControl unchanged.
            if (s.isEmpty()) return;

            if(lastIsControl && requireSeparator(s)) {
                width++;
                out.append(' ');
            }
            // Breaks the line when the token would push it past 255 characters, or before '{' or
            // \par once the line holds more than 20.
            if( width+s.length() > 0xff ||
               (tok == RtfToken.OPEN || tok.controlName().equals("par")) && width > 20)
                newLine();

            out.append(s); width += s.length();
            // Only Control instances set the flag; Symbol tokens such as \* do not.
            lastIsControl = tok instanceof Control;
        }
    }
}
