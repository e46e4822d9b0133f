package com.lanvebex.catrgn.pervasive.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that fails with an IOException once more than a given number of bytes would be
 * written through it.
 */
public class LimitOutputStream extends FilterOutputStream {

	/** One gigabyte, in bytes. */
	public static final long ONE_GB = 1024L * 1024L * 1024L;

	private final long limit;
	private long written;

	public LimitOutputStream(final OutputStream out, final long limit) {
		super(out);
		this.limit = limit;
	}

	/** A buffered stream writing to the file, which fails beyond {@code limit} bytes. */
	public static OutputStream buffered(final File file, final long limit) throws IOException {
		// The buffer sits outside the limit, so an overrun may surface on a later write, flush or
		// close rather than on the write that caused it.
		return new BufferedOutputStream(new LimitOutputStream(new FileOutputStream(file), limit));
	}

	private void count(final long n) throws IOException {
		// The check runs before writing, so a write that would cross the limit passes none of its
		// bytes: with limit 10 and 8 written, a 3-byte write fails and the count stays 8.
		if (written + n > limit)
			throw new IOException("Output limit of " + limit + " bytes exceeded");
		written += n;
	}

	@Override
	public void write(final int b) throws IOException {
		count(1);
		out.write(b);
	}

	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		// Counts the whole array once and forwards it in one call instead of byte by byte.
		count(len);
		out.write(b, off, len);
	}
}
