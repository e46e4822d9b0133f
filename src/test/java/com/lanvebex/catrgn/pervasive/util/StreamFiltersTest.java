/*
 * Round-trips bytes through StreamUtil.encode and StreamUtil.decode with one or more filters. The
 * encode helper wraps a byte sink and the decode helper wraps a byte source. The hex test also
 * checks line wrapping and that malformed input is rejected.
 */
package com.lanvebex.catrgn.pervasive.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Encoding and decoding through StreamUtil's filters (the stream filters of OTScript). */
class StreamFiltersTest {

    private static byte[] encode(byte[] data, StreamUtil.Filter... filters) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The sink is read only after try-with-resources has closed the filter chain. Anything a
        // filter holds back until close is therefore included.
        try (OutputStream os = StreamUtil.encode(out, filters)) {
            os.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] decode(byte[] data, StreamUtil.Filter... filters) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the decoding stream to its end, so every filter in the chain is drained.
        try (InputStream is = StreamUtil.decode(new ByteArrayInputStream(data), filters)) {
            StreamUtil.writeAllFromStream(is, out);
        }
        return out.toByteArray();
    }

    @Test
    void hexAsciiWrapsLinesAndReadsThemBack() throws IOException {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            // The values start at -128 and step by 7: 0x80, 0x87, 0x8e. That gives the expected
            // prefix "80878e".
            data[i] = (byte) (i * 7 - 128);
        }
        String hex = new String(encode(data, StreamUtil.FILTER_HEXASCII), StandardCharsets.US_ASCII);
        // lines of 128 hex digits separated by LF
        assertEquals(128, hex.indexOf('\n'));
        // Each byte gives two digits, so a line of 128 digits holds 64 bytes. The 100 bytes need a
        // second line.
        assertEquals("80878e", hex.substring(0, 6));
        assertArrayEquals(data, decode(hex.getBytes(StandardCharsets.US_ASCII), StreamUtil.FILTER_HEXASCII));
        // "g" is not a hex digit.
        assertThrows(IOException.class, () -> decode("0g".getBytes(StandardCharsets.US_ASCII), StreamUtil.FILTER_HEXASCII));
        // Three digits cannot form whole bytes.
        assertThrows(IOException.class, () -> decode("abc".getBytes(StandardCharsets.US_ASCII), StreamUtil.FILTER_HEXASCII));
    }

    @Test
    void layeredFiltersUnwindInOrder() throws IOException {
        byte[] data = "Report generated\n".repeat(20).getBytes(StandardCharsets.UTF_8);
        // The same filter list is passed to encode and decode, and the round trip must give back
        // the original bytes.
        byte[] encoded = encode(data, StreamUtil.FILTER_HEXASCII, StreamUtil.FILTER_COMPRESS);
        assertArrayEquals(data, decode(encoded, StreamUtil.FILTER_HEXASCII, StreamUtil.FILTER_COMPRESS));
    }
}
