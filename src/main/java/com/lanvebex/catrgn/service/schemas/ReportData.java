/*
 * Collects reports for a reply and maps them to a JSON body and HTTP status. The reply is 200
 * without errors, a 207 partial success when errors come with at least one report, and a failed
 * status when errors come with none.
 */
package com.lanvebex.catrgn.service.schemas;

import com.lanvebex.catrgn.api.report.Report;
import com.lanvebex.catrgn.service.responses.ServiceResponse;

import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description of multiple reports.
 *
 */
public class ReportData extends Result {

    public static ReportData NO_DATA = new ReportData();

    public List<Report> reports = Collections.emptyList();


    public ReportData() {
    }

    /**
     * Builds a result holding only one error tied to the given id, so fillResponse later answers
     * with a failed status.
     */
    public ReportData(ObjectId objectId, Throwable cause){
        this.addError(cause, objectId);
    }

    public List<Report> getReports() {
        return reports;
    }

    public void addData(Report data) {
        // Replaces the immutable empty list on the first add.
        if (this.reports.isEmpty()) {
            this.reports = new ArrayList<>();
        }
        this.reports.add(data);
    }

    @Override
    public void addToJson(JsonObjectBuilder builder) {
        // The reports entry is left out when there are none.
        if (this.reports.size() > 0) {
            addProperty(builder, "reports", this.reports);
        }
    }

    @Override
    public Response.ResponseBuilder fillResponse(ServiceResponse response, String csrfName, String csrfValue, String message) {
        if (this.errors.isEmpty()) { // 200
            response.setStatus(new SuccessStatus(csrfName, csrfValue));
            return Response.ok(response.toJsonString());
        } else {
            ResponseStatus status = this.reports.isEmpty() ? new FailedStatus(message)
                    : new PartialSuccessStatus(csrfName, csrfValue, message);
            response.setStatus(status);
            this.errors.forEach(status::addInformation);
            return Response.status(status.code).entity(response.toJsonString());
        }
    }
}
