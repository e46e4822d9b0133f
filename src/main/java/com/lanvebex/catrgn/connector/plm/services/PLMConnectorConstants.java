package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;

import java.util.Collections;
import java.util.List;

/**
 * Constants used by the PLM Connector
 */
public interface PLMConnectorConstants {

    /**
     * List<EnoviaObject> : empty list of EnoviaObject
     */
    List<EnoviaObject> NO_ENOVIAOBJECTS = Collections.emptyList();

    /**
     * Shared immutable empty list, like NO_ENOVIAOBJECTS above. Return it for "no images"; callers
     * cannot add to it.
     */
    List<ImageObject> NO_IMAGEOBJECTS = Collections.emptyList();
    // Image formats
    /**
     * Image in PNG format
     */
    String IMAGE_PNG = "png";
    /**
     * Image in SVG format
     */
    String IMAGE_SVG = "svg";
    /**
     * Image in BMP format
     */
    String IMAGE_BMP = "bmp";
    /**
     * Image in EMF format
     */
    String IMAGE_EMF = "emf";
    /**
     * Image in JPG format
     */
    String IMAGE_JPG = "jpg";
    /**
     * Image in JPEG format
     */
    String IMAGE_JPEG = "jpeg";
    /**
     * Image in GIF format
     */
    String IMAGE_GIF = "gif";
    /**
     * Thumbnail image format
     */
    String IMAGE_THUMBNAIL = "6";

    /**
     * "EnumValue" type name
     */
    String ENUM_VALUE_TYPE = "EnumValue";
    /**
     * RGN File type
     */
    String RGN_FILE_TYPE = "RGNFile";
    /**
     * Finder type
     */
    String PLMFINDER_TYPE = "Finder";
    /**
     * "MqlUtil" type
     */
    String MQLUTIL_TYPE = "MqlUtil";
    /**
     * Abstract type
     */
    String PLMABSTRACT_TYPE = "AbstractObject";
    /**
     * Compiled3DWKI Type
     */
    String COMPILED_3DWKI_TYPE = "Compiled3DWKI";
    /**
     * Picture file type
     */
    String PICTURE_FILE_TYPE = "PictureFile";
    /**
     * Occurrence type
     */
    String OCCURRENCE_TYPE = "RGNOccurrence";
    /**
     * Effectivity type
     */
    String RGN_EFFECTIVITY_TYPE = "RGNEffectivity";
    /**
     * RGNDimension Type
     */
    String RGN_DIMENSION_TYPE = "RGNDimension";
    /**
     * RGNChangeImpacts Type
     */
    String RGN_CHANGE_IMPACTS = "RGNChangeImpacts";
    /**
     * Attribute MQL format
     */
    String ATTRIBUTE_BASE = "attribute[%s].%s";
    /**
     * Attribute PLM_ExternalID
     */
    String PLMEXTERNALID_MQL = "attribute[PLMEntity.PLM_ExternalID]";
    /**
     * Instance attribute PLM_ExternalID
     */
    String INST_PLMEXTERNALID_MQL = "attribute[PLMInstance.PLM_ExternalID]";
    /**
     * Attribute V_Name
     */
    String VNAME_MQL = "attribute[PLMEntity.V_Name]";
    /**
     * Attribute V_Description
     */
    String VDESCRIPTION_MQL = "attribute[PLMEntity.V_description]";

    // 3DEXPERIENCE frame constants

