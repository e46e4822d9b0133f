package com.lanvebex.catrgn.plm.report.modelers.dao;

/**
 * Same shape as a document: basics plus its attached files.
 */
public class OutputFormatDetails extends DocumentDetails {
	// Properties are up in DocumentDetails
}
