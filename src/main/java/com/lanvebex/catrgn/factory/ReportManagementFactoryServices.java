/*
 * Finds the ReportManagementFactoryServices implementation at runtime through
 * ImplementationLoader; that services object then creates the ReportManagementFactory instances.
 */
package com.lanvebex.catrgn.factory;

import com.lanvebex.catrgn.pervasive.util.ImplementationLoader;

public interface ReportManagementFactoryServices {

    /**
     * @return A new instance.
     */
    public static ReportManagementFactoryServices newInstance() {
        return ImplementationLoader.getImplementor(ReportManagementFactoryServices.class);
    }

    ReportManagementFactory newReportManagementFactory();
}
