/*
 * A PLM object plus its attached files; findFile returns the first file whose name exactly equals
 * the given one, or null.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao;

import java.util.ArrayList;
import java.util.List;

public class DocumentDetails extends PlmObject {
	public List<FileActiveVersion> files = new ArrayList<>();

	public FileActiveVersion findFile(final String filename) {
		return files.stream().filter(f -> f.filename.equals(filename)).findFirst().orElse(null);
	}
}
