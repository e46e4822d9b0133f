/*
 * Serves REST endpoints for creating, reading, bulk-reading, patching, deleting, exporting and
 * importing templates, and for asking whether templates are used in reports. Every handler opens
 * an authenticated database context in try-with-resources and checks a license role before
 * touching data. Create, patch, delete and both import handlers also validate a CSRF token first.
 * Bodies are validated as raw JSON, mapped to schema objects, and passed to ApiInfra or
 * ImportService. All handlers but checkIfUsed wrap the result in a ServiceResponse that
 * ResponseUtil turns into a Response, and map each caught exception type to its own error
 * response.
 */
package com.lanvebex.catrgn.restservice.v1;

import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.factory.TemplateManagementFactory;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nFormattedString;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.reportNav.services.CATRgnReportServices;
import com.lanvebex.catrgn.reportNav.services.ObjectUsedInReportException;
import com.lanvebex.catrgn.service.Util;
import com.lanvebex.catrgn.service.data.ApiInfra;
import com.lanvebex.catrgn.service.responses.ResponseUtil;
import com.lanvebex.catrgn.service.responses.ServiceResponse;
import com.lanvebex.catrgn.service.schemas.ExportStatus;
import com.lanvebex.catrgn.service.schemas.Id;
import com.lanvebex.catrgn.service.schemas.ImportExportData;
import com.lanvebex.catrgn.service.schemas.ObjectId;
import com.lanvebex.catrgn.service.schemas.ObjectIdResultError;
import com.lanvebex.catrgn.service.schemas.TNR;
import com.lanvebex.catrgn.service.schemas.TemplateData;
import com.lanvebex.catrgn.service.templates.ImportService;
import com.lanvebex.catrgn.services.util.misc.LicenseRole;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.lanvebex.platform.restServices.PATCH;
import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.platform.restServices.util.JSONMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.util.MatrixException;

/**
 * Holds no instance state, only message-key constants, so handlers share nothing between requests
 * beyond what the called services keep.
 */
@Path("/template")
public class TemplateWebService extends RestService {

    /**
     * Passed to ResponseUtil.buildResultResponse by both single and bulk read handlers alongside
     * their result.
     */
    private static final I18nString TPL_GET_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToGetTemplate");
    private static final I18nString TPL_CREATE_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToCreateTemplate");
    /**
     * Public, unlike most of these keys, so code outside this class can reuse it; here it goes
     * with both import handlers.
     */
    public static final I18nString TPL_IMPORT_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToImportTemplate");
    /**
     * Shared by the bulk export handler and the single-id export handler.
     */
    public static final I18nString TPL_EXPORT_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToExportTemplate");
    private static final I18nString TPL_PATCH_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToUpdateTemplate");
    private static final I18nString TPL_DELETE_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToDeleteTemplate");
    /**
     * Thrown by patchTemplate when the body cannot be mapped to a Template, and by checkTemplates
     * when the list is null or empty.
     */
    private static final I18nString NO_TEMPLATE_NLS = new I18nString("emxRGN.Error.NoTemplateInRequest");
    private static final I18nString NO_IMPORT_EXPORT_DATA_NLS = new I18nString(
            "emxRGN.Error.NoImportExportDataInRequest");
    /**
     * Raised by checkTemplates only when no template in the request has a non-empty title.
     */
    public static final I18nString TPL_NO_TITLE_EXCEPTION_NLS = new I18nString("emxRGN.Error.TemplateTitlePropertyMustBeSet");

