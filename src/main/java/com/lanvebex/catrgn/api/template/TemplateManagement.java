package com.lanvebex.catrgn.api.template;

import com.lanvebex.catrgn.api.exception.ApiException;

import java.util.Map;

/**
 * Template Management Interface.
 */
public interface TemplateManagement {

	/**
	 * Get a Template with id
	 * 
	 * @param id Document id of the Template
	 * @return Template
	 */
	public Template getTemplate(String id) throws ApiException;

	/**
	 * Get a Template
	 * 
	 * @param type Document type of the Template
	 * @param name Document name of the Template
	 * @param revision Document revision of the Template
	 * @return Template
	 */
	public Template getTemplate(String type, String name, String revision) throws ApiException;
	
	/**
	 * Create a new Template.
	 * 
	 * @param type type of the Report
	 * @param name name of the Report
	 * @param revision revision of the Report
	 * @param policy policy to be applied on the new version of Report
	 * @param attributes a map name/value to update attributes on the new Template
	 * @return Template
	 */
	public Template createTemplate(String type, String name, String revision, String policy, Map<String,String> attributes) throws ApiException;
	
	/**
	 * Update Document attributes of the Template.
	 * 
	 * @param type type of the Template
	 * @param name name of the Template
	 * @param revision revision of the Template
	 * @param attributes a map name/value to update attributes on the Template
	 * @return Template
	 */
	public Template updateTemplate(String type, String name, String revision, Map<String,String> attributes) throws ApiException;
	
	/**
	 * Update Document attributes of the Template.
	 * 
	 * @param id Document id of the Template
	 * @param attributes a map name/value to update attributes on the Template
	 * @return Template
	 */
	public Template updateTemplate(String id, Map<String,String> attributes) throws ApiException;

	/**
	 * Revise the current Template.
	 * 
	 * @param type type of the Report
	 * @param name name of the Report
	 * @param revision revision of the Report
	 * @param attributes a map name/value of attributes
	 * @return New Template after the revision
	 */
	public Template reviseTemplate(String type, String name, String revision, Map<String,String> attributes) throws ApiException;
	
	/**
	 * Check if the TNR is available
	 * 
	 * @param type type of the Template
	 * @param name name of the Template
	 * @param revision revision of the Template
	 */
	public void checkTNR(String type, String name, String revision) throws ApiException;
}
