/*
 * Serves GET /reports/api/v1/status/uptodate/{id}, returning a report's up-to-date status as JSON
 * after an RGE license check. The status object is stamped with the service version and the CSRF
 * token name and value before it is sent with 200. Every failure becomes a 500 whose body is a
 * StatusException error.
 */
package com.lanvebex.catrgn.service.reports;

import com.lanvebex.catrgn.api.ReportUpToDateStatus;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.service.Util;
import com.lanvebex.catrgn.services.util.misc.LicenseRole;
import com.lanvebex.platform.restServices.RestService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Map;

/**
 * Reports 'up to date' Status Web Service v1
 *
 */
@Path("/reports/api/v1/status")
public class ReportStatusV1 extends RestService {

    /**
     * Set on each status this class returns.
     */
    static final String VERSION = "1.0";

    /**
     * Get the 'up to date' status of the report identified by its id.
     *
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/uptodate/{id}")
    public Response getUpToDateStatus(@Context HttpServletRequest request, @Context HttpServletResponse httpResponse,
            @PathParam("id") String id) {

        try (matrix.db.Context context = getAuthenticatedContext(request, false)) {
            RequestNfo rnfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGE);
            ReportUpToDateStatus status = ReportUpToDateStatus.getStatus(id, rnfo);
            status.setVersion(VERSION);
            // The raw map holds the token's name under "csrfTokenName" and the token itself under
            // that name, hence the two lookups and casts.
            Map token = Util.getCsrfToken(context, request);
            String csrfName = (String) token.get("csrfTokenName");
            status.setCsrf(csrfName, (String) token.get(csrfName));
            return Response.ok(status).build();
        } catch (ReportUpToDateStatus.StatusException se) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(se.getError()).build();
        } catch (Exception e) {
            // Other exceptions are logged and wrapped in a StatusException, so the error body has
            // the same shape as in the branch above.
            Logger.error(e.getMessage(), e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new ReportUpToDateStatus.StatusException(e).getError()).build();
        }

    }

}
