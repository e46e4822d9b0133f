/*
 * Serves media held as a string: each getInputStream call decodes the stored string with HexAscii
 * into a fresh in-memory stream, so it can be read repeatedly.
 */
package com.lanvebex.catrgn.richText.rtf.printers.docbook;

import com.lanvebex.catrgn.pervasive.util.HexAscii;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

public class RtfEmbeddedMediaStream extends MediaData.MediaStream {
	
	private String data;
	
	public RtfEmbeddedMediaStream(String data) {
		this.data = data;
	}
	
	@Override
	public InputStream getInputStream() {
		return new ByteArrayInputStream(HexAscii.decode(data));
	}

	@Override
	public File getMediaFileRef() {
		// No backing file exists; the data lives only in the string.
		return null;
	}
}
