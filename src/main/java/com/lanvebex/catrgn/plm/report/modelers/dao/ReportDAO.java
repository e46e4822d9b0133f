/*
 * Contract for report persistence: looking up, creating and modifying reports, starting
 * generation, saving and finalizing post-edited texts, and reading up-to-date and generation
 * status, with failures raised as ReportServiceException.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao;

import com.lanvebex.catrgn.exceptions.ReportServiceException;

import java.util.Collection;
import java.util.Map;

public interface ReportDAO {
	Map<String, ReportDetails> getReports(Collection<String> ids) throws ReportServiceException;

	String createReport(ReportSpec spec) throws ReportServiceException;

	void modifyReport(ReportSpec spec) throws ReportServiceException;

	void generateReport(String reportId, GenerateOptions options) throws ReportServiceException;

	void savePostEdition(String reportId, SavePostEdition textsToEdit) throws ReportServiceException;

	void finalizePostEdition(String reportId, SavePostEdition textsToEdit) throws ReportServiceException;

	UpToDateStatus getUpToDateStatus(String reportId) throws ReportServiceException;

	/**
	 * The batch result carries statuses and failures, each keyed per id.
	 */
	GenerationStatusResult getGenerationStatus(Collection<String> ids) throws ReportServiceException;
}
