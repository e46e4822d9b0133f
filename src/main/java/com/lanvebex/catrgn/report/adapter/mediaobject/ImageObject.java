/*
 * Holds image bytes with their ImageType and optional source and target extents, compares by those
 * four values, and passes itself to DocBookInterface.putImageObject when written.
 */
package com.lanvebex.catrgn.report.adapter.mediaobject;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.XrefLayer;

import java.io.IOException;
import java.util.Arrays;

public class ImageObject implements MediaObject {
	public ImageObject(MediaData data, ImageType type) {
		// Leaves both extents null.
		this(data, type, null, null);
	}

	public ImageObject(MediaData data, ImageType type, SourceExtent sourceExtent, TargetExtent targetExtent) {
		this.data = data;
		this.type = type;
		this.sourceExtent = sourceExtent;
		this.targetExtent = targetExtent;
	}

	public final ImageType type;
	public final MediaData data;
	public final SourceExtent sourceExtent;
	public final TargetExtent targetExtent;
	/**
	 * Not part of basicFields, so it affects neither equals nor hashCode.
	 */
	public XrefLayer xrefLayer = null;

	int hash = 0;

	@Override
	public int hashCode() {
		if (hash == 0) {
			hash = Arrays.hashCode(basicFields());
		}
		return hash;
	}

	/**
	 * Arrays.equals and Arrays.hashCode delegate to each element, so data is compared by content
	 * through MediaData and null extents match only other nulls.
	 */
	Object[] basicFields() {
		return new Object[] { type, sourceExtent, targetExtent, data };
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || (!(o instanceof ImageObject))) {
			return false;
		}
		final ImageObject thatMediaObject = (ImageObject) o;
		return Arrays.equals(basicFields(), thatMediaObject.basicFields());
	}

	@Override
	public void putMediaData(DocBookInterface dbi) throws IOException {
		dbi.putImageObject(this);
	}
}
