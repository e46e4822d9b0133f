package com.lanvebex.catrgn.reportNav.services.interfaces;

import jakarta.json.JsonObject;

import java.util.List;

public interface CATRgnIReport extends GenerationDataInformation {

	/**
	 * Sync state between the report engine and the platform, separate from the generation status.
	 */
	static enum ReportStatus {
		/**No update detected on 6DCAT Reports side, up to sync with 3DEXP*/
		UpToDate,
		/**Update detected on 6DCAT Reports side, NOT up to sync with 3DEXP*/
		NotUpToDate,
		/**Report is not compatible with current RgnReportNav app version (depreciated attributes...)*/
		IncompatibleParameters,
		/**Unexpected state (5DRGN Connector crash, 6DCAT crash...)*/
		Unexpected;
	}

	/**
	 * Contains ONLY status information and possible failure message
	 */
	static interface GenerationStatus {
		/**
		 * Lifecycle of one generation run; NeedPostEdition values mean the output still needs
		 * manual editing.
		 */
		static enum Status {
			Created,
			Running,
			Succeeded,
			Failed,
			None,
			Submitted,
			NeedPostEdition,
			NeedPostEditionAndWithChanges,
			Aborted;
		}

		Status status();
		String generationMessage();
	}

	public String getTemplateName();

	public String getTemplateTitle();

	public List<InputParameter> getParameters();

	/**
	 * The index addresses the same position as getParameters and the GenerationDataInformation
	 * accessors.
	 */
	public String getParameterName(int parameterIndex);

	public String getGeneratedDocumentName();

	public String getGeneratedDocumentTitle();

	public String getGeneratedDocumentModified();

	public boolean isUpToDate();
	/**
	 * Reports are visible unless an implementation overrides this.
	 */
	public default boolean isVisible() {
		return true;
	};

	@Deprecated
	public default String getReportGenerationData() {
		// Serializes the parsed generation data; per its contract an empty object is returned when
		// the data is missing or not JSON.
		return getReportGenerationDataObject().toString();
	}

	public ReportStatus getReportStatus();
	public GenerationStatus getGenerationStatus();

	@Deprecated
	JsonObject toJson();

}
