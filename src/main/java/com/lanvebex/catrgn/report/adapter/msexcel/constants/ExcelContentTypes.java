/*
 * Content-type strings; TablePart matches the table one against each registered part's
 * ContentType.
 */
package com.lanvebex.catrgn.report.adapter.msexcel.constants;

public interface ExcelContentTypes {
	String CONTENT_TYPE_TABLE = "application/vnd.openxmlformats-officedocument.spreadsheetml.table+xml";
	String CONTENT_TYPE_MSDRAWING = "application/vnd.openxmlformats-officedocument.drawing+xml";
}
