package com.lanvebex.catrgn.pervasive.util;

import java.io.IOException;
import java.io.OutputStream;

/** OutputStream that appends each byte, as a char, to an Appendable */
public class AppendableOuputStream extends OutputStream {
	final Appendable out;
	public AppendableOuputStream(Appendable out) {
		this.out = out;
	}
	
	@Override public void write(int b) throws IOException {
		// Only the low 8 bits are kept, so each byte maps to a char in 0..255; no charset decoding
		// is done.
		out.append((char)(b&0xFF));
	}	
}
