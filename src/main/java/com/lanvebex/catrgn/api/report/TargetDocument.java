/*
 * Target document of a report, written either as a bare id or with all BusIdentification fields,
 * depending on setPrintedWithDetails. When a type is known, ReferenceObject adds identifier,
 * source, type and a relative path directly into the same JSON object. A ReportFile set through
 * setReportFile is nested under "reportFile".
 */
package com.lanvebex.catrgn.api.report;

import com.lanvebex.catrgn.api.common.BusIdentification;
import com.lanvebex.catrgn.pervasive.json.JsonProvider;

import jakarta.json.JsonObjectBuilder;

/**
 * Class to describe a Targetdocument inside a report.
 *
 */
@SuppressWarnings("nls")
public class TargetDocument extends BusIdentification {

	@SuppressWarnings("unused")
	private static class ReportFile implements JsonProvider {

		private String id;

		private String fileName;

		private String fileVersion;

		ReportFile(String id, String fileName, String fileVersion) {
			this.id = id;
			this.fileName = fileName;
			this.fileVersion = fileVersion;
		}

		@Override
		public void addToJson(JsonObjectBuilder builder) {
			addProperty(builder, "id", id);
			addProperty(builder, "fileName", fileName);
			addProperty(builder, "fileVersion", fileVersion);
		}
	}

	@SuppressWarnings("unused")
	private static class ReferenceObject implements JsonProvider {

		/**
		 * The identifier fills %s, so an id of D1 ends the path in "/documents/D1".
		 */
		private static final String RELATIVE_PATH = "/resources/v1/modeler/documents/%s";

		private String identifier;

		private String type;

		private String source;

		ReferenceObject(String identifier, String type, String source) {
			this.identifier = identifier;
			this.type = type;
			this.source = source;
		}

		@Override
		public void addToJson(JsonObjectBuilder builder) {
			addProperty(builder, "identifier", this.identifier);
			addProperty(builder, "source", this.source);
			addProperty(builder, "type", this.type);
			// Writes into the caller's builder, not into a nested object; with details on, "type"
			// repeats the value BusIdentification already wrote.
			addProperty(builder, "relativePath", String.format(ReferenceObject.RELATIVE_PATH, this.identifier));

		}

	}

	private ReportFile reportFile;

	private String source;

	/**
	 * False by default, so only the id is written unless the caller asks for details.
	 */
	private boolean printDetails = false;

	public TargetDocument() {
		super();
	}

	public TargetDocument(String id, String type, String name, String revision, String title, String owner, String current, String description, String policy) {
		super(id, type, name, revision, title, owner, current, description, policy);
	}

	public TargetDocument set3DSpaceSource(String source) {
		this.source = source;
		return this;
	}

	public void setPrintedWithDetails(boolean printDetails) {
		this.printDetails = printDetails;
	}

	@Override
	public void addToJson(JsonObjectBuilder builder) {
		if (printDetails) {
			super.addToJson(builder);
		} else {
			addProperty(builder, "id", id);
		}
		// Skipped when type is null; source stays null until set3DSpaceSource is called.
		if (this.type != null) {
			new ReferenceObject(this.id, this.type, this.source).addToJson(builder);
		}

		if (this.reportFile != null) {
			addProperty(builder, "reportFile", reportFile);
		}

	}

	/**
	 * Replaces any earlier report file.
	 */
	public void setReportFile(String id, String reportFileName, String reportVersion) {
		this.reportFile = new ReportFile(id, reportFileName, reportVersion);

	}
}
