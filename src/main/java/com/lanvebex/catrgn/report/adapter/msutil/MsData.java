/*
 * Little-endian helpers for reading and writing the byte fields in the binary layouts that
 * OleObject and OlePackageObject use. Field shape is chosen by ORing flags: LENGTH_PREFIX for a
 * 4-byte little-endian count, NULL_TERMINATED for a trailing zero byte, and WORD_ALIGNED for a pad
 * byte after odd lengths. Each reader throws IOException when the stream ends early.
 */
package com.lanvebex.catrgn.report.adapter.msutil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MsData {

    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Bit flags, meant to be combined with |.
     */
    public static final int LENGTH_PREFIX = 1;
    public static final int NULL_TERMINATED = 2;
    public static final int WORD_ALIGNED = 4;

    /**
     * Counts the 4-byte prefix and any padding but never a null terminator; for example, 5 bytes
     * with LENGTH_PREFIX give 9.
     */
    public static int size (byte[] b, int flags) {
        return b.length + ((flags & LENGTH_PREFIX) != 0 ? 4 : 0)
                + ((((flags & WORD_ALIGNED) != 0) && (b.length % 2 != 0)) ? 2 : 0);
    }

    /**
     * Loops because read may return fewer bytes than asked; fills b in place and returns that same
     * array.
     */
    public static byte[] readBytes (InputStream is, byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = is.read (b, off, len);
            if (n == -1) {
                throw new IOException ("Premature end");
            }
            off += n;
            len -= n;
        }
        return b;
    }

    /**
     * Grows a buffer in chunks of at most 8192 bytes, so a large declared length is allocated only
     * as data actually arrives; Math.max keeps the chunk non-empty when len is 0.
     */
    private static byte[] readExactly (InputStream is, int len) throws IOException {
        if (len < 0) {
            throw new IOException ("Invalid length: " + len);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream (Math.min (len, 8192));
        byte[] buf = new byte[Math.max (1, Math.min (len, 8192))];
        while (len > 0) {
            int n = is.read (buf, 0, Math.min (len, buf.length));
            if (n == -1) {
                throw new IOException ("Premature end");
            }
            baos.write (buf, 0, n);
            len -= n;
        }
        return baos.toByteArray ();
    }

    /**
     * readFully throws EOFException when fewer than 4 bytes remain.
     */
    public static int readLEInt (InputStream is) throws IOException {
        byte[] b = new byte[4];
        new DataInputStream (is).readFully (b);
        return ByteBuffer.wrap (b).order (ByteOrder.LITTLE_ENDIAN).getInt ();
    }

    public static short readLEShort (InputStream is) throws IOException {
        byte[] b = new byte[2];
        new DataInputStream (is).readFully (b);
        return ByteBuffer.wrap (b).order (ByteOrder.LITTLE_ENDIAN).getShort ();
    }

    public static void writeLEInt (OutputStream os, int v) throws IOException {
        byte[] b = new byte[4];
        ByteBuffer.wrap (b).order (ByteOrder.LITTLE_ENDIAN).putInt (v);
        os.write (b);
    }

    public static void writeLEShort (OutputStream os, short v) throws IOException {
        byte[] b = new byte[2];
        ByteBuffer.wrap (b).order (ByteOrder.LITTLE_ENDIAN).putShort (v);
        os.write (b);
    }

    /**
     * With NULL_TERMINATED the prefix counts the terminator, so a prefix of 8 reads 7 bytes and
     * then consumes the zero. A zero prefix returns the shared EMPTY_BYTES and consumes nothing
     * more.
     */
    public static byte[] readLengthPrefixedBytes (InputStream is, int flags) throws IOException {
        int len = readLEInt (is);
        if (len == 0) {
            return EMPTY_BYTES;
        }
        boolean nullTerminated = (flags & NULL_TERMINATED) != 0;
        if (len < 0) {
            throw new IOException ("Invalid length: " + len);
        }
        byte[] b = readExactly (is, nullTerminated ? len - 1 : len);
        if (nullTerminated) {
            is.read (); //null
        }
        if (((flags & WORD_ALIGNED) != 0) && ((len % 2) == 1)) {
            is.read (); //padding
        }
        return b;
    }

    /**
     * Reads up to a zero byte, which is consumed but not returned; the stream ending first throws.
     */
    public static byte[] readNullTerminatedBytes (InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream ();
        int c = is.read ();
        while (c > 0) {
            baos.write (c);
            c = is.read ();
        }
        if (c == -1) {
            throw new IOException ("Premature end");
        }
        return baos.toByteArray ();
    }

    /**
     * The prefix counts 2-byte units, so 3 reads 6 bytes; the upper limit keeps len*2 from
     * overflowing.
     */
    public static byte[] readLengthPrefixedWords (InputStream is) throws IOException {
        int len = readLEInt (is);
        if (len < 0 || len > Integer.MAX_VALUE / 2) {
            throw new IOException ("Invalid length: " + len);
        }
        return readExactly (is, len * 2);
    }

    public static void writeBytes (OutputStream os, byte[] b, int flags) throws IOException {
        boolean nullTerminated = (flags & NULL_TERMINATED) != 0;
        // Empty input with a prefix writes only a zero count and no terminator, which
        // readLengthPrefixedBytes reads back as EMPTY_BYTES.
        if (b.length == 0) {
            if ((flags & LENGTH_PREFIX) != 0) {
                writeLEInt (os, 0);
            } else if (nullTerminated) {
                os.write (0);
            }
        } else {
            // The count written includes the terminator, matching the len-1 read in
            // readLengthPrefixedBytes.
            int len = nullTerminated ? b.length + 1 : b.length;
            if ((flags & LENGTH_PREFIX) != 0) {
                writeLEInt (os, len);
            }
            os.write (b);
            if (nullTerminated) {
                os.write (0);
            }
            if (((flags & WORD_ALIGNED) != 0) && ((b.length % 2) != 0)) {
                os.write (0);
            }
        }
    }

    public static void writeLengthPrefixedWords (OutputStream os, byte[] b) throws IOException {
        // The prefix is the count of 2-byte units, as readLengthPrefixedWords expects.
        writeLEInt (os, b.length / 2);
        os.write (b);
    }
}
