/*
 * Reached through ReportNavFactoryServices on each newInstance call; builds one ReportAPI per
 * request info.
 */
package com.lanvebex.catrgn.factory;

import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;

public interface ReportAPIFactory {

    static ReportAPIFactory newInstance() {
        return ReportNavFactoryServices.newInstance().newReportAPIFactory();
    }

    ReportAPI createReportAPI(final RequestNfo requestInfo);
}
