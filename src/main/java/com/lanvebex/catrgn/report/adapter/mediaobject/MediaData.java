/*
 * Abstracts media bytes held either in memory (MediaBuf) or in a file (MediaFileRef), created
 * through fromBytes and fromFile. Both kinds inherit from AbstractMediaData, whose equals and
 * hashCode read the full content through getInputStream, so two objects with the same bytes are
 * equal whatever their kind. File-backed data derives its byte array from the stream in
 * MediaStream.
 */
package com.lanvebex.catrgn.report.adapter.mediaobject;

import com.lanvebex.catrgn.pervasive.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface MediaData {
	class MediaFileRef extends MediaStream {
		final File file;

		public MediaFileRef(File file) {
			super();
			this.file = file;
		}

		/**
		 * Opens a new buffered stream on every call; a missing or unreadable file surfaces as
		 * RuntimeException.
		 */
		@Override
		public InputStream getInputStream() {
			try {
				return new BufferedInputStream(new FileInputStream(file));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public File getMediaFileRef() {
			return file;
		}
	}

	class MediaBuf extends AbstractMediaData {
		public MediaBuf(byte[] buf) {
			super();
			this.buf = buf;
		}

		final byte[] buf;

		@Override
		public byte[] getBinaryData() {
			// Returns the held array itself, so changes to it change the content seen by equals
			// and hashCode.
			return buf;
		}

		@Override
		public InputStream getInputStream() {
			return new ByteArrayInputStream(getBinaryData());
		}

		@Override
		public final File getMediaFileRef() {
			return null;
		}
	}

	byte[] getBinaryData();

	InputStream getInputStream();

	File getMediaFileRef(); // returns null for 'MediaBuf' objects

	static MediaData fromFile(File mediaFile) {
		return new MediaFileRef(mediaFile);
	}

	static MediaData fromBytes(byte[] bytes) {
		return new MediaBuf(bytes);
	}

	abstract class MediaStream extends AbstractMediaData {
		@Override
		public byte[] getBinaryData() {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				InputStream input = getInputStream();
				StreamUtil.writeAllFromStream(input, baos);
				input.close();
				return baos.toByteArray();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Any IOException while opening or comparing makes the result false.
	 */
	static boolean streamEquals(MediaData d1, MediaData d2) {
		try {
			try (InputStream input1 = d1.getInputStream(); InputStream input2 = d2.getInputStream()) {
				return StreamUtil.equals(input1, input2);
			}
		} catch (IOException e) {
			return false;
		}
	}

	abstract class AbstractMediaData implements MediaData {
		@Override
		public int hashCode() {
			// Content-based: each call reads all bytes, and an IOException yields 0.
			try {
				try (InputStream input = getInputStream()) {
					return StreamUtil.hashCode(input);
				}
			} catch (IOException e) {
				return 0;
			}
		}

		@Override
		public boolean equals(final Object o) {
			if (o == this) {
				return true;
			}
			if (o == null || (!(o instanceof MediaData))) {
				return false;
			}
			return MediaData.streamEquals(this, (MediaData) o);
		}
	}

}
