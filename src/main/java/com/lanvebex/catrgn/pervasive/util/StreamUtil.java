package com.lanvebex.catrgn.pervasive.util;

import com.lanvebex.catrgn.pervasive.util.filters.FilterInputStreamIgnoreBlanks;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

//-------------------------------------------------------
/**
 * Utility functions related to reading and writing I/O streams
 */
public
abstract class StreamUtil
//-------------------------------------------------------
{
	
/**
 * Cached once because values() returns a fresh array on every call; the BOM helpers below scan it
 * in declaration order.
 */
public static final ByteOrderMark[]	BYTE_ORDER_MARKS	= ByteOrderMark.values();


/**
 * Match any byte-order-mark sequence
 * @param stream The byte stream to try to match
 * @return The resulting name of the charset (from which a matching byte-order-mark was detected) or null
 * @throws IOException 
 */
public static String matchBomAndReset(final BufferedInputStream stream) throws IOException
{
	// The mark must cover the 4 probe bytes so reset() can rewind when no byte-order mark matches.
	stream.mark(4);
	final byte[] first4 = new byte[4];
	stream.read(first4, 0, 4);
	for (final ByteOrderMark bom : BYTE_ORDER_MARKS)
	{
		// Each mark decides from the probed bytes and repositions the stream itself when it
		// matches; the first match wins, so declaration order matters where one mark is a prefix
		// of another.
		final String charsetName = bom.matchAndReset(first4, stream);
		if (charsetName != null)
			return charsetName;
	}
	// Nothing matched, so the probed bytes go back to the caller as content.
	stream.reset();
	return null;
}

public static InputStreamReader matchBomAndReadStream(final BufferedInputStream stream, final String defaultCharset) throws IOException
{
	final String charsetName = matchBomAndReset(stream);
	// A detected byte-order mark overrides the default charset, and the mark bytes are not passed
	// on to the reader.
	return new InputStreamReader(stream, Charset.forName(charsetName != null ? charsetName : defaultCharset));
}

/**
 * Writes nothing when the charset has no byte-order mark listed.
 */
public static void writeBom(OutputStream writer, final String charsetName) throws IOException
{
	for (final ByteOrderMark bom : BYTE_ORDER_MARKS)
		if (bom.charsetName.equals(charsetName))
		{
			writer.write(bom.bom);
			break;
		}
}

public static int writeAllFromReader(final Reader reader, final Writer writer) throws IOException
{
	int count = 0;
	int request = 1024;
	final char[] temp = new char[request];
	// Copies until end of input; the count is in chars and an int total overflows past 2^31 - 1.
	for (int read ; (read = reader.read(temp)) != -1 ; count += read)
		writer.write(temp, 0, read);
	return count;
}

public static int writeAllFromStream(final InputStream stream, final OutputStream writer) throws IOException
{
	int count = 0;
	int request = 1024;
	final byte[] temp = new byte[request];
	for (int read ; (read = stream.read(temp)) != -1 ; count += read)
		writer.write(temp, 0, read);
	return count;
}

/**
 * A lone '\r' or "\r\n" becomes "\n" and "\r\r" becomes "\n\n"; for example "a\r\nb\rc" is written
 * as "a\nb\nc".
 */
public static int writeAllFromStreamCrLfAware(final InputStream stream, final OutputStream writer) throws IOException
{
	int count = 0;
	boolean crFound = false;
	final byte[] crcr = {'\n', '\n'};
	while(true) {
		int found = stream.read();
		if (found == -1) break;
		// A '\r' is held back until the next byte shows whether it is part of "\r\n" or stands
		// alone.
		if (!crFound && found == '\r')
			crFound = true;
		else
		{
			if (crFound && found == '\r')
			{
				writer.write(crcr);
				count += 2;
			}
			else
			{
				// After a held '\r', a following byte other than '\n' is preceded by a '\n', so
				// "\r\n" gives a single '\n' and "\rx" gives "\nx".
				if (crFound && found != '\n')
				{
					writer.write('\n');
					++count;
				}
				writer.write((char)found);
				++count;
			}
			crFound = false;
		}
	}
	if (crFound)
	{
		// A trailing '\r' is emitted as '\n'
		writer.write((byte)'\n');
		++count;
	}
	return count;
}

public static int appendAllFromReader(final Reader reader, final Appendable writer) throws IOException
{
	int count = 0;
	int request = 1024;
	final char[] temp = new char[request];
	// The buffer wraps temp, so each append sees the chars just read without copying them.
	final CharBuffer buff = CharBuffer.wrap(temp);
	for (int read ; (read = reader.read(temp)) != -1 ; count += read)
		writer.append(buff, 0, read);
	return count;
}

public static int appendAllFromReader(final Reader reader, final StringBuilder writer) throws IOException
{
	int count = 0;
	int request = 1024;
	final char[] temp = new char[request];
	for (int read ; (read = reader.read(temp)) != -1 ; count += read)
		writer.append(temp, 0, read);
	return count;
}

/**
 * Input past endlin is never read because the loop stops early; lines before beglin are read and
 * dropped.
 */
public static void appendLinesFromReader(final Reader reader, final Appendable writer, int beglin, int endlin) throws IOException
{
	// Copies the lines numbered beglin..endlin (0-based), normalizing line ends to '\n'
	boolean crFound = false;
	boolean inside = false;
	int curlin = 0;
	for (int read ; (read = reader.read()) != -1 ; )
	{
		// The line counter moves only after a line ends, so this check runs on the first char of
		// each new line.
		if (!inside && curlin >= beglin)
			inside = true;	// We should copy the line!
		else if (inside && curlin > endlin)
			break;	// We just want a few line of text!
		// Compute newLine
		boolean newLine = false;
		if (read == '\r')
		{
			// "\r\r" ends one line; the second '\r' does not start a new pending break.
			if (!crFound)
				crFound = true;
			else
			{
				newLine = true;
				crFound = false;
			}
		}
		else if (read == '\n')
		{
			newLine = true;
			crFound = false;
		}
		else if (crFound)
		{
			// Let's simulate a fake '\n'! The char itself starts the next line.
			++curlin;
			if (inside)
				writer.append('\n');
			crFound = false;
			if (!inside && curlin >= beglin)
				inside = true;
			else if (inside && curlin > endlin)
				break;
			if (inside)
				writer.append((char)read);
		}
		else if (inside)
			writer.append((char)read);
		if (newLine)
		{
			++curlin;
			if (inside)
				writer.append('\n');
		}
	}
}

/**
 * Same line-end rules as writeAllFromStreamCrLfAware, on chars instead of bytes.
 */
public static int appendAllFromReaderCrLfAware(final Reader reader, final Appendable writer) throws IOException
{
	int count = 0;
	boolean crFound = false;
	while(true) {
		int found = reader.read();
		if (found == -1) break;
		if (!crFound && found == '\r')
			crFound = true;
		else
		{
			if (crFound && found == '\r')
			{
				writer.append("\n\n");
				count += 2;
			}
			else
			{
				if (crFound && found != '\n')
				{
					writer.append('\n');
					++count;
				}
				writer.append((char)found);
				++count;
			}
			crFound = false;
		}
	}
	if (crFound)
	{
		// A trailing '\r' is emitted as '\n'
		writer.append('\n');
		++count;
	}
	return count;
}

/**
 * Reads from the reader until it reaches the given marker string, and writes everything before the marker to the writer.
 * @param reader Input source
 * @param writer Output dest
 * @param marker Stop marker (note: string must be free of '\r')
 * @return The number of characters written to the writer
 * @throws IOException 
 */
public static int appendFromReaderUntilToken(final Reader reader, final Appendable writer, char[] marker) throws IOException
{
	// marker must hold at least one char, because marker[0] is read on the first char.
	int count = 0;
	boolean crFound = false;
	// sect counts how many leading chars of the marker have matched so far; they are held back
	// until the match fails.
	int sect = 0;
	while(true) {
		int found = reader.read();
		if (found == -1) break;
		// A '\r' is held back unless one is already pending.
		if (crFound || found != '\r')
		{
			// A failing char ends a partial match, which is written out as plain text; the char is
			// then tested again as a marker start.
			if (sect > 0 && found != marker[sect])
			{
				writer.append(CharBuffer.wrap(marker, 0, sect));
				count += sect;
				sect = 0;
			}
			// Track how much of the marker has been matched so far
			if (found == marker[sect])
			{
				if (crFound)
				{
					writer.append('\n');
					++count;
					crFound = false;
				}
				// Matched marker chars are not written; reaching the full length stops reading,
				// and the marker is consumed.
				++sect;
				if (sect == marker.length)
					break;
				continue;
			}
			if (crFound && found == '\r')
			{
				writer.append("\n\n");
				count += 2;
			}
			else
			{
				// Only the first marker char is tested again after a partial match, so an
				// overlapping marker such as "aab" inside "aaab" is missed.
				if (sect > 0)
				{
					writer.append(CharBuffer.wrap(marker, 0, sect));
					count += sect;
					sect = 0;
				}
				if (crFound && found != '\n')
				{
					writer.append('\n');
					++count;
				}
				writer.append((char)found);
				++count;
			}
			crFound = false;
		}
		else
			crFound = true;
	}
	if (crFound)
	{
		// A trailing '\r' is emitted as '\n'
		writer.append('\n');
		++count;
	}
	else if (sect > 0 && sect < marker.length)
	{
		// At end of input, a partial marker is written out as text.
		writer.append(CharBuffer.wrap(marker, 0, sect));
		count += sect;
	}
	return count;
}

/**
 * Reads from the reader until it reaches the given marker string
 * @param reader Input source
 * @param marker Stop marker
 * @return The number of characters read from the stream, including the marker
 * @throws IOException 
 */
public static int skipAllUntilToken(final Reader reader, char[] marker) throws IOException
{
	// Returns the number of chars consumed, marker included, or all remaining chars when the
	// marker never appears.
	int count = 0;
	int sect = 0;
	while(true) {
		int found = reader.read();
		if (found == -1) break;
		++count;
		// Track how much of the marker has been matched so far
		if (found == marker[sect])
		{
			++sect;
			if (sect == marker.length)
				break;
			continue;
		}
		// A mismatch restarts by testing the current char against marker[0], so longer
		// overlapping markers can still be missed.
		sect = (found == marker[0]) ? 1 : 0;
	}
	return count;
}

public static int hashCode(final InputStream stream) throws IOException
{
	// Same polynomial scheme as java.util.Arrays.hashCode, over unsigned byte values
	int result = 1;
	// read() returns 0..255, so bytes add as unsigned values; two equal streams give the same
	// hash.
	for (int b = stream.read() ; b >= 0 ; b = stream.read())
		result = 31 * result + b;
	return result;
}

public static boolean equals(final InputStream stream1, final InputStream stream2) throws IOException
{
	if (stream1 == null || stream2 == null)
		return stream1 == null && stream2 == null;
	// The streams are compared byte by byte until the first difference or until both end together;
	// one ending early gives false.
	for (int read1 ; ; )
	{
		read1 = stream1.read();
		final int read2 = stream2.read();
		if (read1 != read2)
			return false;
		if (read1 == -1)
			return true;
	}
}


//-------------------------------------------------------
/**
 * Generic interface for data encoders/decoders
 */
public static interface Filter
//-------------------------------------------------------
{
	public OutputStream addOutputFilter(final OutputStream out) throws IOException;
	public InputStream addInputFilter(final InputStream in) throws IOException;
}


public static IOException unexpectedEnd()
{
	return new IOException("Unexpected end of stream");
}


public static final Filter FILTER_BASE64 = new Filter()
{
	@Override
	public OutputStream addOutputFilter(final OutputStream out)
	{
		// The encoder writes no line breaks.
		return Base64.getEncoder().wrap(out);
	}
	
	@Override
	public InputStream addInputFilter(final InputStream in) throws IOException
	{
		// Blanks are filtered out first so the decoder accepts wrapped or indented Base64 text.
		final FilterInputStreamIgnoreBlanks blankFiltered = new FilterInputStreamIgnoreBlanks(in);
		return Base64.getDecoder().wrap(blankFiltered);
	}
};

public static final Filter FILTER_HEXASCII = new Filter()
{
	@Override
	public OutputStream addOutputFilter(final OutputStream out)
	{
		// Writes hex text in lines, with 128 passed as the line width and LF as the line
		// separator.
		return new HexAscii.FilterOutputStream(out, 128, HexAscii.BYTES_LF);
	}
	
	@Override
	public InputStream addInputFilter(final InputStream in)
	{
		return new HexAscii.FilterInputStream(in, true);
	}
};

public static final Filter FILTER_COMPRESS = new Filter()
{
	@Override
	public InputStream addInputFilter(final InputStream in) {
		return new InflaterInputStream(in);
	}
	@Override
	public OutputStream addOutputFilter(final OutputStream out) {
		return new DeflaterOutputStream(out);
	}
};
public static final Filter FILTER_GZIP = new Filter()
{
	@Override
	public InputStream addInputFilter(final InputStream in) throws IOException {
		return new GZIPInputStream(in);
	}
	@Override
	public OutputStream addOutputFilter(final OutputStream out) throws IOException {
		return new GZIPOutputStream(out);
	}
};


/**
 * Filters wrap in array order, so the last one reads first; pass the same order to encode so the
 * layers unwind correctly.
 */
public static InputStream decode(final InputStream start, final Filter... filters) throws IOException
{
	InputStream current = start;
	for (final Filter filter : filters)
		current = filter.addInputFilter(current);
	return current;
}

/**
 * The last filter given is the outermost layer; closing it flushes the inner ones, such as the
 * trailing Deflater or GZIP data.
 */
public static OutputStream encode(final OutputStream start, final Filter... filters) throws IOException
{
	OutputStream current = start;
	for (final Filter filter : filters)
		current = filter.addOutputFilter(current);
	return current;
}

}
