package com.lanvebex.catrgn.connector.plm.constants;

/**
 * Boolean flags are paired as named true/false constants so call sites read as WITH_ or WITHOUT_
 * rather than bare literals. The flags only select whether a status is added, never how.
 */
public interface ILConnectorConstants {
    /**
     * Implement connection type name as a literal string; any matching against it must use this
     * exact spelling.
     */
    String RFLPLM_IMPLEMENT_CONNECTION="RFLPLMImplementConnection";
    
    /**
     * Parameter with_broken_solved_status, assessing that the status RGN_BROKEN_SOLVED has to be added to included connexions 
     */
    public static final boolean WITH_BROKEN_SOLVED_STATUS = true ;
    /**
     * Parameter without_broken_solved_status, assessing that the status RGN_BROKEN_SOLVED NOT to be added to included connexions 
     */
    public static final boolean WITHOUT_BROKEN_SOLVED_STATUS = false ;
    /**
     * Parameter with_sync_status, assessing that the status RGN_NOT_SYNCHRO has to be added 
     */
    public static final boolean WITH_SYNC_STATUS = true ;
    /**
     * Parameter without_sync_status, assessing that the status RGN_NOT_SYNCHRO has NOT to be added 
     */
    public static final boolean WITHOUT_SYNC_STATUS = false ;

    /**
     * Parameter with_reroute_status, the status RGN_CONNECTION_REROUTE will be added
     * The status used for connections with reroute.
     */
    public static final boolean WITH_REROUTE_STATUS = true ;
    /**
     * Parameter without_reroute_status, the status RGN_CONNECTION_REROUTE will NOT be added
     * The status used for connections with reroute.
     */
    public static final boolean WITHOUT_REROUTE_STATUS = false;
}
