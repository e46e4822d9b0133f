/*
 * Contract for reading, creating and modifying output format objects and for checking a template
 * into a format id, from either a file or raw bytes.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface OutputFormatDAO {
	Map<String, OutputFormatDetails> getOutputFormatDetails(List<String> ids);

	String createOutputFormat(OutputFormatSpec spec);

	void modifyOutputFormat(OutputFormatSpec spec);

	String checkIn(String sOutputFormatId, File outputFormatTemplateFile);

	String checkIn(String sOutputFormatId, byte[] generatedTemplateData);
}
