package com.lanvebex.catrgn.constants;

/**
 * This class gather all selectors used across the integration.
 *
 */
public interface SchemaSelectors {
  /**
   * The id of the object
   */
  String ID = "id";

  /**
   * The physicalid of the object
   */
  String PHYSICALID = "physicalid";

  /**
   * Type of the object
   */
  String TYPE = "type";

  /**
   * Name of the object
   */
  String NAME = "name";

  /**
   * Revision of the object
   */
  String REVISION = "revision";

  /**
   * Description of the object
   */
  String DESCRIPTION = "description";

  /**
   * Owner of the object
   */
  String OWNER = "owner";

  /**
   * Policy of the object
   */
  String POLICY = "policy";

  /**
   * Current of the object
   */
  String CURRENT = "current";

  /**
   * Owner Project of the object
   */
  String PROJECT = "project";

  /**
   * Reserved flag of the object
   */
  String RESERVED = "reserved";

  /**
   * Reserved by of the object
   */
  String RESERVEDBY = "reservedby";

  /**
   * Modified date of the object
   */
  String MODIFIED = "modified";

  /**
   * Major order of the object
   */
  String MAJORORDER = "majororder";

  /**
   * Minor order of the object
   */
  String MINORORDER = "minororder";

  /**
   * Locked flag of the object
   */
  String LOCKED = "locked";

  /**
   * Locker of the object
   */
  String LOCKER = "locker";

  /**
   * The originated generic flag of the object
   */
  String ORIGINATED_GENERIC = "originated.generic";

//Deprecated selectors
/*****************************************************************************/
  /**
   * Reserved start date of the object
   */
  @Deprecated
  String RESERVEDSTART = "reservedstart";

  /**
   * Reserved comment of the object
   */
  @Deprecated
  String RESERVEDCOMMENT = "reservedcomment";

  /**
   * Organization of the object
   */
  @Deprecated
  String ORGANIZATION = "organization";

  /**
   * Vault of the object
   */
  @Deprecated
  String VAULT = "vault";
/*****************************************************************************/

  /**
   * Title attribute of the object
   */
  String ATTRIBUTE_TITLE = "attribute[" + SchemaAttributes.TITLE + "]";

  /**
   * External ID attribute of the object
   */
  String ATTRIBUTE_ENTITY_PLMEXTERNALID = "attribute[" + SchemaAttributes.PLM_ENTITY_PLM_EXTERNAL_ID + "]";

  /**
   * External ID attribute of the object
   */
  String ATTRIBUTE_INSTANCE_PLMEXTERNALID = "attribute[" + SchemaAttributes.PLM_INSTANCE_PLM_EXTERNAL_ID + "]";

  /**
   * Name V_Name attribute of the object
   */
  String ATTRIBUTE_ENTITY_VNAME = "attribute[" + SchemaAttributes.PLM_ENTITY_V_NAME + "]";

  /**
   * Description V_description attribute of the object
   */
  String ATTRIBUTE_ENTITY_VDESCRIPTION = "attribute[" + SchemaAttributes.PLM_ENTITY_V_DESCRIPTION + "]";

  /**
   * Name V_Name attribute of the object
   */
  String ATTRIBUTE_INSTANCE_VNAME = "attribute[" + SchemaAttributes.PLM_INSTANCE_V_NAME + "]";

  /**
   * Progress Percent attribute of the object used for Job
   */
  String ATTRIBUTE_PROGRESS_PERCENT = "attribute[" + SchemaAttributes.PROGRESS_PERCENT + "]";

  /**
   * Start Date attribute of the generic object
   */
  String ATTRIBUTE_START_DATE = "attribute[" + SchemaAttributes.START_DATE + "].generic";

  /**
   * Completion Status attribute of the object used for Job
   */
  String ATTRIBUTE_COMPLETION_STATUS = "attribute[" + SchemaAttributes.COMPLETION_STATUS + "]";

  /**
   * Error Message attribute of the object used for Job
   */
  String ATTRIBUTE_ERROR_MESSAGE = "attribute[" + SchemaAttributes.ERROR_MESSAGE + "]";

  /**
   * Current Activity attribute of the object used for Job
   */
  String ATTRIBUTE_CURRENT_ACTIVITY = "attribute[" + SchemaAttributes.CURRENT_ACTIVITY + "]";