    /**
     * Steps run in a fixed order: CSRF, license role RGD, raw JSON validation, mapping to Template
     * objects, content checks, then creation. A failure at any step skips the rest, so nothing is
     * created for a request that fails validation.
     */
    @POST
    @Produces("application/json")
    @Consumes("application/json")
    public Response createTemplates(
            @Context final HttpServletRequest request, @Context final HttpServletResponse response, String body) {
        // Built before the try so every catch block can fill an error response from the same
        // object; it starts with TemplateData.NO_DATA until a result is set.
        ServiceResponse fResp = new ServiceResponse(TemplateData.NO_DATA);

        // The resource is closed on every exit, including before any catch block runs, so the
        // catch handlers must not rely on the context.
        try (matrix.db.Context ctx = getAuthenticatedContext(request, true)) {
            // Runs before the license check, so a request with a bad token yields the CSRF
            // response even when the license would also fail.
            Util.validateCSRFToken(ctx, request);
            RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(ctx, request, LicenseRole.RGD);
            I18nServerContext fNLSCtx = I18nServerContext.getInstance(nfo);
            // Checks the body is an array of objects whose keys are in Template.getAcceptedKeys(),
            // with a limit argument of 10, before any mapping is attempted.
            Util.OBJECT_ARRAY_VALIDATOR_WITH_LIMIT.validate(body, Template.getAcceptedKeys(), fNLSCtx, 10);
            List<Template> templates = getTemplates(body, fNLSCtx);
            // Rejects an empty array, and an array where no template has a title, before anything
            // is written.
            checkTemplates(templates, fNLSCtx);
            fResp.setResult(ApiInfra.createTemplates(nfo, templates));
            // The response carries the CSRF token read from the context and request, so clients
            // can use it on their next mutating call.
            return ResponseUtil.buildResultResponse(nfo, fResp, TPL_CREATE_EXCEPTION_NLS,
                    Util.getCsrfToken(ctx, request));
        } catch (final LicenseException e) {
            return ResponseUtil.buildLicenseExceptionResponse(fResp, e);
        } catch (final Util.BadRequestException e) {
            return ResponseUtil.buildBadRequestResponse(fResp, e);
        } catch (final WebApplicationException e) {
            return ResponseUtil.buildAuthenticationExceptionResponse(fResp, e);
        } catch (final Util.CsrfException e) {
            return ResponseUtil.buildCsrfExceptionResponse(fResp, e);
        } catch (final Exception e) {
            return ResponseUtil.buildServerErrorResponse(fResp, e);
        }
    }

    /**
     * Read-only single fetch needing license role RGE; it does not validate a CSRF token.
     * modelCompression defaults to "gzip+b64" when the query parameter is absent and is passed to
     * ApiInfra unchanged.
     */
    @GET()
    @Path("/{id}")
    @Produces("application/json")
    public Response getTemplate(@Context final HttpServletRequest request, @Context final HttpServletResponse response,
            @PathParam("id") String id,
            @DefaultValue("gzip+b64") @QueryParam("modelCompression") final String modelCompression) {
        ServiceResponse fResp = new ServiceResponse(TemplateData.NO_DATA);
        try (matrix.db.Context ctx = getAuthenticatedContext(request, true)) {
            RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(ctx, request, LicenseRole.RGE);
            // The id is checked before any lookup, so a malformed id gives a bad-request response
            // instead of a server error.
            Util.checkId(id, I18nServerContext.getInstance(nfo));
            fResp.setResult(ApiInfra.getTemplate(nfo, id, modelCompression));
            return ResponseUtil.buildResultResponse(nfo, fResp, TPL_GET_EXCEPTION_NLS,
                    Util.getCsrfToken(ctx, request));
        } catch (final LicenseException e) {
            return ResponseUtil.buildLicenseExceptionResponse(fResp, e);
        } catch (final WebApplicationException e) {
            return ResponseUtil.buildAuthenticationExceptionResponse(fResp, e);
        } catch (final Util.BadRequestException e) {
            return ResponseUtil.buildBadRequestResponse(fResp, e);
        } catch (final Exception e) {
            return ResponseUtil.buildServerErrorResponse(fResp, e);
        }
    }

