/*
 * Collects the connector's shared string constants: entity path type names, type and relationship
 * names, the string resource file name and a few fixed keys. Fields of a Java interface are
 * implicitly public static final, and String literals like these are compile-time constants that
 * javac copies into each class that uses them, so changing a value means recompiling those
 * classes.
 */
package com.lanvebex.catrgn.connector.plm.services;

/// <summary>
/// Defines all the constants
/// </summary>

public interface PPRConnectorConstants {

    /// <summary>
    /// Defines all the string constants text
    /// </summary>
    String RGN_ENTITYPATH_TYPE = "RGNEntityPathType";

    String RGN_OPERATION_ENTITYPATH_TYPE = "RGNOperationEntityPathType";

    String RGN_PROCESS_ENTITYPATH_TYPE = "RGNProcessEntityPathType";

    String RGN_PRODUCT_ENTITYPATH_TYPE = "RGNProductEntityPathType";

    String RGN_RESOURCE_ENTITYPATH_TYPE = "RGNResourceEntityPathType";

    String DEL_RGN_WI_INST_TYPE = "DELRGNWorkInstructionInstanceType";

    // Link and Objects
    String VPLMREL_RPP_INSTANCE = "rel_DELResourceParameterPlanInstance";

    /**
     * The VPLMTYP_ prefix marks type names, while the one VPLMREL_ constant holds a value
     * beginning with rel_.
     */
    String VPLMTYP_RPP_REFERENCE = "DELResourceParameterPlanReference";

    String VPLMTYP_DELRESPARAMPLANROW_CNX = "DELResourcePrmPlanAbstract";

    String VPLMTYP_DELRESPARAMPLANROW_GET = "DELResourcePrmPlanGET";

    String VPLMTYP_DELRESPARAMPLANROW_SET = "DELResourcePrmPlanSET";

    // Header Ref
    String VPLMTYP_PRODSYSTEM_REFERENCE = "DELLmiProductionSystemReference";

    String VPLMTYP_HEADERPROCESS_REFERENCE = "DELLmiPPRHeaderProcessReferenceAbstract";

    String VPLMTYP_OPERATION_REFERENCE = "DELLmiOperationReference";

    // Constraint
    String VPLMTYP_TIMECONSTRAINT_CNX = "DELLmiTimeConstraintCnx";

    // Resource Information
    String PPR_STRINGRESOURCE_FILENAME = "emxRGNPPRStringResource";

    String SECURITY_TOKEN_STRING = "securitytoken";

    String COOKIE_STRING = "Cookie";

    String VALUE_NOT_FOUND = "ValueNotFound";

    String VPLMTYP_RPINPUT_REFERENCE = "DELResourcePrmINPUT";

    String VPLMTYP_RPOUTPUT_REFERENCE = "DELResourcePrmOUTPUT";

    // Resource Parameters
    String VPLMTYP_DELRESPARAMROW_CNX = "DELResourcePrmAbstract";

    String VPLMTYP_DELRESPARAMROW_GET = "DELResourcePrmGET";

    String VPLMTYP_DELRESPARAMROW_SET = "DELResourcePrmSET";

}
