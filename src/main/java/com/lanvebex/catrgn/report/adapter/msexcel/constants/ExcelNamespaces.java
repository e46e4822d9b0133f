/*
 * Namespace URIs for SpreadsheetML, DrawingML and package and office relationships. Each
 * relationship type appends a suffix to the office relationships namespace, so the table type ends
 * in /relationships/table. TablePart passes that type when linking a sheet to its table part.
 */
package com.lanvebex.catrgn.report.adapter.msexcel.constants;

public interface ExcelNamespaces {
	String NS_MSEXCEL_2006_MAIN         = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";

	String NS_MSDRAWING_2006_MSEXCEL     = "http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing";
	String NS_MSDRAWING_2006_MAIN        = "http://schemas.openxmlformats.org/drawingml/2006/main";

	String NS_PACKAGE_2006_RELS         = "http://schemas.openxmlformats.org/package/2006/relationships";
	String NS_MSOFFICE_2006_RELS        = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

	/** Workbook -> Worksheet */
	String NS_MSOFFICE_2006_RELTYPE_WOKSHEET = NS_MSOFFICE_2006_RELS + "/worksheet";

	/** Sheet -> Image */
	String NS_MSOFFICE_2006_RELTYPE_IMAGE = NS_MSOFFICE_2006_RELS + "/image";

	/** Sheet -> Drawing, Drawing -> Image */
	String NS_MSOFFICE_2006_RELTYPE_DRAWING = NS_MSOFFICE_2006_RELS + "/drawing";

	/** Sheet -> Table */
	String NS_MSOFFICE_2006_RELTYPE_TABLE = NS_MSOFFICE_2006_RELS + "/table";
}