    /**
     * Takes a JSON array of id strings in the body and needs license role RGR. Each id is checked
     * before fetching, and the result is one TemplateData for all of them.
     */
    @POST()
    @Path("/private:bulkGet")
    @Consumes("application/json")
    @Produces("application/json")
    public Response bulkGetTemplates(@Context final HttpServletRequest request,
            @Context final HttpServletResponse response,
            @QueryParam("modelCompression") @DefaultValue("gzip+b64") final String modelCompression,
            final List<String> ids) {
        ServiceResponse fResp = new ServiceResponse(TemplateData.NO_DATA);
        try (matrix.db.Context ctx = getAuthenticatedContext(request, true)) {
            RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(ctx, request, LicenseRole.RGR);
            I18nServerContext fNLSCtx = I18nServerContext.getInstance(nfo);
            // Runs before the ids are checked, so an oversized list is rejected without validating
            // any element; the limit passed is 10.
            Util.failWhenTooManyElements(fNLSCtx, ids, 10);
            // getTemplateIdsFromIds throws on the first bad id, so the fetch runs only when all
            // ids are valid.
            fResp.setResult(ApiInfra.getTemplates(nfo, getTemplateIdsFromIds(ids, fNLSCtx), modelCompression));
            return ResponseUtil.buildResultResponse(nfo, fResp, TPL_GET_EXCEPTION_NLS,
                    Util.getCsrfToken(ctx, request));
        } catch (final LicenseException e) {
            return ResponseUtil.buildLicenseExceptionResponse(fResp, e);
        } catch (final WebApplicationException e) {
            return ResponseUtil.buildAuthenticationExceptionResponse(fResp, e);
        } catch (final Util.BadRequestException e) {
            return ResponseUtil.buildBadRequestResponse(fResp, e);    
        } catch (final Exception e) {
            return ResponseUtil.buildServerErrorResponse(fResp, e);
        }
    }


    /**
     * Returns a plain JSON map from each requested id to whether it is used in a report, without
     * the ServiceResponse envelope. Needs license role RGD and does not validate a CSRF token.
     */
    @Path("/checkIfUsed")
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    public Response checkIfUsed(
            @Context final HttpServletRequest request, @Context final HttpServletResponse response, final List<String> ids) {
        // Keyed by id, so a duplicated id in the request yields one entry, written once per
        // occurrence with the same lookup.
        final Map<String, Boolean> res = new HashMap<>();
        String qry = "";

        try (matrix.db.Context ctx = getAuthenticatedContext(request, true)) {

            final RequestNfo fNfo = Util.checkLicenseAndGetRequestNfo(ctx, request, LicenseRole.RGD);
            // Built with the caller's language from the request info.
            final CATRgnReportServices reportServices = new CATRgnReportServices(ctx, fNfo.getLanguage());
            final I18nServerContext fNLSCtx = I18nServerContext.getInstance(fNfo);
            // Checks all ids before querying any, so one bad id fails the whole request with 400
            // and leaves the map unused.
            for (String id : ids) {
                Util.checkId(id, fNLSCtx);
            }

            for (String id : ids) {

                // Returns one value per select, in the same order as the select array: index 0 is
                // the name and index 1 the kindof test.
                final String[] tplInfo = MQLServices.mqlPrintBusSelects(ctx, id,
                        new String[] { "name", "type.kindof[Report Model]" });

                final String tplName = tplInfo[0];
                final String isTplARptModel = tplInfo[1];

                // Objects that are not report models are reported as unused
                if(!"TRUE".equals(isTplARptModel)) {
                    res.put(id, false);    
                    continue;
                }
                try {
                    // Signals use by throwing ObjectUsedInReportException; a normal return means
                    // the template is unused.
                    reportServices.isTemplateUsed(ctx, id);
                    res.put(id, false);
                } catch (final ObjectUsedInReportException e) {
                    res.put(id, true);
                }
            }
            return Response.status(200).entity(res).build();

        } catch (final Util.BadRequestException e) {
            return Response.status(400).entity("error").build();
        } catch (MatrixException | IOException | ReportServiceException e) {
            return Response.status(401).entity("error").build();
        }
    }



