/*
 * Builds the JSON-B body describing the generation state of a set of reports. The constructor
 * turns each entry of a GenerationStatusResult into a Report, whose nested Generation, Running,
 * TimeObject and TargetDocumentDetails objects compute the status, the elapsed and remaining times
 * and the generated document. Errors for unloaded references and for missing target documents
 * gather in one list that the final StatusInfos shares, giving 200 without errors and 207 with
 * them. When no status exists at all, a WebApplicationException with a 500 body is thrown instead.
 * The static helpers log exceptions and wrap them with a StatusInfos body.
 */
package com.lanvebex.catrgn.service.schemas;

import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.plm.report.modelers.dao.DocumentDetails;
import com.lanvebex.catrgn.plm.report.modelers.dao.FileActiveVersion;
import com.lanvebex.catrgn.plm.report.modelers.dao.GenerationStatus;
import com.lanvebex.catrgn.plm.report.modelers.dao.GenerationStatusResult;
import com.lanvebex.catrgn.plm.report.modelers.dao.impl.DocumentDAOImpl;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.lanvebex.catrgn.reportNav.services.jpo.ObjectNotFoundException;
import com.lanvebex.catrgn.restservice.v1.ReportWebService;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;

import jakarta.json.bind.annotation.JsonbPropertyOrder;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;

public class ReportGenerationStatusOutput {

    public final List<Report> reports;
    public final StatusInfos status;
    /**
     * Filled by the constructor and by TargetDocumentDetails through the outer instance;
     * StatusInfos keeps this same list as its details.
     */
    private final List<ErrorDetails> errors = new ArrayList<>();
 
    public static record Csrf (String name, String value) {}
    public static record PercentVariables (int percent, String display) {}
    public static record ReportFile (String id, String fileName, String fileVersion) {}
    public static record ErrorDetails (String message, String reference) {}

