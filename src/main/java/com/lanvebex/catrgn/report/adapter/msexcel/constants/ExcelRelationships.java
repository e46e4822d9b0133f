package com.lanvebex.catrgn.report.adapter.msexcel.constants;

/**
 * Holds the same strings as CONTENT_TYPE_TABLE in ExcelContentTypes and the image relation type in
 * ExcelNamespaces, so keep them equal.
 */
public interface ExcelRelationships {
    /** content type of a table part */
    String CONTENT_TYPE_TABLE               = "application/vnd.openxmlformats-officedocument.spreadsheetml.table+xml";
    /** relation type of an image */
    String NS_MSOFFICE_2006_RELTYPE_IMAGE   = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image";
}
