package com.lanvebex.catrgn.connector.plm.services;

/**
 * Resources fixed strings
 */
public interface ResourceConnectorConstants
{
	
	/**
	 * abstract resource parameter type
	 */
	final String VPLMTYP_DELRESPARAM_CNX = "DELResourcePrmAbstract";
	
	/**
	 * resource parameter input type
	 */
    String VPLMTYP_RPINPUT_REFERENCE = "DELResourcePrmINPUT";
    
	/**
	 * resource parameter output type
	 */
    String VPLMTYP_RPOUTPUT_REFERENCE = "DELResourcePrmOUTPUT";


}
