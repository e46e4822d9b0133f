package com.lanvebex.catrgn.plm.report.modelers.dao;

/**
 * One file attached to a document, with the active version matched to it by title when one exists.
 */
public class FileActiveVersion {
	/** The name of the file represented */
	public String filename;

	/** The format of the file represented */
	public String fileFormat;

	/**
	 * Active version fields stay null when no active version title equals the filename.
	 */
	public String fileModified;
	public String activeVersionId;
	public String activeVersionRevision;

	public FileActiveVersion() {
	}
}
