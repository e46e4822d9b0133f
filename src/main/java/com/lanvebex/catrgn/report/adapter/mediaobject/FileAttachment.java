/*
 * Describes an attached file by MIME type, name, data, an ImageObject and a caption, with equality
 * and hashing over all five, and passes itself to DocBookInterface.putFileAttachment when written.
 */
package com.lanvebex.catrgn.report.adapter.mediaobject;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;
import java.util.Arrays;

public class FileAttachment implements MediaObject {
	public FileAttachment(String mimeType, String filename, MediaData fileData, ImageObject image, String caption) {
		this.mimeType = mimeType;
		this.filename = filename;
		this.fileData = fileData;
		this.image = image;
		this.caption = caption;
	}

	/**
	 * Falls back to the file name when the caption is null or empty.
	 */
	public String getCaption() {
		return caption == null || caption.isEmpty() ? filename : caption;
	}

	public String mimeType;
	public String filename;
	public MediaData fileData;
	public ImageObject image;
	public String caption;

	int hash = 0;

	/**
	 * Computed once from basicFields and kept in hash; a result of zero is computed again on each
	 * call.
	 */
	@Override
	public int hashCode() {
		if (hash == 0) {
			hash = Arrays.hashCode(basicFields());
		}
		return hash;
	}

	Object[] basicFields() {
		return new Object[] { mimeType, filename, caption, fileData, image };
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || (!(o instanceof FileAttachment))) {
			return false;
		}
		final FileAttachment thatAttachment = (FileAttachment) o;
		return Arrays.equals(basicFields(), thatAttachment.basicFields());
	}

	@Override
	public void putMediaData(DocBookInterface dbi) throws IOException {
		dbi.putFileAttachment(this);
	}
}
