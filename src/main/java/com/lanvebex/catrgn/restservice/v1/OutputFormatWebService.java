/*
 * Serves the REST resource for output formats, with endpoints to create them in bulk, read one,
 * read several, list the library's formats, check whether formats are used by a report, patch one
 * and delete one. Each endpoint except checkIfUsed follows the same sequence: it opens an
 * authenticated matrix context in try-with-resources, validates the CSRF token (mutating calls
 * only), checks the license to obtain a RequestNfo, validates its input, delegates to ApiInfra,
 * and wraps the result through ResponseUtil. Failures map to responses by catch order: license,
 * bad request, authentication, CSRF, then any other exception as a server error. checkIfUsed
 * builds its own map response and catches only a few checked exception types.
 */
package com.lanvebex.catrgn.restservice.v1;

import com.lanvebex.catrgn.api.output_format.OutputFormat;
import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.reportNav.services.CATRgnReportServices;
import com.lanvebex.catrgn.reportNav.services.ObjectUsedInReportException;
import com.lanvebex.catrgn.service.Util;
import com.lanvebex.catrgn.service.data.ApiInfra;
import com.lanvebex.catrgn.service.responses.ResponseUtil;
import com.lanvebex.catrgn.service.responses.ServiceResponse;
import com.lanvebex.catrgn.service.schemas.OutputFormatData;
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
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

@Path("/outputformat")
public class OutputFormatWebService extends RestService {

  /**
   * Each operation has its own message key, passed to ResponseUtil.buildResultResponse together
   * with the result of that operation.
   */
  private static final I18nString OF_GET_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToGetOutputFormat");
  private static final I18nString OF_LIBRARY_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToGetOutputFormatLibrary");
  private static final I18nString OF_CREATE_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToCreateOutputFormat");
  private static final I18nString OF_PATCH_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToUpdateOutputFormat");
  private static final I18nString OF_DELETE_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToDeleteOutputFormat");

  /**
   * Raised when create gets a null or empty list, or when a patch body cannot be mapped to an
   * OutputFormat.
   */
  private static final I18nString NO_OUTPUT_FORMAT_NLS = new I18nString("emxRGN.Error.NoOutputFormatInRequest");
  /**
   * Public, unlike the other keys; here it is raised only when every entry of a create request
   * lacks a title.
   */
  public static final I18nString OF_NO_TITLE_EXCEPTION_NLS = new I18nString("emxRGN.Error.OutputFormatTitlePropertyMustBeSet");

