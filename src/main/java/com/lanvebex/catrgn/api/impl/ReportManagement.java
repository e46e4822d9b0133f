/*
 * Report operations run in the context of one request, using the Context taken from it at
 * construction. Creating, opening and generating reports each pass a license check first, and
 * reading statuses does not. An error from one report is logged and does not stop the others.
 */
package com.lanvebex.catrgn.api.impl;

import com.lanvebex.catrgn.api.ReportItf;
import com.lanvebex.catrgn.api.ReportManagementItf;
import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;

import java.util.List;
import java.util.stream.Collectors;

import matrix.db.Context;

public class ReportManagement implements ReportManagementItf {

    private RequestNfo reqInfo;
    private Context context;

    public ReportManagement(RequestNfo reqInfo) {

        this.reqInfo = reqInfo;
        context = (Context) reqInfo.getProperty(Context.class);
    }

    /**
     * Returns one status per item in the same order, with Unknown for a report whose status
     * throws.
     */
    @Override
    public List<ReportStatus> getStatus(List<ReportItf> items) {
        return items.stream()
                .map(it -> {
                    try {
                        return it.getStatus();
                    } catch (ReportItf.ReportException e) {
                        Logger.error(e.getMessage(), e);
                        return ReportStatus.Unknown;
                    }
                })
                .collect(Collectors.toList());
    }

    /**
     * The license is checked once before the loop. A failing report is logged and skipped, so the
     * caller is not told which reports failed.
     */
    @Override
    public void generateReports(List<ReportItf> reports, String ringConfiguration) throws InvalidLicenseException {
        checkRGE();
        for (ReportItf report : reports) {
            try {
                report.generate(ringConfiguration);

            } catch (ReportItf.ReportException e) {
                Logger.error(e.getMessage(), e);
            }
        }

    }

    @Override
    public ReportItf newReport() throws ReportItf.ReportException, InvalidLicenseException {

        checkRGE();
        return Report.newInstance(reqInfo);
    }

    @Override
    public ReportItf getReport(String reportId) throws ReportItf.ReportException, InvalidLicenseException {

        checkRGE();
        return Report.fromId(reqInfo, reportId);
    }

    /**
     * Rethrows the license error as InvalidLicenseException, keeping the original as its cause.
     */
    private void checkRGE() throws InvalidLicenseException {
        // checks the license
        try {
            LicenseServices.rgeCheck(context);

        } catch (LicenseException e) {
            throw new InvalidLicenseException(e.toString(), e);
        }
    }
}
