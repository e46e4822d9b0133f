/*
 * Paths of parts inside the package. The FORMAT strings hold a %d for the part number, so 2 gives
 * xl/tables/table2.xml; the image format ends in a dot, leaving the extension to append.
 */
package com.lanvebex.catrgn.report.adapter.msexcel.constants;

public interface ExcelParts {
	// system parts
	String XL_CONTENT_TYPES = "[Content_Types].xml";

	// in parts
	String XL_STYLES = "xl/styles.xml";
	String XL_SHARED_STRINGS = "xl/sharedStrings.xml";
	String XL_WORKBOOK_RELS = "xl/_rels/workbook.xml.rels";
	String XL_WORKSHEET_DIR_RELS = "xl/worksheets/_rels/";
	String XL_DRAWING_DIR_RELS = "xl/drawings/_rels/";

	// metadata parts
	String XL_WORKBOOK = "xl/workbook.xml";

	// numbered parts
	String WORKSHEET_PART_FORMAT = "xl/worksheets/sheet%d.xml";
	String IMAGE_PART_FORMAT = "xl/media/image%d.";
	String DRAWING_PART_FORMAT = "xl/drawings/drawing%d.xml";
	String TABLE_PART_FORMAT = "xl/tables/table%d.xml";
}
