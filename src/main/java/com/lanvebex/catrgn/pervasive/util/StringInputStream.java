/*
 * Serves the bytes of a character sequence in the given charset, encoding it lazily in chunks of
 * at most 1024 bytes, each made only when read() has used up the previous one.
 */
package com.lanvebex.catrgn.pervasive.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

//-------------------------------------------------------
public class StringInputStream extends InputStream
//-------------------------------------------------------
{
CharBuffer			str;
ByteBuffer			buf	= ByteBuffer.allocateDirect(1024);
CharsetEncoder		encoder;
/**
 * OVERFLOW together with max at -1 makes the first read() encode a chunk.
 */
CoderResult			res	= CoderResult.OVERFLOW;
int					pos	= 0;
int					max	= -1;

public StringInputStream(final CharBuffer input, final Charset charset)
{
	str = input;
	encoder = charset.newEncoder();
	encoder.onMalformedInput(CodingErrorAction.REPLACE);
	encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
}

public StringInputStream(final CharSequence input, final Charset charset)
{
	this(CharBuffer.wrap(input), charset);
}

@Override
public int read() throws IOException
{
	if (pos >= max)
	{
		// UNDERFLOW from the last encode means every char was consumed, so no further chunk can
		// follow.
		if (res.isUnderflow())
			return -1;
		buf.clear();
		res = encoder.encode(str, buf, true);
		pos = 0;
		// Bytes are taken by absolute index, so the buffer's position stays at the chunk length
		// and max marks where the chunk ends.
		max = buf.position();
		if (pos >= max)
			return -1;
	}
	// The byte is masked, so values 0x80 and above come back as 128..255 rather than
	// negative.
	return buf.get(pos++) & 0xFF;
}
}
