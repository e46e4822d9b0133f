// Stand-in for the graphics library's WMF reader (com.lanvebex.elorn.ngcwmf): reads the
// placeable header, the metafile header and the records (little-endian words) of a WMF file.
package com.lanvebex.elorn.ngcwmf;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class WmfReader {
	static final int META_EOF = 0, META_SETWINDOWEXT = 0x020C;

	private WmfReader() {
	}

	static int word(DataInputStream in) throws IOException {
		final int lo = in.readUnsignedByte();
		return lo | in.readUnsignedByte() << 8;
	}

	static int dword(DataInputStream in) throws IOException {
		final int lo = word(in);
		return lo | word(in) << 16;
	}

	public static void read(InputStream is, WmfAdapter handler) throws IOException {
		final DataInputStream in = new DataInputStream(is);
		int first = dword(in);
		if (first == WmfParser.PLACEABLE_KEY) {
			final int handle = word(in);
			final int left = (short) word(in), top = (short) word(in), right = (short) word(in), bottom = (short) word(in);
			final int inch = word(in);
			final int reserved = dword(in);
			word(in); // checksum
			handler.handlePlaceable(first, handle, left, top, right, bottom, inch, reserved);
			first = dword(in);
		}
		final int type = first & 0xFFFF;
		final int headerSize = first >>> 16;
		final int version = word(in);
		final int size = dword(in);
		final int objects = word(in);
		final int maxRecord = dword(in);
		word(in); // number of members, unused
		handler.handleHeader(0, headerSize, type, version, size, maxRecord, objects);
		while (true) {
			final int recordSize;
			try {
				recordSize = dword(in);
			} catch (EOFException e) {
				return;
			}
			final int function = word(in);
			final short[] params = new short[Math.max(0, recordSize - 3)];
			for (int i = 0; i < params.length; i++)
				params[i] = (short) word(in);
			if (function == META_EOF)
				return;
			if (function == META_SETWINDOWEXT && params.length >= 2)
				handler.setWindowExtEx(params[1], params[0]);
			else
				handler.record(function, params);
		}
	}
}
