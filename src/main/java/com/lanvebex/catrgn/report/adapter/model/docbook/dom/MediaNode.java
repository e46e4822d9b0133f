/*
 * Tree node carrying a media object such as image data; visiting it passes the object to
 * putMediaData, and type() and mediaNode() identify it.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;

import java.io.IOException;

/** Node with image data */

public interface MediaNode extends Node
{
	@Override
	default Type type() { return Type.MediaNode; }
	
	@Override
	default void accept(SimpleDocBookInterface sdbi) throws IOException {
		sdbi.putMediaData(getMediaObject());
	}
	
	public MediaObject getMediaObject();

	@Override
	default MediaNode mediaNode() { return this; }
}
