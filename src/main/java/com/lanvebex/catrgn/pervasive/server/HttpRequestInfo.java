package com.lanvebex.catrgn.pervasive.server;

/** 
 * Class to hold the information extracted from an HTTP request. 
 * 
 */
public class HttpRequestInfo {
	
	/** HTTP session (if available). */
	public Object httpSession;
	
	/** URL of the request, as received at the HTTP request processing level. */
	public String requestUrl;

	/** URL of the request, to give back to the client as the public base URL. */
	public String clientSideUrl;
}
