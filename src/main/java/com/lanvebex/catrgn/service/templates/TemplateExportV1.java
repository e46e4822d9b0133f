/*
 * Exports report templates over a versioned REST API, addressing them by object id, by type, name
 * and revision, or by a JSON array mixing both. Each endpoint authenticates, checks the RGD
 * license role and feeds every requested object through exportTemplate into one ExportStatus. That
 * status is returned as JSON with 200, even when some objects failed. License, authentication and
 * other exceptions become distinct responses through the Util helpers, and the "gzip+b64"
 * compression default is passed to ApiInfra unchanged.
 */
package com.lanvebex.catrgn.service.templates;

import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.service.Util;
import com.lanvebex.catrgn.service.data.ApiInfra;
import com.lanvebex.catrgn.service.schemas.ExportStatus;
import com.lanvebex.catrgn.service.schemas.Id;
import com.lanvebex.catrgn.service.schemas.ObjectId;
import com.lanvebex.catrgn.service.schemas.TNR;
import com.lanvebex.catrgn.service.schemas.TemplateData;
import com.lanvebex.catrgn.services.util.misc.LicenseRole;
import com.lanvebex.platform.restServices.RestService;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.util.Collections;

@Path("/templates/api/v1/export")
public class TemplateExportV1 extends RestService {

    /**
     * Version stamped into each ExportStatus these endpoints create.
     */
    static final String VERSION = "1.0";

    /**
     * GET /{id} exports one template by object id; a missing object is recorded in the status
     * rather than failing the request.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/{id}")
    public Response exportId(@Context HttpServletRequest _request, @Context HttpServletResponse _response,
            @PathParam("id") String modelId,
            @QueryParam("modelCompression") @DefaultValue("gzip+b64") String compression) {
        try (var context = getAuthenticatedContext(_request, false)) {
            RequestNfo nfo = Util.checkLicenseAndGetRequestNfo (context, _request, LicenseRole.RGD);
            ExportStatus status = new ExportStatus(VERSION);
            exportTemplate(new Id(modelId), compression, nfo, status);
            return Response.ok(status.toJsonString(), MediaType.APPLICATION_JSON).build();
        } catch (LicenseException e) {
            return Util.buildLicenseExceptionResponse(e);
        } catch (WebApplicationException e) {
            return Util.buildAuthenticationExceptionResponse(e);
        } catch (Exception e) {
            return Util.buildServerErrorResponse(e);
        }
    }

    /**
     * GET /{name}/{revision} exports one template by type, name and revision, with the type taken
     * from the query and defaulting to "Report Model".
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/{name}/{revision}")
    public Response exportTNR(@Context HttpServletRequest _request, @Context HttpServletResponse _response,
            @QueryParam("type") @DefaultValue("Report Model") String type,
            @PathParam("name") String name, @PathParam("revision") String revision,
            @QueryParam("modelCompression") @DefaultValue("gzip+b64") String compression) {
        try (var context = getAuthenticatedContext(_request, false)) {
            RequestNfo nfo = Util.checkLicenseAndGetRequestNfo (context, _request, LicenseRole.RGD);
            ExportStatus status = new ExportStatus(VERSION);
            exportTemplate(new TNR(type, name, revision), compression, nfo, status);
            return Response.ok(status.toJsonString(), MediaType.APPLICATION_JSON).build();
        } catch (LicenseException e) {
            return Util.buildLicenseExceptionResponse(e);
        } catch (WebApplicationException e) {
            return Util.buildAuthenticationExceptionResponse(e);
        } catch (Exception e) {
            return Util.buildServerErrorResponse(e);
        }
    }

    /**
     * POST body is a JSON array. An element with "id" is exported by id; otherwise type (default
     * "Report Model"), name and revision (null if absent) are used, and non-object elements are
     * skipped. For [{"id":"1"},{"name":"R","revision":"A"},"x"] two exports run and "x" is
     * ignored, while a non-array body ends in the server error response.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response exportIds(@Context HttpServletRequest _request, @Context HttpServletResponse _response,
            @QueryParam("modelCompression") @DefaultValue("gzip+b64") String compression, String body) {
        try (var context = getAuthenticatedContext(_request, false)) {
            RequestNfo nfo = Util.checkLicenseAndGetRequestNfo (context, _request, LicenseRole.RGD);
            ExportStatus status = new ExportStatus(VERSION);
            for (JsonValue val : Json.createReader(new StringReader(body)).readArray()) {
                 if (val instanceof JsonObject obj) {
                    if (obj.containsKey("id")) {
                        exportTemplate(new Id(obj.getString("id")), compression, nfo, status);
                    } else {
                        exportTemplate(new TNR(obj.getString("type", "Report Model"), obj.getString("name", null), obj.getString("revision", null)), compression, nfo, status);
                    }

                }
            }
            return Response.ok(status.toJsonString(), MediaType.APPLICATION_JSON).build();
        } catch (LicenseException e) {
            return Util.buildLicenseExceptionResponse(e);
        } catch (WebApplicationException e) {
            return Util.buildAuthenticationExceptionResponse(e);
        } catch (Exception e) {
            return Util.buildServerErrorResponse(e);
        }
    }

    /**
     * Looks up one object at a time and reports errors ahead of results: when any error exists,
     * only the first message is recorded. With no errors and no templates the object is marked
     * "Object Not Found", otherwise only the first template is added. Failures are recorded, not
     * thrown, so the remaining objects in a batch still run.
     */
    private void exportTemplate (ObjectId objectId, String compression, RequestNfo nfo, ExportStatus status) {
        TemplateData td = ApiInfra.getTemplates(nfo, Collections.singletonList(objectId), compression);
        if (td.errors.isEmpty()) {
            if (td.templates.isEmpty()) {
                status.addFailed("Object Not Found", objectId);
            } else {
                status.addTemplate(td.templates.get(0));
            }
        } else {
            status.addFailed(td.errors.get(0).getMessage(), objectId);
        }
    }

}
