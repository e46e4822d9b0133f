/*
 * Serves internal REST endpoints under "internal" for configurations attached to inputs, for the
 * user and default input-type preferences, for the RGD license flag, for aborting a report's
 * generation job and for listing pending jobs. The configuration and preference endpoints open an
 * authenticated context, check a license role (RGE or RGD) and then call the report, preference or
 * platform services. Failures go through createWebAppException, which builds an ErrorWSOutput body
 * with the status code and message, and then through webAppException, which logs the error by
 * status class before it is thrown. The user input-type preference falls back to the default one,
 * which getDefaultInputTypesPref reads from the RGN connector configuration.
 */
package com.lanvebex.catrgn.restservice.internal;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.interfaces.DualListPublicProperty;
import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.CATRgnReportServices;
import com.lanvebex.catrgn.reportNav.services.interfaces.PreferenceManager;
import com.lanvebex.catrgn.reportNav.services.jpo.ConfigurationDataContainer;
import com.lanvebex.catrgn.service.Util;
import com.lanvebex.catrgn.services.util.misc.LicenseRole;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.preferences.PreferenceUtil;
import com.lanvebex.platform.restServices.RestService;
import com.matrixone.apps.domain.Job;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * JAX-RS resource under the "internal" path, with JSON bodies built from the public-field output
 * classes nested below.
 */
@Path("internal")
public class InternalWebService extends RestService {
    @POST
    @Path("configurations/attachedTo")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public List<ConfigurationObjectWSOutput> getConfigurationsAttachedTo(@Context HttpServletRequest req,
                                                                         @Context HttpServletResponse res,
                                                                         List<String> ids) {
        // The try-with-resources closes the authenticated context on every exit, including the
        // exceptions rethrown below.
        try (var ctx = getAuthenticatedContext(req, false)) {
            var requestNfo = RequestNfoFactory.newInstance().createRequest(ctx, req);
            // Called for its license check; a LicenseException from it becomes a 401 response in
            // the first catch.
            Util.checkLicenseAndGetRequestNfo(ctx, req, LicenseRole.RGE);
            var contexts = CATRgnReportServices.getConfigurationsOfInput(ctx, ids.toArray(String[]::new));
            // Copying into a HashSet drops duplicate configuration contexts before the container
            // resolves their business objects.
            var result = new ConfigurationDataContainer(requestNfo, new HashSet<>(contexts));
            // The order of the returned list follows the iteration order of the container's object
            // map, not the order of the input ids.
            return result.getAllBusObjects().values().stream().map(bo -> {
                return new ConfigurationObjectWSOutput(bo.getId(), bo.getType(), bo.getName(), bo.getRevision(), bo.getTitle());
            }).collect(Collectors.toList());
        } catch (LicenseException e) {
            // A failed license check is reported as 401 with the exception message; other runtime
            // or service failures become 500 unless they already are WebApplicationExceptions.
            throw webAppException(createWebAppException(Response.Status.UNAUTHORIZED, e));
        } catch (RuntimeException | ReportServiceException e) {
            throw webAppException(e);
        }
    }

    @GET
    @Path("template/settings/user/inputTypes")
    @Produces(MediaType.APPLICATION_JSON)
    public InputTypesPrefWSOutput getInputTypes(@Context HttpServletRequest req, @Context HttpServletResponse res) {
        try (var ctx = getAuthenticatedContext(req, false)) {
            var requestNfo = Util.checkLicenseAndGetRequestNfo(ctx, req, LicenseRole.RGE);
            var defaultInputTypesPref = getDefaultInputTypesPref(requestNfo);
            var preference = (PreferenceManager) new PreferenceUtil(requestNfo);
            // A null or empty user preference means the user has never set one, so the default
            // preference's value is used instead.
            String inputTypesPref = preference.getUserPreferenceProperty("preference_InputTypes");
            if (inputTypesPref == null || inputTypesPref.isEmpty())
                inputTypesPref = defaultInputTypesPref.getValue();
            // The regex also removes blanks around commas, so " A , B,C " trims to "A , B,C" and
            // splits to ["A", "B", "C"].
            List<String> values = Arrays.asList(inputTypesPref.trim().split("\\s*,\\s*"));
            return new InputTypesPrefWSOutput(defaultInputTypesPref.getReferenceValues(), values);
        } catch (LicenseException e) {
            throw webAppException(createWebAppException(Response.Status.UNAUTHORIZED, e));
        } catch (RuntimeException e) {
            throw webAppException(e);
        }
    }