    /**
     * Partial update of one template: CSRF, license RGD, id check, then the body must be a single
     * object with accepted Template keys. The mapped Template and the id go to
     * ApiInfra.patchTemplate.
     */
    @Path("/{id}")
    @PATCH
    @Produces("application/json")
    @Consumes("application/json")
    public Response patchTemplate(
            @Context HttpServletRequest request, @Context HttpServletResponse response,
            @PathParam("id") final String id, String body) {
        ServiceResponse fResp = new ServiceResponse(TemplateData.NO_DATA);
        try (matrix.db.Context ctx = getAuthenticatedContext(request, true)) {
            Util.validateCSRFToken(ctx, request);
            RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(ctx, request, LicenseRole.RGD);
            I18nServerContext fNLSCtx = I18nServerContext.getInstance(nfo);
            Util.checkId(id, fNLSCtx);
            // Validates a single object, unlike create and export, which expect an array.
            Util.OBJECT_VALIDATOR.validate(body, Template.getAcceptedKeys(), fNLSCtx);
            Template template;
            try {
                // A null body becomes an empty string, so the mapper always receives a string, and
                // a mapping failure turns into a bad request instead of a server error.
                template = new JSONMapper().getJavaObject(body == null ? "" : body, Template.class);
            } catch (MatrixException e) {
                // The full exception is logged on the server, while the client only gets the
                // localized message thrown next.
                Logger.error(e.toString(), e);
                throw new Util.BadRequestException(NO_TEMPLATE_NLS.get(fNLSCtx));
            }
            fResp.setResult(ApiInfra.patchTemplate(nfo, id, template));
            return ResponseUtil.buildResultResponse(nfo, fResp, TPL_PATCH_EXCEPTION_NLS,
                    Util.getCsrfToken(ctx, request));
        } catch (final LicenseException e) {
            return ResponseUtil.buildLicenseExceptionResponse(fResp, e);
        } catch (final WebApplicationException e) {
            return ResponseUtil.buildAuthenticationExceptionResponse(fResp, e);
        } catch (final Util.CsrfException e) {
            return ResponseUtil.buildCsrfExceptionResponse(fResp, e);
        } catch (final Util.BadRequestException e) {
            return ResponseUtil.buildBadRequestResponse(fResp, e);
        } catch (final Exception e) {
            return ResponseUtil.buildServerErrorResponse(fResp, e);
        }
    }

    /**
     * Deletes one template by id after CSRF, license RGD and id checks; the request has no body.
     */
    @Path("/{id}")
    @DELETE
    @Produces("application/json")
    public Response deleteTemplate(
            @Context HttpServletRequest request, @Context HttpServletResponse response,
            @PathParam("id") final String id) {
        ServiceResponse fResp = new ServiceResponse(TemplateData.NO_DATA);

        try (matrix.db.Context ctx = getAuthenticatedContext(request, true)) {
            Util.validateCSRFToken(ctx, request);
            RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(ctx, request, LicenseRole.RGD);
            Util.checkId(id, I18nServerContext.getInstance(nfo));
            fResp.setResult(ApiInfra.deleteTemplate(nfo, id));
            return ResponseUtil.buildResultResponse(nfo, fResp, TPL_DELETE_EXCEPTION_NLS,
                    Util.getCsrfToken(ctx, request));
        } catch (final LicenseException e) {
            return ResponseUtil.buildLicenseExceptionResponse(fResp, e);
        } catch (final WebApplicationException e) {
            return ResponseUtil.buildAuthenticationExceptionResponse(fResp, e);
        } catch (final Util.CsrfException e) {
            return ResponseUtil.buildCsrfExceptionResponse(fResp, e);
        } catch (final Util.BadRequestException e) {
            return ResponseUtil.buildBadRequestResponse(fResp, e);
        } catch (final Exception e) {
            return ResponseUtil.buildServerErrorResponse(fResp, e);
        }
    }


