package com.lanvebex.catrgn.constants;

/**
 * Relationship names used in from[...] and to[...] selector steps in SchemaSelectors.
 */
public interface SchemaRelships {

  /**
   * The composed REPORT_DATA selectors depend on this exact name.
   */
  String RGN_REPORT_DATA_RELATION = "RGNReportDataRelation";

  /**
   * Contains slashes, yet is still used whole inside from[...] in the PLMConnection selectors.
   */
  String PLMCONNECTION_OWNER = "VPLMrel/PLMConnection/V_Owner";

  /**
   * Holds the same text as RELATIONSHIP_PENDING_JOB; the selectors in SchemaSelectors use this
   * constant.
   */
  String PENDING_JOB = "Pending Job";

  /**
   * The active version relationship name
   */
  String ACTIVE_VERSION = "Active Version";

  /**
   * Relationship name Pending Job
   */
  String RELATIONSHIP_PENDING_JOB = "Pending Job";

}
