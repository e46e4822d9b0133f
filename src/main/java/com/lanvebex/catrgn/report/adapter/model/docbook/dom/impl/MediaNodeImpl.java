/*
 * Tree node carrying one media object, fixed at construction and returned as is by getMediaObject.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl;

import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.MediaNode;

/**
 * DOM leaf holding a media object (image, OLE object, file attachment).
 */
public class MediaNodeImpl extends NodeImpl implements MediaNode {

	/**
	 * Never reassigned; holds null if the constructor is given null.
	 */
	final MediaObject mediaObject;

	public MediaNodeImpl(MediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	@Override
	public MediaObject getMediaObject() {
		return mediaObject;
	}

	@Override
	public String toString() {
		return "MediaNode " + mediaObject;
	}
}
