package com.lanvebex.catrgn.report.adapter.rtf;

import com.lanvebex.catrgn.report.adapter.DiversionsApi;
import com.lanvebex.catrgn.report.adapter.TemplateProperty;

/**
 * Output state shared by the RTF generator and its template reader.
 */
class RtfContext {
	/** The output file, when writing to a file; null otherwise. */
	String outputFilename;
	/** Replace template properties in the text written. */
	boolean textSubstitution;
	/**
	 * Names and values matched against '$' keywords in the template body.
	 */
	TemplateProperty[] templateProperties;
	DiversionsApi divApi;
	/** Where output goes now: the document or the current diversion. */
	Appendable curStream;
	RtfTemplate template;
}
