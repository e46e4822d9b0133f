package com.lanvebex.catrgn.factory;

import com.lanvebex.catrgn.pervasive.util.ImplementationLoader;

/**
 * An abstract factory to get all the class factories for the API objects
 */
public abstract class ApiFactoryServices {

	/**
	 * Service locator pattern
	 * 
	 * @return a new ApiFactoryServices object as provided by the ImplementationLoader.
	 */
	public static ApiFactoryServices newInstance() {
		// Each call asks the loader again and the result is cast, so a registered implementor must
		// extend this class.
		return ImplementationLoader.getImplementor(ApiFactoryServices.class);
	}

	/**
	 * @return an effective implementation of the TemplateManagementFactory.
	 */
	public abstract TemplateManagementFactory newTemplateManagementFactory();

	
}
