package com.lanvebex.catrgn.pervasive.server;

/** 
 * Container of context data relative to a request being processed.
 * 
 * This container can be extended at will adding custom properties 
 * (see {@link #setProperty(Class, Object)} and {@link #getProperty(Class)}). <br/>
 * 
 */
public interface RequestNfo {

	/**
	 * @return the session object, or <code>null</code> if no session associated with this request.
	 */
	public Object getSession();

	/**
	 * @return the session ID, or <code>null</code> if no session or session ID is not available.
	 */
	public String getSessionId();

	/**
	 * @return the language, for internationalization.
	 */
	public String getLanguage();

	/**
	 * @return the tenant ID.
	 */
	public String getTenant();

	/**
	 * getter for a general purpose property.
	 * 
	 * @param class1
	 *            type of property
	 * @return value of the property or <code>null</code>
	 */
	public <T> T getProperty(Class<T> class1);

	/**
	 * setter for a general purpose property.
	 * 
	 * @param class1
	 *            type of property
	 * @param property
	 *            value of property
	 */
	public <T> void setProperty(Class<T> class1, T property);
}
