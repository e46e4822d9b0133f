package com.lanvebex.catrgn.constants;

/**
 * This class gather all attributes used across the integration.
 *
 */
public interface SchemaAttributes {

  /**
   * Plain attribute names; SchemaSelectors wraps them as "attribute[...]", so renaming one here
   * changes every selector built from it.
   */
  String TITLE = "Title";

  /**
   * The prefix before the dot names the owning type, so entity and instance attributes with the
   * same suffix are kept as separate constants.
   */
  String PLM_ENTITY_V_NAME = "PLMEntity.V_Name";

  String PLM_ENTITY_PLM_EXTERNAL_ID = "PLMEntity.PLM_ExternalID";

  String PLM_ENTITY_V_DESCRIPTION = "PLMEntity.V_description";

  String PLM_INSTANCE_V_NAME = "PLMInstance.V_Name";

  String PLM_INSTANCE_PLM_EXTERNAL_ID = "PLMInstance.PLM_ExternalID";

  /**
   * Report Model attribute name used to provide creation model information
   */
  String REPORT_MODEL_DATA = "Report Model Data";

  /**
   * Report Model input types
   *
   * @deprecated
   */
  @Deprecated
  String INPUT_TYPES = "Input Types";

  /**
   * Report Template input types
   *
   * @deprecated
   */
  @Deprecated
  String TEMPLATE_INPUT_TYPES = "TemplateInputTypes";

  /**
   * Report Model input type
   */
  String REPORT_MODEL_INPUT_TYPES = "Report Model Input Type";

  /**
   * Progress Percent of a Job
   */
  String PROGRESS_PERCENT = "Progress Percent";

  /**
   * Start Date of a Job
   */
  String START_DATE = "Start Date";

  /**
   * Report Inputs Information attribute name
   *
   * @deprecated
   */
  @Deprecated
  String REPORT_INPUT_INFORMATION = "ReportInputInformation";

  /**
   * Attribute name used to provide generation datas
   */
  String RGN_GENERATION_DATA = "RGNGenerationData";

  /**
   * Attribute name used to provide generation message
   */
  String RGN_GENERATION_MESSAGE = "RGNGenerationMessage";

  /**
   * Attribute name used to provide generation duration
   */
  String RGN_GENERATION_DURATION = "RGNGenerationDuration";

  /**
   * Attribute name used to provide generation timestamp
   */
  String RGN_GENERATION_TIMESTAMP = "RGNGenerationTimestamp";

  /**
   * Attribute name used to provide post-edition texts
   */
  String RGN_POST_EDITION_TEXTS = "RGNPostEditionTexts";

  /**
   * Pending job current activity
   */
  String CURRENT_ACTIVITY = "Current Activity";

  /**
   * Pending job error message
   */
  String ERROR_MESSAGE = "Error Message";

  /**
   * Pending job completion status
   */
  String COMPLETION_STATUS = "Completion Status";

  /**
   * Semantic relation role semantics
   */
  String ROLE_SEMANTICS = "RoleSemantics";

  /**
   * Semantic relation id relation
   */
  String ID_REL = "IDRel";

}