    /**
     * For multi-value attribute
     */
    String AUTHORIZED_VALUES_SUFFIX = "_AuthorizedValues";
    /**
     * RangeDisplay suffix (to get range value display)
     */
    String RANGE_DISPLAY_SUFFIX = "_RangeDisplay";
    /**
     * Default value suffix (to get the default value)
     */
    String DEFAULT_VALUE_SUFFIX = "_DefaultValue";
    /**
     * PLMInstance type
     */
    String PLMINSTANCE = "PLMInstance";
    /**
     * PLMEntity type
     */
    String PLMENTITY = "PLMEntity";
    /**
     * PLMReference type
     */
    String PLMREFERENCE = "PLMReference";
    /**
     * VPM Port type
     */
    String VPM_PORT = "VPMPort";
    /**
     * PPR System Reference type
     */
    String VPLMTYP_PPRSYSTEM_REFERENCE = "DELLmiPPRSystemReference";
    /**
     * PPR System Instance type
     */
    String VPLMREL_PPRSYSTEM_INSTANCE = "rel_DELLmiPPRSystemInstance";
    /**
     * PPR Operation Reference type
     */
    String VPLMTYP_PPROPERATION_REFERENCE = "DELLmiOperationPPRReference";
    /**
     * PPR Operation Instance type
     */
    String VPLMREL_PPROPERATION_INSTANCE = "rel_DELLmiOperationPPRInstance";
    /**
     * PPR General System Reference type
     */
    String VPLMTYP_GENERALSYSTEM_REFERENCE = "DELLmiGeneralSystemReference";
    /**
     * PPR General System Instance type
     */
    String VPLMREL_GENERALSYSTEM_INSTANCE = "rel_DELLmiGeneralSystemInstance";
    /**
     * PPR General Operation Reference type
     */
    String VPLMTYP_GENERALOPERATION_REFERENCE = "DELLmiGeneralOperationReference";
    /**
     * PPR General Operation Instance type
     */
    String VPLMREL_GENERALOPERATION_INSTANCE = "rel_DELLmiGeneralOperationInstance";
    /**
     * WKI Reference type
     */
    String VPLMTYP_WKI_REFERENCE = "DELWkiPPRReference";
    /**
     * WKI Instance type
     */
    String VPLMREL_WKI_INSTANCE = "rel_DELWkiPPRInstance";
    /**
     * WKI Instruction Reference type
     */
    String VPLMTYP_WKINSTRUCTION_REFERENCE = "DELWkiInstructionReference";
    /**
     * WKI Alert Reference type
     */
    String VPLMTYP_WKALERT_REFERENCE = "DELWkiAlertReference";
    /**
     * Function Reference type
     */
    String VPLMTYP_FPROCESS_REFERENCE = "DELFmiFunctionReference";
    /**
     * Function Instance type
     */
    String VPLMREL_FPROCESS_INSTANCE = "rel_DELFmiFunctionInstance";
    /**
     * Functional Instance type
     */
    String VPLMREL_FUNCTIONAL_INSTANCE = "rel_RFLPLMFunctionalInstance";
    /**
     * VPLM Functional Instance type
     */
    String VPLM_FUNCTIONAL_INSTANCE = "RFLPLMFunctionalInstance";
    /**
     * Flow Reference type
     */
    String VPLMTYP_FLOW_REFERENCE = "RFLPLMFlowReference";
    /**
     * Abstract Flow Instance type
     */
    String VPLMREL_ABSTRACT_FLOW_INSTANCE = "rel_FunctionalAbstractFlowInstance";
    /**
     * FlowInstance type
     */
    String VPLMREL_FLOW_INSTANCE = "rel_RFLPLMFlowInstance";
    /**
     * FlowExposition Instance type
     */
    String VPLMREL_FLOW_EXP_INSTANCE = "rel_RFLPLMFlowExpositionInstance";
    /**
     * RFLFlowExposition Instance type
     */
    String VPLM_FLOW_EXP_INSTANCE = "RFLPLMFlowExpositionInstance";
    /**
     * SystemType Reference type
     */
    String VPLMTYP_SYSTEMTYPE_REFERENCE = "RFLVPMSystemTypeReference";
    /**
     * Functional representation Reference type
     */
    String VPLMTYP_FUNCTIONAL_REPREFERENCE = "RFLPLMFunctionalRepReference";
    /**
     * Functional Reference type
     */
    String VPLMTYP_FUNCTIONAL_REFERENCE = "RFLPLMFunctionalReference";
    /**
     * Functional Port type
     */
    String VPLMTYP_FUNCTIONAL_PORT = "RFLPLMFunctionalConnector";
    /**
     * Logical Instance type
     */
    String VPLMREL_LOGICAL_INSTANCE = "rel_RFLVPMLogicalInstance";
    /**
     * VPLM Logical Instance type
     */
    String VPLM_LOGICAL_INSTANCE = "RFLVPMLogicalInstance";
    /**
     * Logical Instance type ds
     */
    String VPLMREL_LOGICAL_INSTANCE_DS = "rel_RFLVPMLogicalInstanceDS";