    @PUT
    @Path("template/settings/user/inputTypes")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public void setInputTypes(@Context HttpServletRequest req, @Context HttpServletResponse res,
                              List<String> inputTypes) {
        try (var ctx = getAuthenticatedContext(req, false)) {
            // Writing the user preference needs the RGD role, while reading it in getInputTypes
            // needs only RGE.
            var requestNfo = Util.checkLicenseAndGetRequestNfo(ctx, req, LicenseRole.RGD);
            var preference = (PreferenceManager) new PreferenceUtil(requestNfo);
            // Joined with bare commas, which the split in getInputTypes reads back. An empty list
            // stores "", which the getter treats as unset and replaces with the default.
            preference.setUserPreferenceProperty("preference_InputTypes", inputTypes.stream().collect(Collectors.joining(",")));
        } catch (LicenseException e) {
            throw webAppException(createWebAppException(Response.Status.UNAUTHORIZED, e));
        } catch (RuntimeException | PreferenceManager.PreferenceException e) {
            throw webAppException(e);
        }
    }

    @GET
    @Path("template/settings/default/inputTypes")
    @Produces(MediaType.APPLICATION_JSON)
    public InputTypesPrefWSOutput getDefaultInputTypes(@Context HttpServletRequest req, @Context HttpServletResponse res) {
        try (var ctx = getAuthenticatedContext(req, false)) {
            var requestNfo = Util.checkLicenseAndGetRequestNfo(ctx, req, LicenseRole.RGD);
            var defaultInputTypesPref = getDefaultInputTypesPref(requestNfo);
            // The selected values come from the property's own getSelectedValues rather than from
            // splitting its stored value as getInputTypes does.
            return new InputTypesPrefWSOutput(defaultInputTypesPref.getReferenceValues(), defaultInputTypesPref.getSelectedValues());
        } catch (LicenseException e) {
            throw webAppException(createWebAppException(Response.Status.UNAUTHORIZED, e));
        } catch (RuntimeException e) {
            throw webAppException(e);
        }
    }

    @PUT
    @Path("template/settings/default/inputTypes")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public void setDefaultInputTypes(@Context HttpServletRequest req, @Context HttpServletResponse res,
                                     List<String> inputTypes) {
        try (var ctx = getAuthenticatedContext(req, false)) {
            var requestNfo = Util.checkLicenseAndGetRequestNfo(ctx, req, LicenseRole.RGD);
            var preference = new PreferenceUtil(requestNfo);
            // The admin check runs after the license check. The 401 thrown here is caught as a
            // RuntimeException and passed through webAppException, which keeps its status and logs
            // it as a warning.
            if (!preference.isAdminRole) {
                throw createWebAppException(Response.Status.UNAUTHORIZED, "Admin role required");
            }
            // Saved under the same name that getDefaultInputTypesPref looks up, so later reads of
            // the default see this list.
            preference.savePublicProperty("preference_DefaultInputTypes", inputTypes.stream().collect(Collectors.joining(",")));
        } catch (LicenseException e) {
            throw webAppException(createWebAppException(Response.Status.UNAUTHORIZED, e));
        } catch (RuntimeException | PreferenceManager.PreferenceException e) {
            throw webAppException(e);
        }
    }

    @GET
    @Path("hasLicense/rgd")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public boolean hasRgdLicense(@Context HttpServletRequest req, @Context HttpServletResponse res) {
        // Answers the license question as a boolean: only a LicenseException maps to false, and
        // any other exception leaves the method unwrapped.
        try (var ctx = getAuthenticatedContext(req, false)) {
            LicenseServices.rgdCheck(ctx);
            return true;
        } catch (LicenseException e) {
            return false;
        }
    }

    @DELETE
    @Path("report/{id}/job")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public void deleteReportJob(@Context HttpServletRequest req, @Context HttpServletResponse res, @PathParam("id") String id) {
        try (var ctx = getAuthenticatedContext(req, false)) {
            // Follows the report's RGNReportDataRelation to its report data object and takes that
            // object's physicalid; an empty result becomes a 400.
            var reportData = new BusinessObject(id).select(ctx, "from[RGNReportDataRelation].to.physicalid");
            if (reportData == null || reportData.isEmpty()) {
                throw createWebAppException(Response.Status.BAD_REQUEST, "ReportData not found");
            }
            // The job is the target of the report data's "Pending Job" relationship, so the abort
            // reaches only the job linked to this report.
            var job = new BusinessObject(reportData).select(ctx, "from[Pending Job].to.physicalid");
            if (job == null || job.isEmpty()) {
                throw createWebAppException(Response.Status.BAD_REQUEST, "Generation Job not found");
            }
            try {
                var jobObj = new Job(job);
                jobObj.abort(ctx);
            } catch (Exception e) {
                throw createWebAppException(Response.Status.BAD_REQUEST, "Abort failed", e);
            }
        } catch (MatrixException e) {
            throw webAppException(e);
        }
    }

