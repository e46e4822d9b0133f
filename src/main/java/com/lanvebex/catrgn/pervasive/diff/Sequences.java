/*
 * Adapts character sequences, files, streams, arrays and lists to the Sequence interface read by
 * the diff code, and copies a Sequence back into a List.
 */
package com.lanvebex.catrgn.pervasive.diff;

import com.lanvebex.catrgn.pervasive.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Creates a sequence of objects that we want to compare.
 */
public abstract class Sequences {

	/**
	 * Appends the elements in index order after what input already holds and returns that same
	 * list, so an empty sequence leaves it unchanged.
	 */
	public static <T> List<T> fill(List<T> input, final Sequence<T> sequence) {
		for(int i = 0; i < sequence.length(); i++)
			input.add(sequence.at(i));
		return input;
	}

	public static Sequence<Character> sequence(final CharSequence seq) {
		return new Sequence<Character>() {
			@Override
			public Character at(int index) {
				return seq.charAt(index);
			}

			@Override
			public int length() {
				return seq.length();
			}
		};
	}

	public static Sequence<Byte> sequence(final File file)
			throws FileNotFoundException, IOException {
		// The file is read completely inside try-with-resources, so it is closed before the
		// sequence is returned.
		try (FileInputStream fis = new FileInputStream(file)) {
			return sequence(fis);
		}
	}

	public static Sequence<Byte> sequence(final InputStream stream)
			throws IOException {
		// The whole stream is buffered into one byte array, so memory grows with its length.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StreamUtil.writeAllFromStream(stream, baos);
		final byte[] bytes = baos.toByteArray();
		return new Sequence<Byte>() {
			@Override
			public Byte at(int i) {
				return bytes[i];
			}

			@Override
			public int length() {
				return bytes.length;
			}
		};
	}

	@SafeVarargs
	public static <T> Sequence<T> sequence(final T... objs) {
		return new Sequence<T>() {
			@Override
			public T at(int index) {
				return objs[index];
			}

			@Override
			public int length() {
				return objs.length;
			}
		};
	}

	public static <T> Sequence<T> sequence(final List<T> list) {
		return new Sequence<T>() {
			@Override
			public T at(int index) {
				return list.get(index);
			}

			@Override
			public int length() {
				return list.size();
			}
		};
	}
}