    /**
     * Each id in referenceIds is expected as a key of statuses; the map supplies the CSRF token
     * for the success status.
     */
    public ReportGenerationStatusOutput(GenerationStatusResult generationStatusResult, Collection<String> referenceIds, RequestNfo requestNfo, Map<String, String> map) {
        // With no statuses at all, every requested id is reported as missing and the call fails as
        // a whole with 500 instead of a partial reply.
        if (generationStatusResult.statuses.isEmpty()) {
            referenceIds.stream().forEach((id) -> {
                this.addError(new ErrorDetails("The object does not exists", id));
            });
            throw new WebApplicationException("Failed to load report", Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new StatusInfos("Failed to load report", 500, errors)).build());
        }
        // When some statuses exist, ids without one become "Failed to load report" details while
        // the found reports are still returned.
        referenceIds.stream().filter((id) -> !generationStatusResult.statuses.containsKey(id)).forEach((id) -> {
            this.addError(new ErrorDetails("Failed to load report", id));
        });
        // One Report per status entry, in the map's iteration order; building each may add errors
        // when its target document is not found.
        List<Report> reportList = generationStatusResult.statuses.entrySet().stream().map((m) -> new Report(m.getValue(), requestNfo)).collect(Collectors.toList());
        this.reports = reportList;
        // Must come after the reports are built, because StatusInfos picks 200 or 207 from whether
        // the error list is empty at this point.
        this.status = new StatusInfos(map, requestNfo, this.errors);
    }

    /**
     * The message-and-code constructors build failure statuses with success false; the map
     * constructor builds the normal reply with success true.
     */
    @JsonbPropertyOrder({"success", "code", "csrf", "message", "details"})
    public static class StatusInfos {
        public boolean success;
        public int code;
        public Csrf csrf;
        public String message;
        public List<ErrorDetails> details;

        public StatusInfos(String message, int code, List<ErrorDetails> details) {
            this.success = false;
            this.code = code;
            this.message = message;
            this.details = details;
        }

        public StatusInfos(String message, int code) {
            this.success = false;
            this.code = code;
            this.message = message;
        }
        
        public StatusInfos(Map<String, String> map, RequestNfo requestNfo, List<ErrorDetails> errors) {
            // Two lookups: the "csrfTokenName" entry gives the name, and the entry keyed by that
            // name gives the value, e.g. "T" and then map.get("T").
            String csrfTokenName = map.get("csrfTokenName");
            this.csrf = new Csrf(csrfTokenName, map.get(csrfTokenName));
            this.success = true;
            // Errors still count as success; they only move the code from 200 to 207 and add a
            // localized message with the error details.
            if (errors.isEmpty()) {
                this.code = 200;
            } else {
                this.code = 207;
                this.message = ReportWebService.GENERATION_STATUS_EXCEPTION_NLS.get(I18nServerContext.getInstance(requestNfo));
                this.details = errors;
            }
        }
    }

    @JsonbPropertyOrder({"id", "type", "name", "title", "revision", "targetDocument", "generation"})
    public class Report {
        public String id;
        public String type;
        public String name;
        public String title;
        public String revision;
        public TargetDocumentDetails targetDocument;
        public Generation generation;

        public Report(GenerationStatus status, RequestNfo requestNfo) {
            this.id = status.reportId;
            this.name = status.reportName;
            this.revision = status.reportRevision;
            this.title = status.reportTitle;
            this.type = status.reportType;
            this.generation = new Generation(status);
            // The target document is looked up only when its id, file name and extension are all
            // non-null; otherwise it stays null.
            if ((status.targetDocumentId != null) && (status.generatedFilename != null) && (status.generatedFileExtension != null)) {
                this.targetDocument = new TargetDocumentDetails(requestNfo, status);
            }
        }

    }

    @JsonbPropertyOrder({"status", "message", "remainingTime", "running"})
    public class Generation {
        public CATRgnIReport.GenerationStatus.Status status;
        public String message;
        public long remainingTime;
        public Running running;

        public Generation(GenerationStatus status) {
            this.message = status.generationMessage;
            // A non-empty job state decides the status; otherwise it is derived from the
            // generation message.
            if ((status.jobState != null) && (!status.jobState.isEmpty())) {
                this.status = ReportDataServices.getGenerationStatus(status.jobState);
            } else {
                this.status = ReportDataServices.getGenerationStatus(status.generationMessage);
            }
            this.remainingTime = getRemainingTime(status.generationProgress, status.generationDuration);
            // Running details exist only once a start date is recorded.
            if (!status.generationStartDate.isEmpty()) {
                this.running = new Running(status, this.remainingTime);
            }
        }

        // Estimates the rest of the last run from the progress percent, in the unit of total; null
        // or empty progress gives 0.
        private long getRemainingTime(String progress, String total) {
            if ((progress != null) && (!progress.isEmpty())) {
                try {
                    int totalInt = Integer.parseInt(total);
                    // E.g. progress "40" and total "5000" give (100 - 40) * 5000 / 100 = 3000.
                    return ((100 - Integer.parseInt(progress)) * totalInt / 100);
                } catch (NumberFormatException exception) {
                    // A non-numeric progress or total is logged and the method falls back to 0.
                    Logger.error("progress: {}; total: {}; Cannot get int from values", progress, total, exception);
                }
            }
            return 0;
        }
    }

    public class TimeObject {
        public long seconds;
        public String display;

        public TimeObject(long milliseconds) {
            this.seconds = milliseconds / 1000;
            this.display = formatTime(milliseconds);
        }

        /**
         * Elapsed time from a start date in the yyyy/MM/dd@HH:mm:ss:z pattern until now; on a
         * parse failure the error is logged, seconds stays 0 and display stays null.
         */
        public TimeObject(String startGenerationDate) {
            try {
                long milliseconds = new SimpleDateFormat("yyyy/MM/dd@HH:mm:ss:z").parse(startGenerationDate).getTime();

                milliseconds = System.currentTimeMillis() - milliseconds;

                this.seconds = milliseconds / 1000;
                this.display = this.formatTime(milliseconds);
            } catch (ParseException parseException) {
                Logger.error(parseException);
            }
        }

        private String formatTime(long milliseconds) {
            // Splits the time into hours, minutes and seconds and picks the shortest form: seconds
            // only, minutes with or without seconds, or hours with minutes.
            long seconds = milliseconds / 1000;

            long hours = seconds / 3600;
            long minutes = (seconds % 3600) / 60;
            long remainingSeconds = seconds % 60;
            boolean showSeconds = this.seconds <= 1200 * 1000;

            if (hours == 0) {
                if (minutes == 0) {
                    // E.g. 5000 ms gives "5s" and 45000 ms gives "45s".
                    return remainingSeconds < 10 ? String.format("%01ds", remainingSeconds) : String.format("%02ds", remainingSeconds);
                }
                // E.g. 125000 ms gives "02m:05s", or "02m" when showSeconds is false.
                return String.format(showSeconds ? "%02dm:%02ds" : "%02dm", minutes, remainingSeconds);
            } else {
                // E.g. 3725000 ms is 1 hour 2 minutes, shown as "1h:02m".
                return String.format("%dh:%02dm", hours, minutes);
            }
        }
    }

    /**
     * Progress and timing of a running job; all fields stay null unless the job state is
     * non-empty.
     */
    public class Running {
        public PercentVariables progession;
        public TimeObject timePassed;
        public TimeObject timeExceeded;
        public TimeObject lastDuration;
        public TimeObject timeRemaining;

        public Running(GenerationStatus status, long remainingTime) {
            if ((status.jobState != null) && !status.jobState.isEmpty()) {
                this.timePassed = new TimeObject(status.generationStartDate);
                // The last generation duration is read as milliseconds.
                this.lastDuration = new TimeObject(Integer.parseInt(status.generationDuration));
                this.progession = new PercentVariables(Integer.parseInt(status.generationProgress), Integer.parseInt(status.generationProgress) + "%");
                // Exactly one of timeExceeded and timeRemaining is set, depending on whether the
                // elapsed time has passed the last run's duration.
                if (this.timePassed.seconds > this.lastDuration.seconds) {
                    // Seconds are turned back into milliseconds, e.g. 90 s elapsed against a 60 s
                    // last run gives 30000 ms, shown as "30s".
                    this.timeExceeded = new TimeObject(this.timePassed.seconds * 1000 - this.lastDuration.seconds * 1000);
                } else {
                    this.timeRemaining = new TimeObject(remainingTime);
                }
            }
        }
    }

    /**
     * Details of the document the generation writes into, read through the document DAO with the
     * request's Context.
     */
    @JsonbPropertyOrder({"identifier", "source", "type", "relativePath", "id", "name", "title", "owner", "revision", "current", "description", "policy", "reportFile"})
    public class TargetDocumentDetails {
        public String identifier;
        public String source;
        public String type;
        public String relativePath;
        public String id;
        public String name;
        public String title;
        public String owner;
        public String revision;
        public String current;
        public String description;
        public String policy;
        public ReportFile reportFile;

        public TargetDocumentDetails(RequestNfo requestNfo, GenerationStatus status) {
            DocumentDetails documentDetails;
            Context context = requestNfo.getProperty(Context.class);
            Set<String> physicalIds = new HashSet<>();
            physicalIds.add(status.outputFormatId);
            physicalIds.add(status.targetDocumentId);
            // Drops null and empty ids so the DAO only gets real ones; the set also merges the two
            // ids when they are equal, and only the target's entry is used afterwards.
            physicalIds.removeAll(Arrays.asList(new String[]{null, ""}));
            try {
                documentDetails = new DocumentDAOImpl(context).getDocumentDetails(physicalIds).get(status.targetDocumentId);
                // An unknown target keeps only its id and adds an error detail whose reference is
                // the report id, which turns the whole reply into a 207.
                if (documentDetails == null) {
                    this.id = status.targetDocumentId;
                    Logger.error("Cannot find target document {}", new ObjectNotFoundException(status.targetDocumentId + " not found"));
                    ReportGenerationStatusOutput.this.addError(new ErrorDetails("Cannot find target document", status.reportId));
                } else {
                    this.identifier = documentDetails.physicalid;
                    this.id = documentDetails.physicalid;
                    this.type = documentDetails.type;
                    this.relativePath = String.format("/resources/v1/modeler/documents/%s", this.identifier);
                    this.name = documentDetails.name;
                    this.revision = documentDetails.revision;
                    this.title = documentDetails.title;
                    this.description = documentDetails.description;
                    this.owner = documentDetails.owner;
                    this.current = documentDetails.current;
                    this.policy = documentDetails.policy;
                    // The generated file is matched by name and extension, e.g. "summary" and
                    // "pdf" give "summary.pdf"; no match leaves reportFile null.
                    FileActiveVersion file = documentDetails.findFile(status.generatedFilename + "." + status.generatedFileExtension);
                    if (file != null) {
                        this.reportFile = new ReportFile(file.activeVersionId, file.filename, file.activeVersionRevision);
                    }
                }
            } catch (ReportServiceException reportServiceException) {
                // A DAO failure is only logged: no error detail is added and the document fields
                // stay null.
                Logger.error("Error:" + reportServiceException, new Object[0]);
            }
        }
    }

    public void addError(ErrorDetails errorDetails) {
        this.errors.add(errorDetails);
    }

    /**
     * Logs the exception by its status class and returns the same instance so callers can throw
     * it.
     */
    public static WebApplicationException webAppException(WebApplicationException webAppException) {
        int statusCode = webAppException.getResponse().getStatus();
        // Server errors (5xx) are logged as errors, the others as warnings
        switch(statusCode / 100){
            case 5:
                Logger.error(webAppException.getMessage(), webAppException);
                break;
            default:
                Logger.warn(webAppException.getMessage(), webAppException);
        }
        return webAppException;
    }
    
    public static WebApplicationException createWebAppException(Response.Status status, Exception exception) {
        // Falls back to toString when the exception has no message, so the body always carries
        // one.
        String message = exception.getMessage() == null ? exception.toString() : exception.getMessage();
        return new WebApplicationException(message, exception,
                Response.status(status).entity(new StatusInfos(message, status.getStatusCode())).build());
    }

    /**
     * WebApplicationExceptions keep their own status; any other exception is wrapped as a 500
     * before being logged.
     */
    public static WebApplicationException webAppException(Exception exception) {
        if (exception instanceof WebApplicationException) {
            return webAppException((WebApplicationException) exception);
        }
        return webAppException(createWebAppException(Response.Status.INTERNAL_SERVER_ERROR, exception));
    }
}
