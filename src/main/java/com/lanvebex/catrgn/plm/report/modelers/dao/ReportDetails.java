/*
 * A report's PLM properties plus the ids of its template, output format and target document, and
 * its configuration.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao;

import com.lanvebex.catrgn.api.report.configuration_filter.Configuration;

public class ReportDetails extends PlmObject {
	public String templateId = null;

	public String outputFormatId = null;

	/** A Document containing the generated stuff */
	public String targetDocumentId = null;

	public Configuration configuration = null;
}
