/*
 * Asks ImplementationLoader.getImplementor for each factory interface and checks the concrete
 * class it returns. Every mapping must resolve for the factories' newInstance calls to work. A
 * type with no registered implementation must raise IllegalStateException rather than return null.
 */
package com.lanvebex.catrgn.pervasive.util;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.catrgn.api.factory.ApiFactoryServicesImpl;
import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContextFactory;
import com.lanvebex.catrgn.connector.plm.config.ConfigurationContextFactoryImpl;
import com.lanvebex.catrgn.factory.ApiFactoryServices;
import com.lanvebex.catrgn.factory.CommonFactoryServices;
import com.lanvebex.catrgn.factory.ReportManagementFactoryServices;
import com.lanvebex.catrgn.factory.ReportManagementFactoryServicesImpl;
import com.lanvebex.catrgn.factory.ReportNavFactoryServices;
import com.lanvebex.catrgn.factory.ReportNavFactoryServicesImpl;
import com.lanvebex.catrgn.services.factory.CommonFactoryServicesImpl;

import org.junit.jupiter.api.Test;

/** The service locator through which the abstract factories find their implementation. */
class ImplementationLoaderTest {

    @Test
    void everyFactoryGetsItsImplementation() {
        // Only the class of the returned object is checked. Nothing here shows whether repeated
        // calls return the same instance.
        assertInstanceOf(ApiFactoryServicesImpl.class, ImplementationLoader.getImplementor(ApiFactoryServices.class));
        assertInstanceOf(CommonFactoryServicesImpl.class, ImplementationLoader.getImplementor(CommonFactoryServices.class));
        assertInstanceOf(ReportNavFactoryServicesImpl.class, ImplementationLoader.getImplementor(ReportNavFactoryServices.class));
        assertInstanceOf(ReportManagementFactoryServicesImpl.class, ImplementationLoader.getImplementor(ReportManagementFactoryServices.class));
        assertInstanceOf(ConfigurationContextFactoryImpl.class, ImplementationLoader.getImplementor(ConfigurationContextFactory.class));
    }

    @Test
    void aTypeWithoutImplementationIsReported() {
        // Runnable has no implementation registered with the loader, so the lookup is expected to
        // fail with this exception.
        assertThrows(IllegalStateException.class, () -> ImplementationLoader.getImplementor(Runnable.class));
    }
}
