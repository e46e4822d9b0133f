// Stand-in for the graphics library's EMF writer (com.lanvebex.elorn.ngcemf): writes the EMF
// header record to one stream and the other records to another.
package com.lanvebex.elorn.ngcemf;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EmfWriter {
	static final int HEADER_SIZE = 88;

	final OutputStream headers;
	final OutputStream events;
	int eventBytes = 0;
	int records = 0;

	public EmfWriter(OutputStream headers, OutputStream events) {
		this.headers = headers;
		this.events = events;
	}

	static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	public void writeRecord(int type, ByteBuffer payload) throws IOException {
		final int size = 8 + payload.position();
		final ByteBuffer b = buffer(size);
		b.putInt(type).putInt(size).put(payload.array(), 0, payload.position());
		events.write(b.array());
		eventBytes += size;
		records++;
	}

	/** Writes the end-of-file record. */
	public void writeEof() throws IOException {
		writeRecord(EmfReader.EMR_EOF, buffer(12).putInt(0).putInt(16).putInt(20));
	}

	/**
	 * Writes the header; bounds in device units, frame in 0.01 mm, device size in pixels and
	 * millimetres.
	 */
	public void writeHeader(int[] bounds, int[] frame, int[] devicePixels, int[] deviceMm) throws IOException {
		final ByteBuffer b = buffer(HEADER_SIZE);
		b.putInt(EmfReader.EMR_HEADER).putInt(HEADER_SIZE);
		for (int v : bounds)
			b.putInt(v);
		for (int v : frame)
			b.putInt(v);
		b.putInt(0x464D4520).putInt(0x10000).putInt(HEADER_SIZE + eventBytes).putInt(records + 1);
		b.putShort((short) 1).putShort((short) 0).putInt(0).putInt(0).putInt(0);
		b.putInt(devicePixels[0]).putInt(devicePixels[1]).putInt(deviceMm[0]).putInt(deviceMm[1]);
		headers.write(b.array());
	}
}
