package com.lanvebex.catrgn.plm.report.modelers.dao;

/**
 * Status of one report generation; job fields stay null when no pending job is connected.
 */
public class GenerationStatus {
	public String reportId;
	public String reportType;
	public String reportName;
	public String reportTitle;
	public String reportRevision;

	/** The attribute content (Report.RGNGenerationData.outputFormatId) */
	public String outputFormatId;

	/**
	 * The attribute content (Report.RGNGenerationData.targetDocumentId)
	 */
	public String targetDocumentId = null;

	// Status from an attached Job (some are not set)
	public String jobState = null;
	public String jobCompletionStatus = null;
	public String jobErrorMessage = null;
	public String jobCurrentActivity = null;
	/**
	 * Progress is kept as the raw attribute text, not parsed as a number.
	 */
	public String generationProgress = null;

	public String generationDuration = null;
	public String generationMessage = null;
	public String generatedFilename = null;
	public String generatedFileExtension = null;
	/**
	 * Start date is read only through the report data object, so it stays null for reports without
	 * one.
	 */
	public String generationStartDate = null;
	public String reportDataId;
}
