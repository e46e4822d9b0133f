package com.lanvebex.catrgn.pervasive.server;

import com.lanvebex.catrgn.exceptions.ReportServiceException;

/**
 * Abstraction of the Registry client.<br>
 * Allows to query the URL of any service registered in the Registry.
 * 
 * 
 */
public interface RegistryClient {
	/**
	 * Returns the URL registered for serviceName, failing with ReportServiceException when it
	 * cannot be obtained.
	 */
	public String getServiceUrl(String serviceName) throws ReportServiceException;
}
