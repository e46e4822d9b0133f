package com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl;

import java.io.IOException;
import java.io.Reader;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Reads the text content of the current XML element as a character stream. Reading consumes the
 * end element that closes the element, so XML reading resumes after it; comments are skipped.
 */
public class XmlTextEventReader extends Reader {

	final XMLEventReader reader;
	/**
	 * Starts empty so the first read calls fill; pos equal to the chunk length means the chunk is
	 * used up.
	 */
	String chunk = "";
	int pos = 0;
	boolean atEnd = false;

	public XmlTextEventReader(XMLEventReader reader) {
		this.reader = reader;
	}

	/** Fetches the next text event; false at the end of the element. */
	boolean fill() throws IOException {
		try {
			while (!atEnd) {
				final XMLEvent event = reader.peek();
				// A nested element or the end of input also ends the text; it is left unread for
				// the caller.
				if (event == null || event.isStartElement() || event.isEndDocument()) {
					atEnd = true;
					return false;
				}
				if (event.isEndElement()) {
					// the end of the element is consumed, so reading resumes after it
					reader.nextEvent();
					atEnd = true;
					return false;
				}
				// Comments and other events that are not characters are consumed and skipped, and
				// empty character data too.
				reader.nextEvent();
				if (event.isCharacters()) {
					chunk = event.asCharacters().getData();
					pos = 0;
					if (!chunk.isEmpty())
						return true;
				}
			}
			return false;
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		// A zero-length read returns 0, not -1, even at the end of the text, as Reader requires.
		if (len == 0)
			return 0;
		if (pos >= chunk.length() && !fill())
			return -1;
		final int n = Math.min(len, chunk.length() - pos);
		chunk.getChars(pos, pos + n, cbuf, off);
		pos += n;
		return n;
	}

	@Override
	public void close() throws IOException {
		// The event reader belongs to the caller. What a reader left unread (a base64 decoder stops
		// at the padding) is skipped up to the end of the element.
		while (fill())
			pos = chunk.length();
	}
}