    /**
     * Returns The Jobs list
     *
     * @param req,         An HttpServletRequest object that contains the request the client has made of the
     *                     servlet.
     * @param res,         An HttpServletResponse object that contains the response the servlet sends to the
     *                     client.
     * @param isSuperUser, Asks for the jobs of every user; refused unless the connected user has
     *                     the admin role
     * @return The Jobs list
     */
    @GET
    @Path("job/jobList")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public List<Map<String, String>> getPendingJobsList(@Context HttpServletRequest req, @Context HttpServletResponse res,
                                                        @QueryParam("isSuperUser") boolean isSuperUser) {
        var context = getAuthenticatedContext(req, true);
        // Only a request for every user's jobs needs the admin role: a failure to read the role
        // becomes 500, and a non-admin user gets 403.
        if (isSuperUser) {
            boolean isAdmin;
            try {
                isAdmin = new PreferenceUtil(RequestNfoFactory.newInstance().createRequest(context, req)).isAdminRole;
            } catch (Exception e) {
                throw webAppException(e);
            }
            if (!isAdmin) {
                throw createWebAppException(Response.Status.FORBIDDEN, "Admin role required");
            }
        }
        return getJobList(context, isSuperUser);
    }

    /**
     * Queries Job objects in the Created, Submitted or Running state and turns each one into a
     * flat string map with createJobMap.
     */
    public List<Map<String, String>> getJobList(matrix.db.Context context, boolean isSuperUser) {
        String[] selectables = new String[]{
                "owner",
                "name",
                "current",
                "physicalid",
                "attribute[Progress Percent]",
                "attribute[Start Date].generic",
                "attribute[Title]",
                "from[Pending Job].to", "from[RGNReportDataRelation].to", "from[RGNReportDataRelation].to.physicalid"
        };
        StringList sl = new StringList(selectables);
        // The report name, external id and id are selected only for the caller's own listing;
        // createJobMap reads these keys under the same condition.
        if (!isSuperUser) {
            sl.add("to[Pending Job].from[RGNReportData].to[RGNReportDataRelation].from.attribute[PLMEntity.V_Name]");
            sl.add("to[Pending Job].from[RGNReportData].to[RGNReportDataRelation].from.attribute[PLMEntity.PLM_ExternalID]");
            sl.add("to[Pending Job].from[RGNReportData].to[RGNReportDataRelation].from.physicalid");
        }
        try {
            // For the all-users listing the query runs inside a pushed context, and the finally
            // block pops it whether or not the query succeeds.
            if (isSuperUser) {
                ContextUtil.pushContext(context);
            }
            try (var jobs = QueryParams.getParams()
                    .setTypePattern("Job")
                    .setWhereExpression("current==Created||current==Submitted||current==Running")
                    .setSelectStatements(sl)
                    .exec(context)) {
                return jobs.stream().map(job -> createJobMap(job, isSuperUser)).collect(Collectors.toList());
            } catch (MatrixException e) {
                // Query failures become a 500 with a fixed message and no cause; a
                // FrameworkException from the push or pop is reported the same way.
                throw createWebAppException(Response.Status.INTERNAL_SERVER_ERROR, "Error while searching the Jobs");
            } finally {
                if (isSuperUser) {
                    ContextUtil.popContext(context);
                }
            }
        } catch (FrameworkException e) {
            throw createWebAppException(Response.Status.INTERNAL_SERVER_ERROR, "Error while searching the Jobs");
        }
    }