    /**
     * Bulk export: the body is an array of template references, each given by id or by name and
     * revision. No element limit is passed, unlike create and bulk read. Results and per-template
     * failures are collected into one ExportStatus, so a partly failing export still returns a
     * result.
     */
    @Path("/export")
    @POST
    @Produces("application/json")
    @Consumes("application/json")
    public Response exportTemplates(
            @Context final HttpServletRequest request, @Context final HttpServletResponse response,
            @DefaultValue("gzip+b64") @QueryParam("modelCompression") final String modelCompression,
                                    String body) {
        ServiceResponse fResp = new ServiceResponse(TemplateData.NO_DATA);
        try (matrix.db.Context ctx = getAuthenticatedContext(request, true)) {
            RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(ctx, request, LicenseRole.RGD);
            I18nServerContext fNLSCtx = I18nServerContext.getInstance(nfo);
            // Uses the validator without a limit argument, so the array can be larger than in
            // create.
            Util.OBJECT_ARRAY_VALIDATOR.validate(body, Template.getAcceptedKeys(), fNLSCtx);
            // The export envelope is tagged with ImportExportData.VERSION_1_0.
            ExportStatus outModel = new ExportStatus(ImportExportData.VERSION_1_0);
            TemplateData pState = ApiInfra.getTemplates(
                nfo,
                getTemplatesId(getTemplates(body, fNLSCtx), fNLSCtx),
                modelCompression
            );

            // Each template found is copied into the export envelope.
            for (Template tpl : pState.templates) {
                outModel.addTemplate(tpl);
            }
            // Each failed lookup becomes a failed entry with its message and object id instead of
            // aborting the export.
            for (ObjectIdResultError tpl : pState.getErrors()) {
                outModel.addFailed(tpl.getMessage(), tpl.getObjectId());
            }
            fResp.setResult(outModel);
            return ResponseUtil.buildResultResponse(nfo, fResp, TPL_EXPORT_EXCEPTION_NLS,
                    Util.getCsrfToken(ctx, request));
        } catch (final LicenseException e) {
            return ResponseUtil.buildLicenseExceptionResponse(fResp, e);
        } catch (final WebApplicationException e) {
            return ResponseUtil.buildAuthenticationExceptionResponse(fResp, e);
        } catch (final Util.CsrfException e) {
            return ResponseUtil.buildCsrfExceptionResponse(fResp, e);
        } catch (final Util.BadRequestException e) {
            return ResponseUtil.buildBadRequestResponse(fResp, e);
        } catch (final Exception e) {
            return ResponseUtil.buildServerErrorResponse(fResp, e);
        }
    }

    /**
     * Single-id export wraps the id in a one-element list so it goes through the same bulk fetch
     * and yields the same ExportStatus shape as the bulk export.
     */
    @Path("/{id}/export")
    @GET
    @Produces("application/json")
    public Response exportTemplate(
            @Context final HttpServletRequest request, @Context final HttpServletResponse response,
            @DefaultValue("gzip+b64") @QueryParam("modelCompression") final String modelCompression,
            @PathParam("id") final String id) {
        ServiceResponse fResp = new ServiceResponse(TemplateData.NO_DATA);
        try (matrix.db.Context ctx = getAuthenticatedContext(request, true)) {
            RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(ctx, request, LicenseRole.RGD);
            Util.checkId(id, I18nServerContext.getInstance(nfo));
            ExportStatus outModel = new ExportStatus(ImportExportData.VERSION_1_0);
            TemplateData pState = ApiInfra.getTemplates(
                    nfo,
                    Collections.singletonList(new Id(id)),
                    modelCompression
            );
                for (Template tpl : pState.templates) {
                    outModel.addTemplate(tpl);
                }
                for (ObjectIdResultError tpl : pState.getErrors()) {
                    outModel.addFailed(tpl.getMessage(), tpl.getObjectId());
                }
                fResp.setResult(outModel);
            return ResponseUtil.buildResultResponse(nfo, fResp, TPL_EXPORT_EXCEPTION_NLS,
                    Util.getCsrfToken(ctx, request));
        } catch (final LicenseException e) {
            return ResponseUtil.buildLicenseExceptionResponse(fResp, e);
        } catch (final WebApplicationException e) {
            return ResponseUtil.buildAuthenticationExceptionResponse(fResp, e);
        } catch (final Util.CsrfException e) {
            return ResponseUtil.buildCsrfExceptionResponse(fResp, e);
        } catch (final Util.BadRequestException e) {
            return ResponseUtil.buildBadRequestResponse(fResp, e);
        } catch (final Exception e) {
            return ResponseUtil.buildServerErrorResponse(fResp, e);
        }
    }


