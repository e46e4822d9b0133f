// Stand-in for the graphics library's EMF reader (com.lanvebex.elorn.ngcemf): splits an EMF file
// into its records (little-endian type and size) and hands them to the handler.
package com.lanvebex.elorn.ngcemf;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EmfReader {
	static final int EMR_HEADER = 1, EMR_EOF = 14;

	final EmfHandlerAdapter handler;

	public EmfReader(EmfHandlerAdapter handler) {
		this.handler = handler;
	}

	public void read(InputStream is) throws IOException {
		final DataInputStream in = new DataInputStream(is);
		final byte[] head = new byte[8];
		while (true) {
			try {
				in.readFully(head);
			} catch (EOFException e) {
				return;
			}
			final ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
			final int type = h.getInt();
			final int size = h.getInt();
			if (size < 8)
				throw new IOException("Bad EMF record size " + size);
			final byte[] data = new byte[size - 8];
			in.readFully(data);
			final ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			if (type == EMR_HEADER) {
				final int[] bounds = { b.getInt(), b.getInt(), b.getInt(), b.getInt() };
				final int[] frame = { b.getInt(), b.getInt(), b.getInt(), b.getInt() };
				handler.header(new EmfHeader(bounds, frame));
			} else {
				handler.record(type, data);
			}
			if (type == EMR_EOF)
				return;
		}
	}
}
