/*
 * Root factory whose implementation is found at runtime by ImplementationLoader from this
 * interface's class; it supplies the preference-manager, report-API and configuration-context
 * factories.
 */
package com.lanvebex.catrgn.factory;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContextFactory;
import com.lanvebex.catrgn.pervasive.util.ImplementationLoader;

public interface ReportNavFactoryServices {

    static ReportNavFactoryServices newInstance() {
        return ImplementationLoader.getImplementor(ReportNavFactoryServices.class);
    }

    PreferenceManagerFactory newPreferenceManagerFactory();

    ReportAPIFactory newReportAPIFactory();
    
    ConfigurationContextFactory getConfigurationContextFactory();
}