    /**
     * Maps selected values to the response keys; in the all-users listing "owner" is set to an
     * empty string and no report keys are added.
     */
    private static Map<String, String> createJobMap(BusinessObjectWithSelect job, boolean isSuperUser) {
        Map<String, String> map = new HashMap<>();
        map.put("owner", isSuperUser ? "" : job.getSelectData("owner"));
        map.put("current", job.getSelectData("current"));
        map.put("physicalid", job.getSelectData("physicalid"));
        map.put("Progress Percent", job.getSelectData("attribute[Progress Percent]"));
        map.put("Start Date", job.getSelectData("attribute[Start Date].generic"));
        map.put("Title", job.getSelectData("attribute[Title]"));
        map.put("name", job.getSelectData("name"));
        if (!isSuperUser) {
            map.put("reportName", job.getSelectData("to[Pending Job].from[RGNReportData].to[RGNReportDataRelation].from.attribute[PLMEntity.V_Name]"));
            map.put("reportExternalId", job.getSelectData("to[Pending Job].from[RGNReportData].to[RGNReportDataRelation].from.attribute[PLMEntity.PLM_ExternalID]"));
            map.put("reportId", job.getSelectData("to[Pending Job].from[RGNReportData].to[RGNReportDataRelation].from.physicalid"));
        }
        return map;
    }

    /**
     * Uses the exception's toString when its message is null, so the error body always carries
     * some text.
     */
    private static WebApplicationException createWebAppException(Response.Status status, Exception e) {
        String msg = e.getMessage();
        return createWebAppException(status, msg == null ? e.toString() : msg, e);
    }

    /**
     * The ErrorWSOutput entity gives clients a JSON body with the numeric status and the same
     * message as the exception.
     */
    private static WebApplicationException createWebAppException(Response.Status status, String msg, Exception e) {
        return new WebApplicationException(msg, e, Response.status(status).entity(new ErrorWSOutput(status, msg)).build());
    }

    private static WebApplicationException createWebAppException(Response.Status status, String msg) {
        return new WebApplicationException(msg, Response.status(status).entity(new ErrorWSOutput(status, msg)).build());
    }

    /**
     * An existing WebApplicationException keeps its status and only gets logged; any other
     * exception is wrapped as 500 first.
     */
    private static WebApplicationException webAppException(Exception e) {
        if (e instanceof WebApplicationException) {
            return webAppException((WebApplicationException) e);
        }
        return webAppException(createWebAppException(Response.Status.INTERNAL_SERVER_ERROR, e));
    }

    /**
     * Returns the same instance so callers can write "throw webAppException(...)". Integer
     * division picks the class: 503 / 100 = 5 is logged as an error, while 401 / 100 = 4 is logged
     * as a warning.
     */
    private static WebApplicationException webAppException(WebApplicationException e) {
        if (!e.getResponse().hasEntity()) {
        }
        // server errors (5xx) are logged as errors, the others as warnings
        switch (e.getResponse().getStatus() / 100) {
            case 5:
                Logger.error(e.getMessage(), e);
                break;
            default:
                Logger.warn(e.getMessage(), e);
                break;
        }
        return e;
    }

    /**
     * Scans the RGN configuration's public properties for "preference_DefaultInputTypes" and casts
     * it to a dual-list property. If it is absent, Optional.get throws NoSuchElementException,
     * which the endpoints turn into a 500.
     */
    private DualListPublicProperty getDefaultInputTypesPref(RequestNfo requestNfo) {
        var config = new ConnectorConfigurationFactory().getRGNConfig(requestNfo);
        var prefs = config.getPublicProperties(requestNfo);
        var preference = prefs.stream().filter(
                (p) -> p.getName().equals("preference_DefaultInputTypes")
        ).findFirst();
        return (DualListPublicProperty) preference.get();
    }

    /**
     * Configuration Objects Attached To output types
     */
    public static class ConfigurationObjectWSOutput {
        public final String id;
        public final String type;
        public final String name;
        public final String revision;
        public final String title;

        public ConfigurationObjectWSOutput(String id, String type, String name, String revision, String title) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.revision = revision;
            this.title = title;
        }
    }

    /**
     * Pairs the property's reference values (availableTypes) with the selected type names; both
     * input-type GET endpoints return it.
     */
    public static class InputTypesPrefWSOutput {
        public final Map<String, String> availableTypes;
        public final List<String> selectedTypes;

        public InputTypesPrefWSOutput(Map<String, String> availableTypes, List<String> selectedTypes) {
            this.availableTypes = availableTypes;
            this.selectedTypes = selectedTypes;
        }
    }

    /**
     * Body of every error response built by createWebAppException, holding the numeric HTTP status
     * rather than the enum.
     */
    public static class ErrorWSOutput {
        public final int status; // only the status code
        public final String message;

        public ErrorWSOutput(Response.Status status, String message) {
            this.status = status.getStatusCode();
            this.message = message;
        }
    }
}