  /**
   * Create output formats
   *
   * @param request
   * @param response
   * @param json
   */
  @POST
  @Produces(MediaType.APPLICATION_JSON)
  public Response createOutputFormats(@Context final HttpServletRequest request,
          @Context final HttpServletResponse response, final String json) {
    // Built before the try so every catch branch has a response object to fill, even when the
    // failure happens before setResult runs.
    final ServiceResponse serviceResponse = new ServiceResponse(OutputFormatData.NO_DATA);
    // The context is a resource of the try, so it is closed before any catch branch runs and on
    // the normal return as well.
    try (final matrix.db.Context context = getAuthenticatedContext(request, true)) { // INITIALIZE
      // CSRF is validated before the license check, so a bad token yields the CSRF response
      // whatever the caller's license; only create, patch and delete perform this step.
      Util.validateCSRFToken(context, request);
      // check license
      final RequestNfo requestNfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGR);

      // Check number of output format (max 10)
      final Integer outputFormatNumber = 10;
      // The same localisation context is reused by the validator, the parser and the title check,
      // so every error message is in the request's language.
      I18nServerContext i18Ctx = I18nServerContext.getInstance(requestNfo);
      // Validation runs on the raw JSON text before it is mapped to objects, using the accepted
      // OutputFormat keys and the limit of 10 declared just above.
      Util.OBJECT_ARRAY_VALIDATOR_WITH_LIMIT.validate(json, OutputFormat.getAcceptedKeys(), i18Ctx, outputFormatNumber);

      // A parse failure here becomes a BadRequestException carrying the no-array message.
      List<com.lanvebex.catrgn.api.output_format.OutputFormat> outF = getOutputFormats(json, i18Ctx);

      // Check output format attributes
      checkOutputFormats(outF, i18Ctx);

      // MAIN
      serviceResponse.setResult(ApiInfra.createOutputFormats(requestNfo, outF));
      // The current CSRF token is handed back with the result, as every ResponseUtil-based
      // endpoint here does.
      return ResponseUtil.buildResultResponse(requestNfo, serviceResponse, OF_CREATE_EXCEPTION_NLS, Util.getCsrfToken(context, request));

    } catch (final LicenseException e) { // LICENSE ERROR
      // Catch order decides the mapping: the first matching branch wins, and the last branch turns
      // anything not listed into a server error.
      return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, e);
    } catch (final Util.BadRequestException e) { // BAD REQUEST ERROR
      return ResponseUtil.buildBadRequestResponse(serviceResponse, e);
    } catch (final WebApplicationException e) { // AUTHENTICATION ERROR
      return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
    } catch (final Util.CsrfException e) { // CSRF ERROR
      return ResponseUtil.buildCsrfExceptionResponse(serviceResponse, e);
    } catch (final Exception e) { // UNHANDLED ERROR
      return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
    }
  }

  /**
   * Get all output formats defined in the Report Library
   *
   * @param request
   * @param response
   */
  @Path("/library")
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response getLibraryOutputFormats(@Context final HttpServletRequest request, @Context final HttpServletResponse response) {
    // Read-only, so there is no CSRF check, and no bad-request branch because no input is
    // validated.
    final ServiceResponse serviceResponse = new ServiceResponse(OutputFormatData.NO_DATA);
    try (final matrix.db.Context context = getAuthenticatedContext(request, true)) { // INITIALIZE
      // check license
      final RequestNfo requestNfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGR);
      serviceResponse.setResult(ApiInfra.getLibraryOutputFormats(requestNfo));

      return ResponseUtil.buildResultResponse(requestNfo, serviceResponse, OF_LIBRARY_EXCEPTION_NLS, Util.getCsrfToken(context, request));

    } catch (final LicenseException e) { // LICENSE ERROR
      return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, e);
    } catch (final WebApplicationException e) { // AUTHENTICATION ERROR
      return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
    } catch (final Exception e) { // UNHANDLED ERROR
      return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
    }
  }

  /**
   * Get an output format
   *
   * @param request
   * @param response
   * @param id
   */
  @Path("/{id}")
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response getOutputFormat(@Context final HttpServletRequest request,
          @Context final HttpServletResponse response,
          @PathParam("id") final String id) {
    final ServiceResponse serviceResponse = new ServiceResponse(OutputFormatData.NO_DATA);
    // This single-item GET checks LicenseRole.RGE, while every other endpoint in the class checks
    // RGR.
    try (final matrix.db.Context context = getAuthenticatedContext(request, true)) { // INITIALIZE
      // check license
      final RequestNfo requestNfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGE);
      // Check params
      Util.checkId(id, I18nServerContext.getInstance(requestNfo));
      // The id is checked before ApiInfra is called, so a malformed id is answered as a bad
      // request without touching the data.
      serviceResponse.setResult(ApiInfra.getOutputFormat(requestNfo, id));

      return ResponseUtil.buildResultResponse(requestNfo, serviceResponse, OF_GET_EXCEPTION_NLS, Util.getCsrfToken(context, request));

    } catch (final LicenseException e) { // LICENSE ERROR
      return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, e);
    } catch (final Util.BadRequestException e) { // BAD REQUEST ERROR
      return ResponseUtil.buildBadRequestResponse(serviceResponse, e);
    } catch (final WebApplicationException e) { // AUTHENTICATION ERROR
      return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
    } catch (final Exception e) { // UNHANDLED ERROR
      return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
    }
  }

  /**
   * Get many output formats
   *
   * @param request
   * @param response
   * @param outputFormatsId
   */
  @Path("/private:bulkGet")
  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public Response bulkGetOutputFormat(@Context final HttpServletRequest request, @Context final HttpServletResponse response, final List<String> outputFormatsId) {
    final ServiceResponse serviceResponse = new ServiceResponse(OutputFormatData.NO_DATA);
    try (final matrix.db.Context context = getAuthenticatedContext(request, true)) { // INITIALIZE
      // check license
      final RequestNfo requestNfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGR);
      I18nServerContext i18Ctx = I18nServerContext.getInstance(requestNfo);

      // Check number of output format to get
      final Integer outputFormatNumber = 10;
      // The limit of 10 matches the one on create; too many ids fail here before any id is
      // inspected.
      Util.failWhenTooManyElements(i18Ctx, outputFormatsId, outputFormatNumber);

      // Check output format id
      for (String id : outputFormatsId) {
        // Every id is checked before any is fetched, so one bad id rejects the whole batch and no
        // partial result is returned.
        Util.checkId(id, i18Ctx);
      }

      serviceResponse.setResult(ApiInfra.getOutputFormats(requestNfo, outputFormatsId));
      return ResponseUtil.buildResultResponse(requestNfo, serviceResponse, OF_GET_EXCEPTION_NLS, Util.getCsrfToken(context, request));

    } catch (final LicenseException e) { // LICENSE ERROR
      return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, e);
    } catch (final Util.BadRequestException e) { // BAD REQUEST ERROR
      return ResponseUtil.buildBadRequestResponse(serviceResponse, e);
    } catch (final WebApplicationException e) { // AUTHENTICATION ERROR
      return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
    } catch (final Exception e) { // UNHANDLED ERROR
      return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
    }
  }

  /**
   * Bulk check if output formats are used by a Report.
   *
   */
  @Path("/checkIfUsed")
  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public Response checkIfUsed(@Context final HttpServletRequest request, @Context final HttpServletResponse response, final List<String> outputFormatIds) {
    // Maps each requested id to whether it is in use; duplicate ids in the request collapse to a
    // single key.
    Map<String,Boolean> result = new HashMap<String, Boolean>();
    String name = "";
    try (final matrix.db.Context context = getAuthenticatedContext(request, true)) { // INITIALIZE
      // check license
      final RequestNfo requestNfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGR);
      // One report-services instance is built up front and reused for every id in the loop.
      CATRgnReportServices reportServices = new CATRgnReportServices(context, requestNfo.getLanguage());
      I18nServerContext i18Ctx = I18nServerContext.getInstance(requestNfo);

      // Check output format id
      for (String id : outputFormatIds) {
        // All ids are validated first, so a single malformed id returns 400 before any database
        // query runs.
        Util.checkId(id, i18Ctx);
      }

      for (String id : outputFormatIds) {

        // Selects the name and whether the object's type derives from Report Template; results
        // come back in the order of the select array, so index 1 holds the type flag.
        String [] infos = MQLServices.mqlPrintBusSelects(context, id, new String[] {"name", "type.kindof[Report Template]"});
        name = infos[0];
        // Only the exact string TRUE counts; any other value marks the id as unused without asking
        // the report services.
        if(!"TRUE".equals(infos[1])) {
          // The object is not a report template
          result.put(id, false);
          continue;
        }

        try {
          // isOutputFormatUsed reports usage by throwing ObjectUsedInReportException, so returning
          // normally means the format is not used.
          reportServices.isOutputFormatUsed(context, id);
          result.put(id, false);
        }catch(ObjectUsedInReportException e) {
          result.put(id, true);
        }
    }
    // Returns the bare map as the entity, without a ServiceResponse wrapper and without a CSRF
    // token.
    return Response.status(HttpServletResponse.SC_OK).entity(result).build();
    } catch (final Util.BadRequestException e) { // BAD REQUEST ERROR
      return Response.status(HttpServletResponse.SC_BAD_REQUEST).entity("error").build();
    } catch (final MatrixException | IOException | ReportServiceException e) { // Error
      // MatrixException, IOException and ReportServiceException all map to 401 with a plain text
      // body; unchecked exceptions such as WebApplicationException are not caught and leave the
      // method.
      return Response.status(HttpServletResponse.SC_UNAUTHORIZED).entity("error").build();
    }
  }

  /**
   * Patch an outputFormat
   *
   * @param request
   * @param response
   * @param id
   * @param json
   */
  @Path("/{id}")
  @PATCH
  @Produces(MediaType.APPLICATION_JSON)
  public Response patchOutputFormat(@Context final HttpServletRequest request, @Context final HttpServletResponse response,
          @PathParam("id") final String id, final String json) {
    final ServiceResponse serviceResponse = new ServiceResponse(OutputFormatData.NO_DATA);
    try (final matrix.db.Context context = getAuthenticatedContext(request, true)) { // INITIALIZE
      Util.validateCSRFToken(context, request);
      // check license
      final RequestNfo requestNfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGR);
      // Check Params
      I18nServerContext i18Ctx = I18nServerContext.getInstance(requestNfo);
      // The id is checked before the body, so a request with both a bad id and a bad body reports
      // the id.
      Util.checkId(id, i18Ctx);
      // Validates a single JSON object against the accepted keys, unlike create, which expects an
      // array.
      Util.OBJECT_VALIDATOR.validate(json, OutputFormat.getAcceptedKeys(), i18Ctx);
      OutputFormat outF;
      try {
        // A null body is replaced by an empty string before mapping; any MatrixException from the
        // mapper is logged and rethrown as a bad request.
        outF = (new JSONMapper()).getJavaObject(json == null ? "" : json, OutputFormat.class);
      } catch (final MatrixException e) {
        Logger.error(e.toString(), e);
        throw new Util.BadRequestException(NO_OUTPUT_FORMAT_NLS.get(i18Ctx));
      }
      // Unlike create, no title check runs before the patch is handed to ApiInfra.
      serviceResponse.setResult(ApiInfra.patchOutputFormat(requestNfo, id, outF));
      return ResponseUtil.buildResultResponse(requestNfo, serviceResponse, OF_PATCH_EXCEPTION_NLS, Util.getCsrfToken(context, request));

    } catch (final LicenseException e) { // LICENSE ERROR
      return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, e);
    } catch (final Util.BadRequestException e) { // BAD REQUEST ERROR
      return ResponseUtil.buildBadRequestResponse(serviceResponse, e);
    } catch (final WebApplicationException e) { // AUTHENTICATION ERROR
      return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
    } catch (final Util.CsrfException e) { // CSRF ERROR
      return ResponseUtil.buildCsrfExceptionResponse(serviceResponse, e);
    } catch (final Exception e) { // UNHANDLED ERROR
      return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
    }
  }

  /**
   * Delete the outputFormat
   *
   * @param request
   * @param response
   * @param id
   */
  @Path("/{id}")
  @DELETE
  @Produces(MediaType.APPLICATION_JSON)
  public Response deleteOutputFormat(@Context final HttpServletRequest request, @Context final HttpServletResponse response,
          @PathParam("id") final String id) {
    final ServiceResponse serviceResponse = new ServiceResponse(OutputFormatData.NO_DATA);
    try (final matrix.db.Context context = getAuthenticatedContext(request, true)) { // INITIALIZE
      Util.validateCSRFToken(context, request);
      // check license
      final RequestNfo requestNfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGR);
      // Check params
      Util.checkId(id, I18nServerContext.getInstance(requestNfo));
      serviceResponse.setResult(ApiInfra.deleteOutputFormat(requestNfo, id));
      return ResponseUtil.buildResultResponse(requestNfo, serviceResponse, OF_DELETE_EXCEPTION_NLS, Util.getCsrfToken(context, request));

    } catch (final LicenseException e) { // LICENSE ERROR
      return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, e);
    } catch (final Util.BadRequestException e) { // BAD REQUEST ERROR
      return ResponseUtil.buildBadRequestResponse(serviceResponse, e);
    } catch (final WebApplicationException e) { // AUTHENTICATION ERROR
      return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
    } catch (final Util.CsrfException e) { // CSRF ERROR
      return ResponseUtil.buildCsrfExceptionResponse(serviceResponse, e);
    } catch (final Exception e) { // UNHANDLED ERROR
      return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
    }
  }

  /**
   * Rejects a null or empty list, then rejects the list only when no entry has a non-empty title;
   * for example, titles "" and "A" pass, while "" and null fail with the title message.
   */
  private void checkOutputFormats(final List<com.lanvebex.catrgn.api.output_format.OutputFormat> outF, final I18nServerContext i18Ctx)
          throws Util.BadRequestException {
    if (outF == null || outF.isEmpty()) {
      throw new Util.BadRequestException(NO_OUTPUT_FORMAT_NLS.get(i18Ctx));
    }
    // Only fails when every entry lacks a title; ApiInfra refuses an untitled entry at its index.
    if (outF.stream().allMatch(of -> StringUtil.nullOrEmpty(of.title))) {
      throw new Util.BadRequestException(OF_NO_TITLE_EXCEPTION_NLS.get(i18Ctx));
    }
  }

  /**
   * @param json
   * @return list of the output formats parsed from the JSON array
   * @throws Util.BadRequestException
   */
  private List<com.lanvebex.catrgn.api.output_format.OutputFormat> getOutputFormats(final String json, final I18nServerContext i18Ctx)
          throws Util.BadRequestException {
    com.lanvebex.catrgn.api.output_format.OutputFormat[] outF;
    try {
      // Maps the body as an OutputFormat array; a null body is replaced by an empty string, and a
      // mapping failure is logged and reported with the no-array message.
      outF = (new JSONMapper()).getJavaObject(json == null ? "" : json,
              com.lanvebex.catrgn.api.output_format.OutputFormat[].class);
    } catch (final MatrixException e) {
      Logger.error(e.toString(), e);
      throw new Util.BadRequestException(Util.NO_ARRAY_FOUND_NLS.get(i18Ctx));
    }
    // Arrays.asList returns a fixed-size list backed by the parsed array, so callers can read or
    // replace entries but cannot add or remove them.
    return Arrays.asList(outF);
  }

}
