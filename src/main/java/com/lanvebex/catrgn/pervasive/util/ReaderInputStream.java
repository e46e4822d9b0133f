/*
 * Turns a Reader's characters into bytes on demand. fill reads up to 1024 chars at a time and
 * encodes them into a 4096-byte buffer, and both read methods hand out what is left there.
 * Malformed or unmappable chars are replaced, not reported.
 */
package com.lanvebex.catrgn.pervasive.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Input stream of the bytes of the characters of a Reader, encoded in a given charset.
 */
public class ReaderInputStream extends InputStream {

	private final Reader reader;
	private final CharsetEncoder encoder;
	private final CharBuffer chars = CharBuffer.allocate(1024);
	private final ByteBuffer bytes = ByteBuffer.allocate(4096);
	private boolean endOfInput;
	private boolean encoded;
	private boolean flushed;

	public ReaderInputStream(final Reader reader, final Charset charset) {
		this.reader = reader;
		this.encoder = charset.newEncoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		// Both buffers start empty and in read mode, which is the state fill expects: it compacts
		// before writing and flips back after.
		chars.flip();
		bytes.flip();
	}

	/** Encodes more characters into bytes; false when everything has been delivered. */
	private boolean fill() throws IOException {
		bytes.compact();
		try {
			// Loops until at least one byte is ready or the encoder is flushed; a read that yields
			// no chars or an encode that yields no bytes just goes round again.
			while (bytes.position() == 0 && !flushed) {
				if (!endOfInput) {
					chars.compact();
					final int n = reader.read(chars);
					chars.flip();
					if (n < 0)
						endOfInput = true;
				}
				if (!encoded) {
					final CoderResult r = encoder.encode(chars, bytes, endOfInput);
					if (r.isError())
						r.throwException();
					// Encoding ends only once the last chars were passed with endOfInput true and
					// all were consumed; after that only flush runs, which may still write
					// trailing bytes.
					encoded = endOfInput && r.isUnderflow();
				}
				if (encoded && encoder.flush(bytes).isUnderflow())
					flushed = true;
			}
		} finally {
			// Flipped in finally so the buffer is back in read mode even when the reader or the
			// encoder throws.
			bytes.flip();
		}
		return bytes.hasRemaining();
	}

	@Override
	public int read() throws IOException {
		if (!bytes.hasRemaining() && !fill())
			return -1;
		return bytes.get() & 0xFF;
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		if (len == 0)
			return 0;
		if (!bytes.hasRemaining() && !fill())
			return -1;
		// Hands out only bytes already encoded, possibly fewer than len, rather than filling
		// again.
		final int n = Math.min(len, bytes.remaining());
		bytes.get(b, off, n);
		return n;
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
