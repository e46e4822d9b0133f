/*
 * Holds OLE data with its class name and an ImageObject, compares by those three values, and
 * passes itself to DocBookInterface.putOleObject when written.
 */
package com.lanvebex.catrgn.report.adapter.mediaobject;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;
import java.util.Arrays;

public class OleObject implements MediaObject {
	public OleObject(String oleClass, MediaData oleData, ImageObject image) {
		this.oleClass = oleClass;
		this.oleData = oleData;
		this.image = image;
	}

	public final String oleClass;
	public final MediaData oleData;
	public final ImageObject image;

	int hash = 0;

	@Override
	public int hashCode() {
		// Cached after the first call; oleData is hashed by content and image by its own
		// basicFields, and a zero result is recomputed each time.
		if (hash == 0) {
			hash = Arrays.hashCode(basicFields());
		}
		return hash;
	}

	Object[] basicFields() {
		return new Object[] { oleClass, oleData, image };
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || (!(o instanceof OleObject))) {
			return false;
		}
		final OleObject thatOleObject = (OleObject) o;
		return Arrays.equals(basicFields(), thatOleObject.basicFields());
	}

	@Override
	public void putMediaData(DocBookInterface dbi) throws IOException {
		dbi.putOleObject(this);
	}
}