  /**
   * Report Model Data attribute of the object
   */
  String ATTRIBUTE_REPORT_MODEL_DATA = "attribute[" + SchemaAttributes.REPORT_MODEL_DATA + "]";

  /**
   * A literal, unlike its neighbours; no constant for this attribute exists in SchemaAttributes.
   */
  String ATTRIBUTE_MARKETING_NAME = "attribute[Marketing Name]";

  /**
   * Input Types attribute of the object
   *
   * @deprecated
   */
  @Deprecated
  String ATTRIBUTE_INPUT_TYPES = "attribute[" + SchemaAttributes.INPUT_TYPES + "]";

  /**
   * Template Input Types attribute of the object
   *
   * @deprecated
   */
  @Deprecated
  String ATTRIBUTE_TEMPLATE_INPUT_TYPES = "attribute[" + SchemaAttributes.TEMPLATE_INPUT_TYPES + "]";

  /**
   * Input Type attribute of the object
   */
  String ATTRIBUTE_REPORT_MODEL_INPUT_TYPE = "attribute[" + SchemaAttributes.REPORT_MODEL_INPUT_TYPES + "]";

  /**
   * Input generation datas attribute of the object
   */
  String ATTRIBUTE_GENERATION_DATA = "attribute[" + SchemaAttributes.RGN_GENERATION_DATA + "]";

  /**
   * Input generation message attribute of the object
   */
  String ATTRIBUTE_GENERATION_MESSAGE = "attribute[" + SchemaAttributes.RGN_GENERATION_MESSAGE + "]";

  /**
   * Input generation duration attribute of the object
   */
  String ATTRIBUTE_GENERATION_DURATION = "attribute[" + SchemaAttributes.RGN_GENERATION_DURATION + "]";

  /**
   * Input generation timestamp attribute of the object
   */
  String ATTRIBUTE_GENERATION_TIMESTAMP = "attribute[" + SchemaAttributes.RGN_GENERATION_TIMESTAMP + "]";

  /**
   * Input post-edition texts attribute of the object
   */
  String ATTRIBUTE_POST_EDITION_TEXTS = "attribute[" + SchemaAttributes.RGN_POST_EDITION_TEXTS + "]";

  /**
   * Report Input Information attribute of the object
   *
   * @deprecated
   */
  @Deprecated
  String ATTRIBUTE_REPORT_INPUT_INFO = "attribute[" + SchemaAttributes.REPORT_INPUT_INFORMATION + "]";

  /**
   * Pending job id previous to the object
   */
  String PREVIOUS_PENDING_JOB_ID = "previous.to[" + SchemaRelships.PENDING_JOB + "].physicalid";

  /**
   * Pending job with the object
   */
  String PENDING_JOB = "from[" + SchemaRelships.PENDING_JOB + "].to";

  /**
   * Pending Job id connected to the object
   */
  String PENDING_JOB_ID = "from[" + SchemaRelships.PENDING_JOB + "].to.physicalid";

  /**
   * Pending job current of the object
   */
  String PENDING_JOB_CURRENT = "from[" + SchemaRelships.PENDING_JOB + "].to.current";

  /**
   * Pending job progress of the object
   */
  String PENDING_JOB_PROGRESS = "from[" + SchemaRelships.PENDING_JOB + "].to.attribute[" + SchemaAttributes.PROGRESS_PERCENT + "]";

  /**
   * Pending job completion status of the object
   */
  String PENDING_JOB_COMPLETION_STATUS = "from[" + SchemaRelships.PENDING_JOB + "].to.attribute[" + SchemaAttributes.COMPLETION_STATUS + "]";

  /**
   * Pending job error message of the object
   */
  String PENDING_JOB_ERROR_MESSAGE = "from[" + SchemaRelships.PENDING_JOB + "].to.attribute[" + SchemaAttributes.ERROR_MESSAGE + "]";

  /**
   * Pending job current activity of the object
   */
  String PENDING_JOB_CURRENT_ACTIVITY = "from[" + SchemaRelships.PENDING_JOB + "].to.attribute[" + SchemaAttributes.CURRENT_ACTIVITY + "]";

  /**
   * Pending job start date of the object
   */
  String PENDING_JOB_START_DATE = "from[" + SchemaRelships.PENDING_JOB + "].to.attribute[" + SchemaAttributes.START_DATE + "].generic";

  /**
   * RGN Report Data of the object
   */
  String REPORT_DATA = "from[" + SchemaRelships.RGN_REPORT_DATA_RELATION + "].to";

