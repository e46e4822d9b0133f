/*
 * Entry point for report management: newInstance asks the loaded ReportManagementFactoryServices
 * for a factory, whose newReportManagement builds an instance from the given request info.
 */
package com.lanvebex.catrgn.factory;

import com.lanvebex.catrgn.api.ReportManagementItf;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

public interface ReportManagementFactory {

    /**
     * @return An new instance.
     */
    public static ReportManagementFactory newInstance() {
        return ReportManagementFactoryServices.newInstance().newReportManagementFactory();
    }

    ReportManagementItf newReportManagement(RequestNfo requestNfo) throws ReportManagementItf.ReportManagementException;
}
