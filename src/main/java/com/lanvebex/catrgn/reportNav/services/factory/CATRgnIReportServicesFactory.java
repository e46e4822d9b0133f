package com.lanvebex.catrgn.reportNav.services.factory;

import com.lanvebex.catrgn.pervasive.log.SystemReportGenerationLogger;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;

import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * <p>
 * {@link ReportAPI} Service factory.
 * </p>
 */
public class CATRgnIReportServicesFactory {

	/**
	 * <p>
	 * Creates a new {@link ReportAPI} instance.
	 * </p>
	 * 
	 * @param context Context to build the service object.
	 * @return a new instance of {@link ReportAPI}
	 * @throws RuntimeException if there is no {@link ReportAPI} provider or the
	 *                          service configuration is invalid
	 */
	public static ReportAPI newInstance(Object context) {
		// Each call builds a fresh loader, so a new provider instance is created per call; it uses
		// the thread context class loader to find providers.
		ServiceLoader<ReportAPI> loader = ServiceLoader.load(ReportAPI.class);

		try {
			// Only the first provider found is used; any others on the class path are ignored.
			if (loader.iterator().hasNext()) {
				ReportAPI service = loader.iterator().next();
				// The context is set before returning, so callers never see a provider without
				// one.
				service.setContext(context);
				return service;
			} else {
				throw new RuntimeException("No ReportAPI Provider");
			}
		} catch (ServiceConfigurationError ex) {
			// Provider lookup and instantiation errors surface lazily from the iterator, so this
			// catch covers both hasNext and next.
			SystemReportGenerationLogger.error(ex.getMessage(), ex);
			throw new RuntimeException(
			        "Cannot create report service api due to service configuration error, see logs for details");
		}

	}
}