  /**
   * RGN Report Data Id of the object
   */
  String REPORT_DATA_ID = "from[" + SchemaRelships.RGN_REPORT_DATA_RELATION + "].to.physicalid";

  /**
   * Pending job current of the object
   */
  String REPORT_DATA_JOB_CURRENT = "from[" + SchemaRelships.RGN_REPORT_DATA_RELATION + "].to.from[" + SchemaRelships.PENDING_JOB + "].to.current";

  /**
   * Pending job progress of the object
   */
  String REPORT_DATA_JOB_PROGRESS = "from[" + SchemaRelships.RGN_REPORT_DATA_RELATION + "].to.from["
      + SchemaRelships.PENDING_JOB + "].to.attribute[" + SchemaAttributes.PROGRESS_PERCENT + "]";

  /**
   * Pending job start date of the object
   */
  String REPORT_DATA_START_DATE = "from[" + SchemaRelships.RGN_REPORT_DATA_RELATION + "].to.from["
      + SchemaRelships.PENDING_JOB + "].to.attribute[" + SchemaAttributes.START_DATE + "].generic";

  /**
   * Pending job completion status of the object
   */
  String REPORT_DATA_JOB_COMPLETION_STATUS = "from[" + SchemaRelships.RGN_REPORT_DATA_RELATION + "].to.from["
      + SchemaRelships.PENDING_JOB + "].to.attribute[" + SchemaAttributes.COMPLETION_STATUS + "]";

  /**
   * Pending job error message of the object
   */
  String REPORT_DATA_JOB_ERROR_MESSAGE = "from[" + SchemaRelships.RGN_REPORT_DATA_RELATION + "].to.from["
      + SchemaRelships.PENDING_JOB + "].to.attribute[" + SchemaAttributes.ERROR_MESSAGE + "]";

  /**
   * Pending job current activity of the object
   */
  String REPORT_DATA_JOB_CURRENT_ACTIVITY = "from[" + SchemaRelships.RGN_REPORT_DATA_RELATION + "].to.from["
      + SchemaRelships.PENDING_JOB + "].to.attribute[" + SchemaAttributes.CURRENT_ACTIVITY + "]";

  /**
   * Report of the object
   */
  String REPORT = "to[" + SchemaRelships.PENDING_JOB + "]"
      + ".from[" + SchemaTypes.RGN_REPORT_DATA + "]"
      + ".to[" + SchemaRelships.RGN_REPORT_DATA_RELATION + "].from";

  /**
   * RGN Generation Data of the object
   *
   * @deprecated
   */
  @Deprecated
  String REPORT_DATA_GENERATION_DATA = "from[" + SchemaRelships.RGN_REPORT_DATA_RELATION + "].to.attribute[" + SchemaAttributes.RGN_GENERATION_DATA + "]";

  /**
   * RGN Generation Message of the object
   */
  String REPORT_DATA_GENERATION_MESSAGE = "from[" + SchemaRelships.RGN_REPORT_DATA_RELATION + "].to.attribute[" + SchemaAttributes.RGN_GENERATION_MESSAGE + "]";

  /**
   * RGN Generation Duration of the object
   */
  String REPORT_DATA_GENERATION_DURATION = "from[" + SchemaRelships.RGN_REPORT_DATA_RELATION + "].to.attribute[" + SchemaAttributes.RGN_GENERATION_DURATION + "]";

  /**
   * Semantic relation selectors with the path type written inline rather than taken from a
   * constant.
   */
  String SEMANTIC_RELATION_PATHS = "paths[SemanticRelation].path";

  String SEMANTIC_RELATION_PATHS_ID = "paths[SemanticRelation].path.id";

  /**
   * Follows the owner relationship from the object to the connection, then reads its semantic
   * relation paths; for example, element[0] below picks the first path element.
   */
  String PLMCONNECTION_SEMANTIC_RELATION_PATHS = "from[" + SchemaRelships.PLMCONNECTION_OWNER + "].to.paths[SemanticRelation].path";

  /**
   * Index 0 picks only the first element of each path, while the selectors without an index return
   * every element.
   */
  String PLMCONNECTION_SEMANTIC_RELATION_ELEMENT0_PID = "from[" + SchemaRelships.PLMCONNECTION_OWNER + "].to.paths[SemanticRelation].path.element[0].physicalid";

