package com.lanvebex.catrgn.richText.rtf.lexer;

import com.lanvebex.catrgn.richText.rtf.tokens.RtfByte;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfControlSymbol;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfControlWord;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfGroupEnd;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfGroupStart;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfText;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfToken;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Splits an RTF byte stream into tokens: group starts and ends, control words (with their
 * optional numeric parameter), control symbols, hexadecimal bytes and runs of text. Carriage
 * returns and line feeds are not content in RTF and are dropped; the escaped characters
 * {@code \\ \{ \}} are returned as text. A ";" is always a text token of its own, since it ends
 * table entries (colours, fonts, styles).
 */
public class RtfLexer {

    /**
     * Pushback lets the lexer look one byte past a token and hand it back, so the next call starts
     * on that byte.
     */
    private final PushbackInputStream in;

    public RtfLexer(InputStream in) {
        // Each unread hands back the byte just read, and a read always comes before the next
        // unread, so at most one byte is pending; the capacity of 2 leaves room beyond that.
        this.in = new PushbackInputStream(new BufferedInputStream(in), 2);
    }

    /**
     * Returns -1 at end of input; callers test for that value instead of catching an exception.
     */
    private int read() throws RtfLexerException {
        try {
            return this.in.read();
        } catch (IOException e) {
            throw new RtfLexerException("Failed to read the RTF input.", e);
        }
    }

    private void unread(int c) throws RtfLexerException {
        // End of input (-1) is never pushed back, so every later read sees end of input again.
        if (c < 0) {
            return;
        }
        try {
            this.in.unread(c);
        } catch (IOException e) {
            throw new RtfLexerException("Failed to read the RTF input.", e);
        }
    }

    /** Next byte that is content, skipping line ends and NUL padding. */
    private int readContent() throws RtfLexerException {
        int c = read();
        while (c == '\r' || c == '\n' || c == 0) {
            c = read();
        }
        return c;
    }

    /**
     * @return true when no token is left in the input.
     */
    public boolean isEof() throws RtfLexerException {
        // Line ends and NULs read here are dropped for good, but the first content byte is pushed
        // back, so calling this does not change the next token.
        final int c = readContent();
        unread(c);
        return c < 0;
    }

    /**
     * Reads the next token.
     * 
     * @throws RtfLexerException at the end of the input, or on a malformed control sequence.
     */
    public RtfToken lex() throws RtfLexerException {
        final int c = readContent();
        switch (c) {
        case -1:
            throw new RtfLexerException("Unexpected end of the RTF input.");
        case '{':
            return new RtfGroupStart();
        case '}':
            return new RtfGroupEnd();
        case '\\':
            return lexControl();
        case ';':
            return new RtfText(";");
        default:
            return lexText(c);
        }
    }

    private RtfToken lexText(int first) throws RtfLexerException {
        final StringBuilder text = new StringBuilder();
        int c = first;
        // A ';' ends the run so that lex() returns it as a token of its own on the next call.
        while (c >= 0 && c != '\\' && c != '{' && c != '}' && c != ';') {
            // Line ends and NULs inside a run are left out of the text without ending the run.
            if (c != '\r' && c != '\n' && c != 0) {
                // RTF text outside \' escapes is 7-bit; other bytes are taken as Latin-1.
                text.append((char) c);
            }
            c = read();
        }
        // The delimiter that ended the run goes back to the stream so lex() sees it next.
        unread(c);
        return new RtfText(text.toString());
    }

    private static boolean isLetter(int c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static int hexValue(int c) {
        return Character.digit(c, 16);
    }

    private RtfToken lexControl() throws RtfLexerException {
        int c = read();
        if (c < 0) {
            throw new RtfLexerException("Unexpected end of the RTF input after '\\'.");
        }
        // Only ASCII letters form a control word name; any other character after the backslash
        // makes a control symbol.
        if (isLetter(c)) {
            final StringBuilder word = new StringBuilder();
            while (isLetter(c)) {
                word.append((char) c);
                c = read();
            }
            Integer number = null;
            // A '-' with no digits after it leaves "-" alone, which Integer.valueOf rejects, as it
            // does any value outside the int range such as "99999999999".
            if (c == '-' || Character.isDigit(c)) {
                final StringBuilder digits = new StringBuilder();
                digits.append((char) c);
                c = read();
                while (Character.isDigit(c)) {
                    digits.append((char) c);
                    c = read();
                }
                try {
                    number = Integer.valueOf(digits.toString());
                } catch (NumberFormatException e) {
                    throw new RtfLexerException("Bad control word parameter '" + digits + "'.", e);
                }
            }
            // A single space delimits the control word and is part of it.
            if (c != ' ') {
                unread(c);
            }
            // The \bin parameter is a byte count: \bin4 skips the next 4 bytes even if they hold
            // braces or backslashes, and a zero or negative count skips nothing.
            if ("bin".equals(word.toString()) && number != null) {
                // Binary data follows: it is not RTF syntax and is skipped.
                for (int i = 0; i < number; i++) {
                    // Past end of input read() keeps returning -1, so a count larger than the rest
                    // of the input simply stops at the end.
                    read();
                }
            }
            return new RtfControlWord(word.toString(), number);
        }
        switch (c) {
        case '\'': {
            // Character.digit accepts both cases, so \'E9 and \'e9 both give 14 * 16 + 9 = 233;
            // end of input gives -1 and the error below.
            final int h1 = hexValue(read());
            final int h2 = hexValue(read());
            if (h1 < 0 || h2 < 0) {
                throw new RtfLexerException("Bad hexadecimal byte.");
            }
            return new RtfByte(h1 * 16 + h2);
        }
        case '\\':
        case '{':
        case '}':
            return new RtfText(String.valueOf((char) c));
        case '\r':
        case '\n':
            // A backslash before a line end is a paragraph mark.
            return new RtfControlWord("par");
        default:
            // Any other character, such as '*' or '~', is a control symbol named by that one
            // character.
            return new RtfControlSymbol(String.valueOf((char) c));
        }
    }

    /**
     * Skips the rest of the current group, up to and including its group end.
     */
    public void skip() throws RtfLexerException {
        // Depth starts at 1 because the '{' of the current group was already read before this
        // call.
        int depth = 1;
        while (depth > 0) {
            final int c = read();
            switch (c) {
            // A group left open at end of input ends the skip without an error.
            case -1:
                return;
            // Letting lexControl read the whole sequence also consumes any \bin data, so bytes
            // inside it cannot change the depth.
            case '\\':
                // an escaped brace or backslash is not a group delimiter
                lexControl();
                break;
            case '{':
                depth++;
                break;
            case '}':
                depth--;
                break;
            default:
                break;
            }
        }
    }
}
