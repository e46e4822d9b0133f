// Stand-in for the platform rich-editor factory: an object's rich content is its checked-in file
// of format "richtext" (first file), read from the kernel stand-in's store; none gives an empty
// stream.
package com.lanvebex.enovia.webapps.richeditor.util;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class RichEditFactory {

	public static IRichEditUtil getRichEditUtil() {
		return (context, objectId, format) -> {
			matrix.db.KernelStore.Obj o = matrix.db.KernelStore.STORE.obj(objectId);
			Map<String, byte[]> files = o.files.get("richtext");
			byte[] content = files == null || files.isEmpty() ? new byte[0] : files.values().iterator().next();
			return new ByteArrayInputStream(content);
		};
	}
}