  String PLMCONNECTION_SEMANTIC_RELATION_ELEMENT0_TYPE = "from[" + SchemaRelships.PLMCONNECTION_OWNER + "].to.paths[SemanticRelation].path.element[0].type";

  String PLMCONNECTION_SEMANTIC_RELATION_ELEMENT0_KIND = "from[" + SchemaRelships.PLMCONNECTION_OWNER + "].to.paths[SemanticRelation].path.element[0].kind";

  String PLMCONNECTION_SEMANTIC_RELATION_ELEMENT_PID = "from[" + SchemaRelships.PLMCONNECTION_OWNER + "].to.paths[SemanticRelation].path.element.physicalid";

  String PLMCONNECTION_SEMANTIC_RELATION_ELEMENT_KIND = "from[" + SchemaRelships.PLMCONNECTION_OWNER + "].to.paths[SemanticRelation].path.element.kind";

  /**
   * Attribute names are written inline here; they match SchemaAttributes.ID_REL and
   * ROLE_SEMANTICS, so a rename there must be repeated here.
   */
  String PLMCONNECTION_SEMANTIC_RELATION_IDREL = "from[" + SchemaRelships.PLMCONNECTION_OWNER + "].to.paths[SemanticRelation].path.attribute[IDRel]";

  String PLMCONNECTION_SEMANTIC_RELATION_ROLESEMANTICS = "from[" + SchemaRelships.PLMCONNECTION_OWNER + "].to.paths[SemanticRelation].path.attribute[RoleSemantics]";

  /**
   * File name
   */
  String FILE_NAME = "format.file.name";

  /**
   * File format
   */
  String FILE_FORMAT = "format.file.format";

  /**
   * Modified date of the file
   */
  String FILE_MODIFIED_GENERIC = "format.file.modified.generic";

  /**
   * The active file version of the document
   */
  String ACTIVE_FILE_VERSION = "from[" + SchemaRelships.ACTIVE_VERSION +"].to.revision";

  /**
   *The id of the active file version of the document
   */
  String ACTIVE_FILE_VERSION_ID = "from[" + SchemaRelships.ACTIVE_VERSION +"].to.id";

  /**
   * The active file version title of the document
   */
  String ACTIVE_FILE_VERSION_TITLE = "from[" + SchemaRelships.ACTIVE_VERSION +"].to.attribute[" + SchemaAttributes.TITLE + "]";

  /**
   *The modified date the active file version of the document
   */
  String ACTIVE_FILE_VERSION_MODIFIED_GENERIC = "from[" + SchemaRelships.ACTIVE_VERSION +"].to.modified.generic";

  /**
   * Does the user has checkout access on the object
   */
  String HAS_CHECKOUT_ACCESS = "current.access[checkout]";

  /**
   * The type policy data
   */
  String TYPE_POLICIES = "type.policy";

  /**
   * Does the type kind off Report Model
   */
  String TYPE_KINDOF_REPORT_MODEL = "type.kindof[" + SchemaTypes.REPORT_MODEL + "]";

  /**
   * Does the type kind off Report Template
   */
  String TYPE_KINDOF_OUTPUT_FORMAT = "type.kindof[" + SchemaTypes.OUTPUT_FORMAT + "]";

  /**
   * The type input types attribute values
   */
  String TYPE_ATTRIBUTE_INPUT_TYPES = "type.attribute[" + SchemaAttributes.INPUT_TYPES + "]";

  /**
   * The type post-edition texts attribute values
   */
  String TYPE_ATTRIBUTE_POST_EDITION_TEXTS = "type.attribute[" + SchemaAttributes.RGN_POST_EDITION_TEXTS + "]";

  /**
   * The type generation timestamp attribute values
   */
  String TYPE_ATTRIBUTE_GENERATION_TIMESTAMP = "type.attribute[" + SchemaAttributes.RGN_GENERATION_TIMESTAMP + "]";

  /**
   * Does the type kind off CATReportReference
   */
  String TYPE_KINDOF_CAT_REPORT_REFERENCE = "type.kindof[" + SchemaTypes.REPORT_REFERENCE + "]";

  /**
   * Does the type kind off VC Document
   */
  String ITF_KINDOF_VC_DOCUMENT = "interface.kindof[VC Document]";

  /**
   * Derivative of the object
   */
  String DERIVATIVE = "derivative";

}
