// Stand-in for the PLM platform's FL preview content access (files and type checks).
package com.lanvebex.system_cockpit.fl.preview;

import java.io.InputStream;

public interface PreviewIContentAccess {
	InputStream getFileContent(String objectId, String fileName);

	boolean checkType(String typeOfObject, String symbolicType);

	boolean checkRelation(String typeOfRel, String relationType);
}
