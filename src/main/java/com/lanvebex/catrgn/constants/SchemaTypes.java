package com.lanvebex.catrgn.constants;

/**
 * Type names used in MQL queries and in type.kindof[...] selectors; REPORT_MODEL and
 * REPORT_DOCUMENT have the same text as the policies in SchemaPolicies.
 */
public interface SchemaTypes {

  /**
   * Type reference for report (for MQL queries)
   */
  String REPORT_REFERENCE = "CATReportReference";

  /**
   * Type reference for report model (for MQL queries)
   */
  String REPORT_MODEL = "Report Model";

  /**
   * Type reference for report template (for MQL queries)
   */
  String OUTPUT_FORMAT = "Report Template";

  /**
   * Type reference for generated document (for MQL queries)
   */
  String REPORT_DOCUMENT = "Report Document";

  /**
   * Type reference for report data (for MQL queries)
   */
  String RGN_REPORT_DATA = "RGNReportData";

  /**
   * CATReportInputsConnection connection type (to link Pending Job with Report
   * Model and its inputs)
   */
  String REPORT_INPUTS_CONNECTION = "CATReportInputsConnection";

  /**
   * CATReportGeneratedDoc connection type (to link Pending Job with Report
   * Document)
   */
  String REPORT_GENERATED_DOC_CONNECTION = "CATReportGeneratedDoc";

  /**
   * Job type reference used to control generation
   */
  String JOB = "Job";

}