    /**
     * Imports an ImportExportData body needing license role RGD after CSRF validation. onConflict
     * defaults to "fail" and collaborativeSpace to an empty string. keep collects every value of
     * the repeated keep query parameter. All of these go to ImportService with a fresh template
     * management instance.
     */
    @Path("/import")
    @POST
    @Produces("application/json")
    @Consumes("application/json")
    public Response importTemplates(
            @Context final HttpServletRequest request, @Context final HttpServletResponse response,
            @DefaultValue("fail") @QueryParam("onConflict") final String onConflict,
            @DefaultValue("") @QueryParam("collaborativeSpace") final String defaultCollabSpace,
            @QueryParam("keep") final Set<String> keepIds,
            String body) {
        ServiceResponse fResp = new ServiceResponse(TemplateData.NO_DATA);
        try (matrix.db.Context ctx = getAuthenticatedContext(request, true)) {
            Util.validateCSRFToken(ctx, request);
            RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(ctx, request, LicenseRole.RGD);
            // Built with the constructor rather than getInstance as in the other handlers, so it
            // is a new context for this request.
            I18nServerContext fNLSCtx = new I18nServerContext(nfo);
            // The body must be a single object whose keys are in
            // ImportExportData.getAcceptedKeys().
            Util.OBJECT_VALIDATOR.validate(body, ImportExportData.getAcceptedKeys(), fNLSCtx);
            ImportExportData inModel = null;
            try {
                inModel = new JSONMapper().getJavaObject(body == null ? "" : body, ImportExportData.class);
            } catch (MatrixException e) {
                Logger.error(e.toString(), e);
                throw new Util.BadRequestException(NO_IMPORT_EXPORT_DATA_NLS.get(fNLSCtx));
            }

            // A new template management object is made per request from the request info, so no
            // state carries over between imports.
            fResp.setResult(ImportService.importTemplates(
                    TemplateManagementFactory.newInstance().newTemplateManagement(nfo),
                    inModel,
                    onConflict,
                    defaultCollabSpace,
                    keepIds,
                    fNLSCtx
            ));
            return ResponseUtil.buildResultResponse(nfo, fResp, TPL_IMPORT_EXCEPTION_NLS,
                    Util.getCsrfToken(ctx, request));
        } catch (final LicenseException e) {
            return ResponseUtil.buildLicenseExceptionResponse(fResp, e);
        } catch (final WebApplicationException e) {
            return ResponseUtil.buildAuthenticationExceptionResponse(fResp, e);
        } catch (final Util.CsrfException e) {
            return ResponseUtil.buildCsrfExceptionResponse(fResp, e);
        } catch (final Util.BadRequestException e) {
            return ResponseUtil.buildBadRequestResponse(fResp, e);
        } catch (final Exception e) {
            return ResponseUtil.buildServerErrorResponse(fResp, e);
        }
    }

    /**
     * Imports an ImportExportData body into the existing template named by the path id. Unlike the
     * bulk import it takes no onConflict or collaborative-space parameters, only the keep set.
     */
    @Path("/{id}/import")
    @POST
    @Produces("application/json")
    @Consumes("application/json")
    public Response updateTemplateByImport(
            @Context final HttpServletRequest request, @Context final HttpServletResponse response,
            @PathParam("id") final String id,
            @QueryParam("keep") final Set<String> keepIds,
            String body) {
        ServiceResponse fResp = new ServiceResponse(TemplateData.NO_DATA);
        try (matrix.db.Context ctx = getAuthenticatedContext(request, true)) {
            Util.validateCSRFToken(ctx, request);
            RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(ctx, request, LicenseRole.RGD);
            // The id check uses the shared getInstance context, while validation and the mapping
            // error below use the new context made on the next line.
            Util.checkId(id, I18nServerContext.getInstance(nfo));

            I18nServerContext fNLSCtx = new I18nServerContext(nfo);
            Util.OBJECT_VALIDATOR.validate(body, ImportExportData.getAcceptedKeys(), fNLSCtx);
            ImportExportData inModel = null;
            try {
                inModel = new JSONMapper().getJavaObject(body == null ? "" : body, ImportExportData.class);
            } catch (MatrixException e) {
                Logger.error(e.toString(), e);
                // A mapping failure here reports Util.NO_ARRAY_FOUND_NLS, not the import-data
                // message used by importTemplates.
                throw new Util.BadRequestException(Util.NO_ARRAY_FOUND_NLS.get(fNLSCtx));
            }
            fResp.setResult(ImportService.updateTemplate(
                    TemplateManagementFactory.newInstance().newTemplateManagement(nfo),
                    id,
                    inModel,
                    keepIds,
                    fNLSCtx
            ));
            return ResponseUtil.buildResultResponse(nfo, fResp, TPL_IMPORT_EXCEPTION_NLS,
                    Util.getCsrfToken(ctx, request));
        } catch (final LicenseException e) {
            return ResponseUtil.buildLicenseExceptionResponse(fResp, e);
        } catch (final WebApplicationException e) {
            return ResponseUtil.buildAuthenticationExceptionResponse(fResp, e);
        } catch (final Util.CsrfException e) {
            return ResponseUtil.buildCsrfExceptionResponse(fResp, e);
        } catch (final Util.BadRequestException e) {
            return ResponseUtil.buildBadRequestResponse(fResp, e);
        } catch (final Exception e) {
            return ResponseUtil.buildServerErrorResponse(fResp, e);
        }
    }

