package com.lanvebex.catrgn.reportNav.services.factory;

import com.lanvebex.catrgn.pervasive.log.SystemReportGenerationLogger;
import com.lanvebex.catrgn.reportNav.services.interfaces.PreferenceManager;

import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * <p>
 * {@link PreferenceManager} Service factory.
 * </p>
 */
public class PreferenceManagerFactory {

	/**
	 * <p>
	 * Creates a new {@link PreferenceManager} instance.
	 * </p>
	 * 
	 * @param context Context to build the service object.
	 * @return a new instance of {@link PreferenceManager}
	 * @throws RuntimeException if there is no {@link PreferenceManager} provider
	 *                          or the service configuration is invalid
	 */
	public static PreferenceManager newPreferenceManager(Object context) {
		// Every call scans providers again and returns a new instance rather than a shared one.
		ServiceLoader<PreferenceManager> loader = ServiceLoader.load(PreferenceManager.class);

		try {
			// If several providers exist, only the first in class path order is returned.
			if (loader.iterator().hasNext()) {
				PreferenceManager service = loader.iterator().next();
				// The context must be set here since providers are built with the no-argument
				// constructor.
				service.setContext(context);
				return service;
			} else {
				throw new RuntimeException("No CATRgnIReportServicesProvider");
			}
		} catch (ServiceConfigurationError ex) {
			// The cause is only logged; the runtime exception thrown below does not carry it.
			SystemReportGenerationLogger.error(ex.getMessage(), ex);
			throw new RuntimeException("Cannot create preference manager due to service configuration errpr, see logs for details");
		}

	}
}
