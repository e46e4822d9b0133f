/*
 * Input for creating or modifying a report: naming fields, template, output format and target
 * document ids, and configuration; unset fields stay null.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao;

import com.lanvebex.catrgn.api.report.configuration_filter.Configuration;

public class ReportSpec {
	public String name = null;
	public String title = null;
	public String description = null;

	public String templateId = null;

	public String outputFormatId = null;

	/** A Document containing the generated stuff */
	public String targetDocumentId = null;

	public Configuration configuration = null;
}
