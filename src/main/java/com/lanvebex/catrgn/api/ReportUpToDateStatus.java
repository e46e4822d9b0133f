/*
 * Carries the outcome of checking whether a report's data is current: an up-to-date flag, a
 * version, typed errors and a CSRF name/value pair. getStatus goes from the request info through
 * ReportManagementFactory to the report with the given id and returns that report's own status.
 * Any checked report, license or management failure becomes a StatusException, which getError can
 * expose as a Server error.
 */
package com.lanvebex.catrgn.api;

import com.lanvebex.catrgn.factory.ReportManagementFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportUpToDateStatus {

    public enum ErrorType {
        UnreachableTemplate, UnreachableOutputFormat, UnreachableInput, IncompatibleParameter, Server, MissingParameterValue
    }

    public static class Error {
        Error(ErrorType type, String message) {
            this.type    = type;
            this.message = message;
        }

        public ErrorType type;
        public String    message;
    }

    public static class StatusException extends Exception {
        public StatusException(String m, Exception cause) {
            super(m, cause);
        }

        public StatusException(Exception cause) {
            super(cause.getMessage(), cause);
        }

        public Error getError() {
            return new Error(ErrorType.Server, getMessage());
        }

        private static final long serialVersionUID = 1301794735523368350L;

    }

    /**
     * Shared result that starts not up to date, with no errors and a null version.
     */
    public static final ReportUpToDateStatus FALSE = new ReportUpToDateStatus(false);

    public static ReportUpToDateStatus getStatus(String rdoId, RequestNfo requestNfo) throws StatusException {
        try {
            ReportManagementItf reportManagement = ReportManagementFactory.newInstance().newReportManagement(requestNfo);
            // getReport may throw before getUpToDateStatus runs; each of the three checked
            // exception types is wrapped with its message kept.
            return reportManagement.getReport(rdoId).getUpToDateStatus();
        } catch (ReportItf.ReportException | ReportManagementItf.InvalidLicenseException | ReportManagementItf.ReportManagementException e) {
            throw new StatusException(e.getMessage(), e);
        }
    }

    public String                version;
    public boolean               isUpToDate = false;
    public List<Error>           errors     = Collections.emptyList();
    /**
     * setCsrf writes under the fixed keys name and value, so a second call replaces the first pair
     * and setCsrf alone never adds more than these two entries.
     */
    public Map<String, String>   csrf       = new HashMap<>(2);

    public ReportUpToDateStatus() {
    }

    public ReportUpToDateStatus(boolean isUpToDate) {
        this.isUpToDate = isUpToDate;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCsrf(String name, String value) {
        csrf.put("name", name);
        csrf.put("value", value);
    }

    public void beUpToDate() {
        this.isUpToDate = true;
    }

    public void addError(ErrorType type, String message) {
        // The initial list is immutable, replace it before the first add
        if (errors.isEmpty())
            errors = new ArrayList<Error>();
        errors.add(new Error(type, message));
    }
}
