package com.lanvebex.catrgn.constants;

/**
 * Policy names used in MQL queries; they share text with the type names in SchemaTypes but are
 * separate schema objects.
 */
public interface SchemaPolicies {

  /**
   * Policy reference for report (for MQL queries using policy name)
   */
  String REPORT_MODEL = "Report Model";

  /**
   * Policy reference for file (for MQL queries using policy name)
   */
  String REPORT_DOCUMENT = "Report Document";

}
