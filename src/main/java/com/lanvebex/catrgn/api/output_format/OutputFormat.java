/*
 * A BusIdentification for an output format that also holds a file name and version. It derives the
 * file extension from the name and adds the file fields to the JSON output.
 */
package com.lanvebex.catrgn.api.output_format;

import com.lanvebex.catrgn.api.common.BusIdentification;

import jakarta.json.JsonObjectBuilder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Class to describe an output format.
 *
 */
public class OutputFormat extends BusIdentification {
	
	private static Set<String> ACCEPTED_KEYS = Collections.emptySet();
	
	public static final Set<String> getAcceptedKeys() {
		// Built on the first call from this level's key plus every BusIdentification key.
		if (ACCEPTED_KEYS.isEmpty()) {
			ACCEPTED_KEYS = new HashSet<>();
			ACCEPTED_KEYS.add("libraryFilename"); //$NON-NLS-1$
			ACCEPTED_KEYS.addAll(BusIdentification.ACCEPTED_KEYS);
		}
		return ACCEPTED_KEYS;
	}
	
	public String libraryFilename;

	private String fileName;

	private String fileExtension;

	private String fileVersion;

	public OutputFormat() {
		super();
	}

	public OutputFormat(String id, String type, String name, String revision, String title, String owner, String current, String description, String policy,
			String fileName, String fileVersion) {
		super(id, type, name, revision, title, owner, current, description, policy);
		this.fileName = fileName;
		this.fileVersion = fileVersion;
	}

	public String getExtension() {
		if (fileName == null) {
			return "";
		}
		// Cached after the first call; fileName is set only in the constructor, so the cached
		// value stays valid.
		if (fileExtension == null) {
			int extStart = fileName.lastIndexOf("."); //$NON-NLS-1$
			String ext = fileName.substring(extStart + 1);
			// For a zip, the inner extension is used, so "report.docx.zip" gives "docx". A name
			// without a dot is returned whole, because lastIndexOf returns -1.
			if (ext.equalsIgnoreCase("zip")) { //$NON-NLS-1$
				extStart = fileName.lastIndexOf(".", extStart - 1); //$NON-NLS-1$
				ext = fileName.substring(extStart + 1, fileName.lastIndexOf(".")); //$NON-NLS-1$
			}
			fileExtension = ext;
		}
		return fileExtension;
	}

	@Override
	public void addToJson(JsonObjectBuilder builder) {
		super.addToJson(builder);
		addProperty(builder, "fileName", fileName); //$NON-NLS-1$
		if (fileVersion != null && !fileVersion.isEmpty()) {
			addProperty(builder, "fileVersion", fileVersion); //$NON-NLS-1$
		}
	}

}