    /**
     * Maps a JSON array body to Template objects; a null body is mapped as an empty string, and
     * any mapping failure becomes a bad request carrying the no-array message.
     */
    private List<Template> getTemplates(String body, I18nServerContext fNLSCtx)
            throws Util.BadRequestException {
        Template[] templates;
        try {
            templates = new JSONMapper().getJavaObject(body == null ? "" : body, Template[].class);
        } catch (MatrixException e) {
            Logger.error(e.toString(), e);
            throw new Util.BadRequestException(Util.NO_ARRAY_FOUND_NLS.get(fNLSCtx));
        }
        // Arrays.asList returns a fixed-size view backed by the array, so callers cannot add or
        // remove elements.
        return Arrays.asList(templates);
    }

    /**
     * Checks every id before converting any, so the caller gets either a complete list or an
     * exception, never a partial list; each string becomes an Id.
     */
    private List<ObjectId> getTemplateIdsFromIds(final List<String> ids, final I18nServerContext fNLSCtx)
            throws Util.BadRequestException {
        for (String id : ids) {
            Util.checkId(id, fNLSCtx);
        }
        return ids.stream()
                .map(Id::new)
                .collect(Collectors.toList());
    }


    /**
     * Turns each template into a lookup key, and the id wins when present. Otherwise both name and
     * revision must be non-empty, giving a TNR of type, name, revision and title. The first
     * template matching neither rule stops the loop with a bad request.
     */
    private List<ObjectId> getTemplatesId(List<Template> tpls, I18nServerContext fNLSCtx)
            throws Util.BadRequestException {
        final List<ObjectId> ids = new ArrayList<>();
        for (Template tpl : tpls) {
            // A non-null id is used even if it is empty; checkId then decides whether it is
            // acceptable.
            if (tpl.id != null) {
                Util.checkId(tpl.id, fNLSCtx);
                ids.add(new Id(tpl.id));
            } else if (!StringUtil.nullOrEmpty(tpl.name) && !StringUtil.nullOrEmpty(tpl.revision)) {
                ids.add(new TNR(tpl.type, tpl.name, tpl.revision, tpl.title));
            } else {
                // Names the missing property: "name" when the name is empty, even if the revision
                // is empty too, otherwise "revision". Example: name "A" with revision null reports
                // "revision".
                throw new Util.BadRequestException(
                        new I18nFormattedString(
                                "emxRGN.Error.MissingTemplateProperty",
                                new HardcodedString(StringUtil.nullOrEmpty(tpl.name) ? "name" : "revision")
                        ).get(fNLSCtx));
            }
        }
        return ids;
    }

    /**
     * Requires at least one template and at least one non-empty title across the list. Example:
     * [{title:""},{title:"X"}] passes, because one template has a title.
     */
    private void checkTemplates(final List<Template> templates, final I18nServerContext fNLSCtx)
            throws Util.BadRequestException {

        // Null is rejected as well as an empty list.
        if (templates == null || templates.isEmpty()) {
            throw new Util.BadRequestException(NO_TEMPLATE_NLS.get(fNLSCtx));
        }
        // allMatch is true for an empty stream, but the check above already returned for that
        // case, so this only fires when every template lacks a title.
        if (templates.stream().allMatch(t -> StringUtil.nullOrEmpty(t.title))) {
            throw new Util.BadRequestException(TPL_NO_TITLE_EXCEPTION_NLS.get(fNLSCtx));
        }
    }


}
