// Stand-in for the platform rich-editor content access.
package com.lanvebex.enovia.webapps.richeditor.util;

import java.io.InputStream;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IRichEditUtil {
	enum Format {
		HTML_EMBEDDED_RCO
	}

	InputStream getContentStream(Context context, String objectId, Format format) throws MatrixException;
}
