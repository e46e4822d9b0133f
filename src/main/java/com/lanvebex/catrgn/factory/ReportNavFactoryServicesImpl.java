package com.lanvebex.catrgn.factory;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContextFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.ImplementationLoader;
import com.lanvebex.catrgn.reportNav.services.CATRgnReportAPI;
import com.lanvebex.catrgn.reportNav.services.interfaces.PreferenceManager;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;
import com.lanvebex.catrgn.services.util.preferences.PreferenceUtil;

/**
 * Implementation of the {@link ReportNavFactoryServices}.
 */
public class ReportNavFactoryServicesImpl implements ReportNavFactoryServices {

	/** Unique instance of the report configuration context factory */
	private final static ConfigurationContextFactory CONFIGURATION_CONTEXT_FACTORY = ImplementationLoader
			.getImplementor(ConfigurationContextFactory.class);

	/**
	 * Return factory to create {@link PreferenceManager}
	 * 
	 */
	@Override
	public PreferenceManagerFactory newPreferenceManagerFactory() {
		// Each call returns a new factory object; the factory itself holds no state and builds a
		// new PreferenceUtil for every request.
		return new PreferenceManagerFactory() {

			/**
			 * @param requestNfo request information
			 * @return preference manager.
			 */
			@Override
			public PreferenceManager createPreferenceManager(RequestNfo requestNfo) {
				return new PreferenceUtil(requestNfo);
			}
		};
	}

	/**
	 * Return factory to create {@link ReportAPI}
	 * 
	 */
	@Override
	public ReportAPIFactory newReportAPIFactory() {
		// Each call returns a new factory; every createReportAPI call builds its own
		// CATRgnReportAPI bound to that request, so instances are not shared across requests.
		return new ReportAPIFactory() {

			/**
			 * @param requestNfo request information
			 * @return report API.
			 */
			@Override
			public ReportAPI createReportAPI(RequestNfo requestNfo) {
				return new CATRgnReportAPI(requestNfo);
			}
		};
	}

	/**
	 * @see com.lanvebex.catrgn.factory.ReportNavFactoryServices#getConfigurationContextFactory()
	 */
	@Override
	public synchronized ConfigurationContextFactory getConfigurationContextFactory() {
		// The factory is loaded once when the class initializes and shared by all callers; the
		// synchronized modifier only guards this read of a final static field.
		return CONFIGURATION_CONTEXT_FACTORY;
	}
}
