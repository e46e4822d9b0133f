// Stand-in for the PLM platform's PLMxStreamStorage: the streams (files) of one format checked in
// on a stored object, read from the kernel stand-in's store.
package com.lanvebex.vplm.data.stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PLMxStreamStorage {
	private final String objectId;
	private final String format;
	private List<byte[]> streams;

	public PLMxStreamStorage(String objectId, String format) {
		this.objectId = objectId;
		this.format = format;
	}

	public void open(String mode) throws PLMxStreamException {
		matrix.db.KernelStore.Obj o = matrix.db.KernelStore.STORE.objects.get(objectId);
		if (o == null) {
			throw new PLMxStreamException("No object " + objectId);
		}
		Map<String, byte[]> files = o.files.get(format);
		streams = files == null ? new ArrayList<>() : new ArrayList<>(files.values());
	}

	public int getIndexsize() throws PLMxStreamException {
		if (streams == null) {
			throw new PLMxStreamException("Stream storage not open");
		}
		return streams.size();
	}

	public byte[] readStream(int index) throws PLMxStreamException {
		if (streams == null || index >= streams.size()) {
			throw new PLMxStreamException("No stream " + index);
		}
		return streams.get(index);
	}

	public void close() {
		streams = null;
	}
}
