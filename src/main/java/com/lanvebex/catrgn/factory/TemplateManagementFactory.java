package com.lanvebex.catrgn.factory;

import com.lanvebex.catrgn.api.exception.ApiException;
import com.lanvebex.catrgn.api.template.TemplateManagement;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

/**
 * A factory to get instances of template management.
 * 
 */
public interface TemplateManagementFactory {

	/**
	 * @return a new factory for {@link TemplateManagement} instances.
	 */
	public static TemplateManagementFactory newInstance() {
		// Goes through a fresh ApiFactoryServices lookup on every call.
		return ApiFactoryServices.newInstance().newTemplateManagementFactory();
	}

	/**
	 * @return an effective implementation of the TemplateManagement.
	 * @throws ApiException if it cannot be created
	 */
	public TemplateManagement newTemplateManagement(RequestNfo generationContext) throws ApiException;

}
