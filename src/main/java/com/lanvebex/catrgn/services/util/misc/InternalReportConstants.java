/*
 * Shared string keys and a file name used by report services.
 */
package com.lanvebex.catrgn.services.util.misc;

public interface InternalReportConstants {
	String REPORT_TS = "reportTimestamp";
	String GENERATION_WITH_CHANGES = "RGNGenerationWithChanges";
	String EDITABLE_TEXTS = "editableTexts.xml";
}