    /**
     * Logical Representation Reference type
     */
    String VPLMTYP_LOGICAL_REPREFERENCE = "RFLVPMLogicalRepReference";
    /**
     * Logical Reference type
     */
    String VPLMTYP_LOGICAL_REFERENCE = "RFLVPMLogicalReference";
    /**
     * Logical Port type
     */
    String VPLMTYP_LOGICAL_PORT = "RFLVPMLogicalPort";
    /**
     * Logical Connection type
     */
    String VPLMTYP_LOGICAL_CONNECTION = "RFLVPMLogicalConnection";
    /**
     * helper to compute abstract systems types instances
     */
    String VPLMREL_ABSTRACT_SYSTEMTYPES_INSTANCE = "rel_LogicalAbstractSystemTypeInstance";
    /**
     * helper to compute systems types instances
     */
    String VPLMREL_SYSTEMTYPES_INSTANCE = "rel_RFLVPMSystemTypeInstance";
    /**
     * helper to compute systems types instances
     */
    String VPLMREL_SYSTEMTYPES_EXP_INSTANCE = "rel_RFLVPMSystemTypeExpositionInstance";
    /**
     * helper to compute systems types instances
     */
    String VPLM_SYSTEMTYPES_EXP_INSTANCE = "RFLVPMSystemTypeExpositionInstance";
    /**
     * Snapshot Reference type
     */
    String VPLMTYP_SNAPSHOT_REFERENCE = "SnapshotReference";
    /**
     * VPM Reference type
     */
    String VPLMTYP_PRODUCT_REFERENCE = "VPMReference";
    /**
     * Product Instance type (Physical product)
     */
    String VPLMREL_PRODUCT_INSTANCE = "rel_VPMInstance";
    /**
     * Dif Layout type (Simulation process)
     */
    String VPLMTYP_DIF_LAYOUT = "DIFLayout";
    /**
     * Dif Sheet type (Simulation process)
     */
    String VPLMTYP_DIF_SHEET = "DIFSheet";
    /**
     * Dif View type (Simulation process)
     */
    String VPLMTYP_DIF_VIEW = "DIFView";

    /**
     * Specification type
     */
    String TYPE_SPECIFICATION = "Specification";

    /**
     * Requirement Group type
     */
    String TYPE_REQUIREMENT_GROUP = "Requirement Group";

    /**
     * Requirement Specification type
     */
    String TYPE_REQUIREMENT_SPECIFICATION = "Requirement Specification";
    /**
     * Requirement type
     */
    String TYPE_REQUIREMENT = "Requirement";

    /**
     * Documents type (SPEC)
     */
    String TYPE_DOCUMENTS = "DOCUMENTS";
    /**
     * Chapter type
     */
    String TYPE_CHAPTER = "Chapter";
    /**
     * Comment type
     */
    String TYPE_COMMENT = "Comment";

    /**
     * Models version type
     */
    String TYPE_MODEL_VERSION = "Products";

    /**
     * Product Configuration Type
     */
    String TYPE_PRODUCT_CONFIGURATION = "Product Configuration";

    /**
     * Predefined configuration type
     */
    String TYPE_PREDEFINED_CONFIGURATION = "VPMCfgConfiguration";
    /**
     * "DMUValidationValidation" type name
     */
    String VPLMTYP_DMUVALIDATION = "DMUValidationValidation";
    /**
     * "Specification Structure" relationship
     */
    String REL_SPECIFICATION_STRUCTURE = "rel_Specification Structure";

    /**
     * "Sub Requirement" relationship
     */
    String REL_SUB_REQUIREMENT = "rel_Sub Requirement";

    /**
     * "Sub Requirement Group" relationship
     */
    String REL_SUB_REQUIREMENT_GROUP = "rel_Sub Requirement Group";

    /**
     * "Requirement Group Content" relationship
     */
    String REL_REQUIREMENT_GROUP_CONTENT = "rel_Requirement Group Content";

    /**
     * "DELAsmProcessCanUseCnx" (capable resource) type name
     */
    String VPLMTYP_CAPABLERSC_CNX = "DELAsmProcessCanUseCnx";

    /**
     * "PLMCoreReference" type name
     */
    String TYPE_PLM_COREREF = "PLMCoreReference";

    /**
     * "PLMCoreInstance" relationship
     */
    String REL_PLM_COREINST = "rel_PLMCoreInstance";

    /**
     * "PLMPort" type
     */
    String TYPE_PLM_PORT = "PLMPort";

    /**
     * "PLMConnection" type
     */
    String TYPE_PLM_CONNECTION = "PLMConnection";

    /**
     * "Use Case" type
     */
    String TYPE_USE_CASE = "Use Case";

    /**
     * "Test Case" type
     */
    String TYPE_TEST_CASE = "Test Case";
}
