/*
 * Serves the /report REST resource, which creates, reads, bulk-reads, patches and deletes reports,
 * checks whether a report is up to date, runs generation, handles post-editing texts and manages
 * transient generation data. Each handler opens an authenticated database context in
 * try-with-resources and, for most calls that change data, validates the CSRF token first. It then
 * checks the license role, builds an i18n context from the request info, validates and parses the
 * input, and delegates to ApiInfra, ReportManagement3DSpace, ReportDataServices or ReportDAOImpl.
 * Results are wrapped by ResponseUtil together with a fresh CSRF token, and each caught exception
 * type maps to its own error response. Two static counters, shared by all requests, cap how many
 * status computations run at once.
 */
package com.lanvebex.catrgn.restservice.v1;

import com.lanvebex.catrgn.api.ReportUpToDateStatus;
import com.lanvebex.catrgn.api.report.Report;
import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.pervasive.json.JsonUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.plm.report.modelers.dao.ReportDAO;
import com.lanvebex.catrgn.plm.report.modelers.dao.impl.ReportDAOImpl;
import com.lanvebex.catrgn.service.Util;
import com.lanvebex.catrgn.service.data.ApiInfra;
import com.lanvebex.catrgn.service.reports.ReportManagement3DSpace;
import com.lanvebex.catrgn.service.responses.ResponseUtil;
import com.lanvebex.catrgn.service.responses.ServiceResponse;
import com.lanvebex.catrgn.service.schemas.EditableData;
import com.lanvebex.catrgn.service.schemas.Id;
import com.lanvebex.catrgn.service.schemas.ReferenceIndexResultError;
import com.lanvebex.catrgn.service.schemas.ReportData;
import com.lanvebex.catrgn.service.schemas.ReportGenerationStatusOutput;
import com.lanvebex.catrgn.service.schemas.Result;
import com.lanvebex.catrgn.services.util.misc.LicenseRole;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.lanvebex.platform.restServices.PATCH;
import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.platform.restServices.util.JSONMapper;

import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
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
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import matrix.util.MatrixException;

/**
 * All routes below are relative to /report; getAuthenticatedContext, used by every handler, is
 * inherited through RestService.
 */
@Path("/report")
public class ReportWebService extends RestService {

	/**
	 * The *_EXCEPTION_NLS keys are passed to buildResultResponse for each operation, while the
	 * other keys are resolved per request with get(i18nContext) to build BadRequestException
	 * messages in the caller's language.
	 */
	public static final I18nString REPORT_CREATE_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToCreateReport");
	public static final I18nString REPORT_GET_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToGetReport");
	public static final I18nString REPORT_DELETE_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToDeleteReport");
	public static final I18nString REPORT_UPDATE_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToUpdateReport");
	public static final I18nString TOO_MANY_REPORTS_NLS = new I18nString("emxRGN.Error.TooManyReports");
	public static final I18nString TOO_MANY_REQUESTS_NLS = new I18nString("emxRGN.Error.TooManyRequests");
	public static final I18nString GENERATION_EXCEPTION_NLS = new I18nString("emxRGN.Error.GenerationException");
	public static final I18nString GENERATION_STATUS_EXCEPTION_NLS = new I18nString("emxRGN.Error.GenerationStatusException");
	public static final I18nString GET_GENERATION_DATA_EXCEPTION_NLS = new I18nString("emxRGN.Error.GetGenerationDataException");
	public static final I18nString DELETE_GENERATION_DATA_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToDeleteReportData");
	public static final I18nString REPORT_UPTODATE_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToGetUpToDateStatus");
	public static final I18nString NO_REPORT_NLS = new I18nString("emxRGN.Error.NoReportInRequest");
	public static final I18nString NO_VALID_REPORT_NLS = new I18nString("emxRGN.Error.NoValidReportInBody");
	public static final I18nString NO_VALID_REPORT_DATA_IDS_NLS = new I18nString("emxRGN.Error.NoValidReportDataId");
	public static final I18nString POST_EDITING_GET_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToGetPostEditingInformation");
	public static final I18nString POST_EDITING_SAVE_EXCEPTION_NLS = new I18nString("emxRGN.Error.FailedToSavePostEditing");
	/**
	 * Serves as the element limit for create and bulk-get bodies and as the cap on in-flight
	 * up-to-date and generation-status computations. For example, an 11th simultaneous status call
	 * is rejected.
	 */
	public static final int MAX_CONCURRENT_REQUESTS = 10;
	
	/**
	 * Creates one or more reports with input details
	 * @param request {@link HttpServletRequest}
 	 * @param response {@link HttpServletResponse}
	 * @param inputDetails is report input details
	 * @return Rest service {@link Response}
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response createReports(@Context HttpServletRequest request,
									@Context HttpServletResponse response,
									@DefaultValue("false") @QueryParam("inputDetails") boolean inputDetails, 
									String body) {	
		// Created before the try so that every catch clause can build its error response on the
		// same object.
		ServiceResponse serviceResponse = new ServiceResponse(ReportData.NO_DATA);
		// The try-with-resources closes the database context on every exit, including the returns
		// inside the block.
		try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
			// CSRF is checked before the license, so a bad token ends in the CsrfException branch
			// even for an unlicensed user.
			Util.validateCSRFToken(context, request);
			// Creation and generation require the RGE role; several other endpoints only require
			// RGR.
			RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGE);
			final I18nServerContext i18nContext = I18nServerContext.getInstance(nfo);
			// Fails with a bad request unless the body is an array of objects using accepted
			// Report keys, with at most 10 elements. The returned kind tells getReports how to
			// parse the body.
			int kind = Util.OBJECT_ARRAY_VALIDATOR_WITH_LIMIT.validate(body, Report.getAcceptedKeys(), i18nContext, MAX_CONCURRENT_REQUESTS);
			// check properties.. modeler need at least template id + output id
			List<Report> reports = getReports(body, kind, i18nContext);
			// An empty or missing list is rejected with NO_REPORT_NLS before any creation is
			// attempted.
			checkReports(reports, i18nContext);
			// The request goes ahead if at least one report has both a valid template id and a
			// valid output format id. The whole list, including reports that fail this check, is
			// then passed to ApiInfra.createReports.
			if( reports.stream().noneMatch(r -> isValidForCreation(r))) {
				throw new Util.BadRequestException(NO_VALID_REPORT_NLS.get(i18nContext));
			}
			serviceResponse.setResult(ApiInfra.createReports(nfo, reports, inputDetails));
			// The response carries a fresh CSRF token for the client's next state-changing call.
			return ResponseUtil.buildResultResponse(nfo, serviceResponse, REPORT_CREATE_EXCEPTION_NLS, Util.getCsrfToken(context, request));
		} catch (LicenseException le) {
			// The catch clauses map license, bad-request, web-application and CSRF failures to
			// dedicated responses. Anything else falls through to a server-error response.
			return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, le);
		} catch(Util.BadRequestException e) {
			return ResponseUtil.buildBadRequestResponse(serviceResponse, e);
		} catch(WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
		} catch (Util.CsrfException e) {
			return ResponseUtil.buildCsrfExceptionResponse(serviceResponse, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
		}
	}
	
	/***
	 * Reads a single Report with input details
	 * @param request {@link HttpServletRequest}
 	 * @param response {@link HttpServletResponse}
	 * @param id
	 * @param inputDetails is report input details
	 * @return the report(s) for the given IDs
	 */
	@Path("/{id}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getReport(@Context HttpServletRequest request,
			@Context HttpServletResponse response,
			@PathParam("id") String id,
			@DefaultValue("false") @QueryParam("inputDetails") boolean inputDetails) {
		ServiceResponse serviceResponse = new ServiceResponse(ReportData.NO_DATA);
		try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
			// Reads skip CSRF validation; this route requires the RGE role.
			RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGE);
			final I18nServerContext i18nContext = I18nServerContext.getInstance(nfo);
			// A malformed id fails here with a bad request, before any lookup.
			Util.checkId(id, i18nContext);
			// inputDetails is forwarded unchanged and selects whether input details are included
			// in the result.
			serviceResponse.setResult(ApiInfra.getReport(nfo, id, inputDetails));
			return ResponseUtil.buildResultResponse(nfo, serviceResponse, REPORT_GET_EXCEPTION_NLS, Util.getCsrfToken(context, request));
		} catch (LicenseException le) {
			return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, le);
		} catch(Util.BadRequestException e) {
			return ResponseUtil.buildBadRequestResponse(serviceResponse, e);
		} catch(WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
		}
	}	

	 /**
	 * Reads a list of Report
	 * @param request {@link HttpServletRequest}
	 * @param response  {@link HttpServletResponse}
	 * @param id The identifiers of the reports.
	 * @param inputDetails is report input details
	 * @return Rest service {@link Response}
	 */
	@Path("/private:bulkGet")
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response bulkGetReports(@Context HttpServletRequest request,
										  @Context HttpServletResponse response,
										  	@QueryParam ("inputDetails") @DefaultValue("false") boolean inputDetails,
											List<String> id) {
 		ServiceResponse serviceResponse = new ServiceResponse(ReportData.NO_DATA);
		try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
			// Bulk read requires only RGR, unlike the single-report read, which requires RGE.
			RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGR);
			final I18nServerContext i18nContext = I18nServerContext.getInstance(nfo);
			// Rejects lists longer than 10 ids before any id is examined.
			Util.failWhenTooManyElements(i18nContext, id, MAX_CONCURRENT_REQUESTS);
			// Every id must be well formed; a single bad id fails the whole request instead of
			// producing a partial result.
			for(String reportId : id) {
				Util.checkId(reportId, i18nContext);
			}
			serviceResponse.setResult(ApiInfra.getReports(nfo, id, inputDetails));
			return ResponseUtil.buildResultResponse(nfo, serviceResponse, REPORT_GET_EXCEPTION_NLS, Util.getCsrfToken(context, request));
		} catch (LicenseException le) {
			return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, le);
		} catch(Util.BadRequestException e) {
			return ResponseUtil.buildBadRequestResponse(serviceResponse, e);
		} catch(WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
		}
	}
	
	/***
	 * Deletes a single Report
	 * @param request {@link HttpServletRequest}
 	 * @param response {@link HttpServletResponse}
	 * @param id
	 * @return identifier of the deleted report
	 */
	@Path("/{id}")
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteReport(@Context HttpServletRequest request,
			@Context HttpServletResponse response,
			@PathParam("id") String id) {
		ServiceResponse serviceResponse = new ServiceResponse(ReportData.NO_DATA);
		try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
			// Deletion is state-changing, so the CSRF token is validated before the license check.
			Util.validateCSRFToken(context, request);
			RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGR);
			final I18nServerContext i18nContext = I18nServerContext.getInstance(nfo);
			Util.checkId(id, i18nContext);
			serviceResponse.setResult(ApiInfra.deleteReport(nfo, id));
			return ResponseUtil.buildResultResponse(nfo, serviceResponse, REPORT_DELETE_EXCEPTION_NLS, Util.getCsrfToken(context, request));
		} catch (LicenseException le) {
			return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, le);
		} catch(Util.BadRequestException e) {
			return ResponseUtil.buildBadRequestResponse(serviceResponse, e);
		} catch(WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
		} catch (Util.CsrfException e) {
			return ResponseUtil.buildCsrfExceptionResponse(serviceResponse, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
		}
	}

	/**
	 * Modifies a Report
	 * @param request {@link HttpServletRequest}
	 * @param response {@link HttpServletResponse}
	 * @param id
	 * @param inputDetails {@link Boolean}
	 * @param body The json body contains only the properties to be modified
	 * @return Rest service {@link Response}
	 */
	@Path("/{id}")
	@PATCH
	@Produces(MediaType.APPLICATION_JSON)
	public Response patchReport(@Context HttpServletRequest request,
									@Context HttpServletResponse response,
									@PathParam("id") String id,
									@DefaultValue("false") @QueryParam("inputDetails") boolean inputDetails,
									String body) {
		ServiceResponse serviceResponse = new ServiceResponse(ReportData.NO_DATA);
		try (matrix.db.Context ctx = getAuthenticatedContext(request, true)) {
			Util.validateCSRFToken(ctx, request);
			RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(ctx, request, LicenseRole.RGR);
			final I18nServerContext i18nContext = I18nServerContext.getInstance(nfo);	
			Util.checkId(id, i18nContext);
			// The body must be a JSON object whose keys are all accepted Report keys; it carries
			// only the properties to change.
			Util.OBJECT_VALIDATOR.validate(body, Report.getAcceptedKeys(), i18nContext);
			Report report = null;
			try {
				// A null body is mapped to an empty string before mapping. A mapping failure is
				// logged and reported as NO_REPORT_NLS instead of a server error.
				report = new JSONMapper().getJavaObject((body == null) ? "" : body, Report.class);
			} catch (MatrixException e) {
				Logger.error(e.toString(), e);
				throw new Util.BadRequestException(NO_REPORT_NLS.get(i18nContext));
			}
			// ApiInfra.patchReport applies the partial report to the stored report with the given
			// id.
			serviceResponse.setResult(ApiInfra.patchReport(nfo, id, report, inputDetails));
			return ResponseUtil.buildResultResponse(nfo, serviceResponse, REPORT_UPDATE_EXCEPTION_NLS, Util.getCsrfToken(ctx, request));
		} catch (LicenseException le) {
			return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, le);
		} catch(Util.BadRequestException e) {
			return ResponseUtil.buildBadRequestResponse(serviceResponse, e);
		} catch (Util.CsrfException e) {
			return ResponseUtil.buildCsrfExceptionResponse(serviceResponse, e);
		} catch(WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
		}
	}

	/**
	 * Checks whether the report is up-to-date.
	 * Same as {@link #reportUpToDateStatus(HttpServletRequest, HttpServletResponse, String)}
	 * @param request {@link HttpServletRequest}
	 * @param response {@link HttpServletResponse}
	 * @param id of the report
	 * @return Rest service {@link Response} a JSON structure containing <code>uptodate</code>. When an error occurs, errors may be present, with the input report id as their id.
	 */
	@Path("/{id}/uptodate")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response isUpToDate(	@Context HttpServletRequest request,
								@Context HttpServletResponse response,
								@PathParam("id") String id) {
		// The /uptodate and /status routes share one implementation and so one concurrency
		// counter; the response parameter is not used.
		return getReportUpToDateStatus(request, id);
	}
	
	/**
	 * Checks whether the report is up-to-date.
	 * @param request {@link HttpServletRequest}
	 * @param response {@link HttpServletResponse}
	 * @param id of the report
	 * @return Rest service {@link Response} a JSON structure containing <code>uptodate</code>. When an error occurs, errors may be present, with the input report id as their id.
	 */
	@Path("/{id}/status")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response reportUpToDateStatus(	@Context HttpServletRequest request,
			@Context HttpServletResponse response,
			@PathParam("id") String id) {
		// Alias route for the same up-to-date check as isUpToDate.
		return getReportUpToDateStatus(request, id);
	}	

	/**
	 * Generates Reports
	 * @param request {@link HttpServletRequest}
	 * @param response {@link HttpServletResponse}
	 * @param withChanges Used to show the modifications made in the 3DSpace. Values are true or false.
	 * @param inputDetails {@link Boolean}
	 * @param enablePostEdition {@link Boolean}
	 * @param body The json array of reports or report ids to generate
	 * @return Rest service {@link Response}
	 */
	@Path("/generate")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response generateReports(@Context HttpServletRequest request,
									@Context HttpServletResponse response,
									@DefaultValue("false") @QueryParam("withChanges") boolean withChanges,
									@DefaultValue("false") @QueryParam("inputDetails") boolean inputDetails,
									@DefaultValue("false") @QueryParam("enablePostEdition") boolean enablePostEdition,
									String body) {
		ServiceResponse serviceResponse = new ServiceResponse(ReportData.NO_DATA);
		try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
			Util.validateCSRFToken(context, request);
			RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGE);
			final I18nServerContext i18nContext = I18nServerContext.getInstance(nfo);
			// Accepts either an array of report objects or an array of id strings, with at most 5
			// elements. kind records which form was sent.
			int kind = Util.OBJECT_OR_STRING_ARRAY_VALIDATOR_WITH_LIMIT.validate(body, Report.getAcceptedKeys(), i18nContext, 5);
			List<Report> reports = getReports(body, kind, i18nContext);
			// Besides being non-empty, at least one report must be identifiable by id, by name and
			// revision, by template and output format, or by generation data.
			checkReportsForRead(reports, i18nContext);
			ReportManagement3DSpace reportManagement3dSpace = new ReportManagement3DSpace(nfo);
			ReportData result;
			// When only ids were sent, generation is launched and the reports are then re-read by
			// id, so the result contains their state after the launch.
			if( Util.isStringArray(kind) ) {
				// Failures are returned keyed by Integer index instead of being thrown, so one
				// report failing does not abort the others.
				Map<Integer, Exception> errors = reportManagement3dSpace.launchReportGeneration(reports, withChanges, enablePostEdition);
				// Reports built from an id array always carry their id, taken from the body
				// string.
				List<String> ids  = reports.stream().map(r->r.id).collect(Collectors.toList());
				result = ApiInfra.getReports(nfo, ids, inputDetails);
				// Each launch failure is attached to the re-read result as an error that
				// references its index.
				errors.forEach((idx, error) -> {
					result.addError(new ReferenceIndexResultError(error, idx));
				});
			} else {
				// Full report objects go through generateReports, which builds the result itself,
				// errors included.
				result = reportManagement3dSpace.generateReports(reports, withChanges, inputDetails, enablePostEdition);
			}
			serviceResponse.setResult(result);
			return ResponseUtil.buildResultResponse(nfo, serviceResponse, GENERATION_EXCEPTION_NLS, Util.getCsrfToken(context, request));
		} catch (LicenseException le) {
			return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, le);
		} catch(Util.BadRequestException e) {
			return ResponseUtil.buildBadRequestResponse(serviceResponse, e);
		} catch (Util.CsrfException e) {
			return ResponseUtil.buildCsrfExceptionResponse(serviceResponse, e);
		} catch (WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
		}
	}
	
	/**
	 * Gets the post editable values
	 * @param request {@link HttpServletRequest}
	 * @param response {@link HttpServletResponse}
	 * @param id of the report
	 * @return Rest service {@link Response} a JSON structure containing editable texts as an object where:<ul>
	 * <li> key is the placeholder name
	 * <li> value is an array of editable text object trailed by  the report part into a structure (context and valuePath)
	 * </ul>
	 */
	@Path("/{id}/postediting")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getPostEditingValues(@Context HttpServletRequest request,
			@Context HttpServletResponse response,
			@PathParam("id") String id) {
		ServiceResponse serviceResponse = new ServiceResponse(ReportData.NO_DATA);
		try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
			// This GET endpoint also validates the CSRF token, unlike the other read endpoints.
			Util.validateCSRFToken(context, request);
			RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGR);
			final I18nServerContext i18nContext = I18nServerContext.getInstance(nfo);
			Util.checkId(id, i18nContext);
			// Failures while resolving the report or reading its texts are caught below and stored
			// on editableData with the report id, so the call still returns through
			// buildResultResponse and not the server-error branch.
			EditableData editableData = new EditableData();
			try {
				// The editable texts belong to the report's report data object, so the report id
				// is first resolved to its report data id.
				String reportDataId = com.lanvebex.catrgn.api.impl.Report.fromId(nfo, id).getReportDataId();
				editableData.setEditableTexts(ReportDataServices.getEditableTexts(context, reportDataId));
			} catch(Exception e) {
				String message = e.getMessage();
				editableData.setError(message, new Id(id));
				Logger.error(message, e);
			}
			serviceResponse.setResult(editableData);
			return ResponseUtil.buildResultResponse(nfo, serviceResponse, POST_EDITING_GET_EXCEPTION_NLS, Util.getCsrfToken(context, request));
		} catch (LicenseException le) {
			return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, le);
		} catch(Util.BadRequestException e) {
			return ResponseUtil.buildBadRequestResponse(serviceResponse, e);
		} catch (Util.CsrfException e) {
			return ResponseUtil.buildCsrfExceptionResponse(serviceResponse, e);
		} catch(WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
		}
	}

	/**
	 * Finalize the post edition
	 * @param request {@link HttpServletRequest}
	 * @param response {@link HttpServletResponse}
	 * @param id of the report
	 * @param inputDetails {@link Boolean}
	 * @param body is a json with values related to the post editable fields  where:<ul>
	 * <li> key is the placeholder name
	 * <li> value is an array of editable text object trailed by  the report part into a structure (context, valuePath and type)
	 * </ul>
	 * @return Rest service {@link Response} the report
	 */
	@Path("/{id}/postediting/save")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response finalizePostEditing(@Context HttpServletRequest request,
			@Context HttpServletResponse response,
			@PathParam("id") String id,
			@DefaultValue("false") @QueryParam("inputDetails") boolean inputDetails, 
			String body) {
		ServiceResponse serviceResponse = new ServiceResponse(ReportData.NO_DATA);
		try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
			Util.validateCSRFToken(context, request);
			RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGR);
			final I18nServerContext i18nContext = I18nServerContext.getInstance(nfo);
			// The id is checked before the report is read, so malformed ids never reach ApiInfra.
			Util.checkId(id, I18nServerContext.getInstance(nfo));
			// The report is read first; the same result object is returned after saving and is not
			// read again.
			ReportData result = ApiInfra.getReport(nfo, id, inputDetails);
			List<Report> reports = result.getReports();
			ReportManagement3DSpace reportManagement3DSpace = new ReportManagement3DSpace(nfo);
			// Texts are saved only when exactly one report comes back. In any other case the body
			// is neither validated nor saved, and the read result is returned as is.
			if( reports.size() == 1 ) {
				// The body must be a JSON object; it is validated with an empty accepted-key set
				// before being parsed.
				JsonObject editableTexts = getEditableTexts(body, i18nContext);
				// The report data id is taken from the report interface that
				// ReportManagement3DSpace resolves for the returned report.
				String reportDataId =  reportManagement3DSpace.getReportItf(reports.get(0)).getReportDataId();
				ReportDataServices.saveReportEditableTexts(context, reportDataId, editableTexts); 
			}	
			serviceResponse.setResult(result);
			return ResponseUtil.buildResultResponse(nfo, serviceResponse, POST_EDITING_SAVE_EXCEPTION_NLS, Util.getCsrfToken(context, request));
		} catch (LicenseException le) {
			return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, le);
		} catch(Util.BadRequestException e) {
			return ResponseUtil.buildBadRequestResponse(serviceResponse, e);
		} catch (Util.CsrfException e) {
			return ResponseUtil.buildCsrfExceptionResponse(serviceResponse, e);
		} catch(WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
		}
	}

	/**
	 * Static, so it counts in-flight generationStatus calls across all requests and threads,
	 * separately from the up-to-date counter.
	 */
	private static AtomicInteger IN_PROCESS_GENERATION_STATUS = new AtomicInteger(0);

	/**
	 * Returns the current status of reports
	 * @param request {@link HttpServletRequest}
	 * @param response {@link HttpServletResponse}
	 * @param ids is a report identifier list
	 * @return Rest service {@link ReportGenerationStatusOutput} 
	 */
	@Path("/generation/status")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public ReportGenerationStatusOutput generationStatus(@Context HttpServletRequest request,
			@Context HttpServletResponse response,
			List<String> ids) {
		// Unlike the other handlers, this one returns its entity directly and reports every
		// failure by throwing a WebApplicationException.
		try(matrix.db.Context context = getAuthenticatedContext(request, true)) {
			RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGE);
			final I18nServerContext i18nContext = I18nServerContext.getInstance(nfo);			
			// The list must be non-empty and contain at least one valid id; invalid ids in a mixed
			// list still reach the DAO.
			checkIds(ids, i18nContext);
			try {
				// getAndIncrement returns the count before this call. With 10 calls in flight, the
				// 11th sees 10, which is at least 10, and is rejected. The counter is incremented
				// even on rejection, so the finally block always balances it.
				if(IN_PROCESS_GENERATION_STATUS.getAndIncrement() >= MAX_CONCURRENT_REQUESTS) {
					throw ReportGenerationStatusOutput.webAppException(ReportGenerationStatusOutput.createWebAppException(Response.Status.TOO_MANY_REQUESTS, 
																											new Exception(TOO_MANY_REQUESTS_NLS.get(i18nContext))));
				}
				ReportDAO rdi = new ReportDAOImpl(nfo);
				// The status output combines the DAO's per-id generation status with the requested
				// ids, the request info and a fresh CSRF token.
				ReportGenerationStatusOutput status = new ReportGenerationStatusOutput(rdi.getGenerationStatus(ids), ids, nfo, Util.getCsrfToken(context, request));
				// When details are present, the output is sent as a 207 Multi-Status response by
				// throwing it inside a WebApplicationException. Otherwise the plain object is
				// returned.
				if(status.status.details != null) {
					throw new WebApplicationException(Response.status(207).entity(status).build());
				} else {
					return status;
				}
			} finally {
				// Runs on every path, including the too-many-requests throw, so each increment is
				// undone exactly once.
				IN_PROCESS_GENERATION_STATUS.getAndDecrement();
			}
		}catch (LicenseException | Util.CsrfException e) {
			// License and CSRF failures both become 401 Unauthorized.
			throw ReportGenerationStatusOutput.webAppException(ReportGenerationStatusOutput.createWebAppException(Response.Status.UNAUTHORIZED, e));
		} catch(Util.BadRequestException e) {
			throw ReportGenerationStatusOutput.webAppException(ReportGenerationStatusOutput.createWebAppException(Response.Status.BAD_REQUEST, e));
		} catch (Exception e) {
			// Every other exception, including the WebApplicationExceptions thrown for 429 and 207
			// above, is caught here and passed to webAppException(e).
			throw ReportGenerationStatusOutput.webAppException(e);
		}
	}

	/**
	 * Get the transient Generation Data ids
	 * @param request {@link HttpServletRequest}
 	 * @param response {@link HttpServletResponse}
	 * @return {@link Response}
	 */
	@Path("/generation/data")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getUnusedReportData(@Context HttpServletRequest request, @Context HttpServletResponse response) {	
		ServiceResponse serviceResponse = new ServiceResponse(ReportData.NO_DATA);		
		try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
			// No input to validate; the listing requires only the RGE license.
			RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGE);
			ReportManagement3DSpace reportManagement3DSpace = new ReportManagement3DSpace(nfo);
			// Returns the transient generation data that ReportManagement3DSpace collects for this
			// request's user context.
			serviceResponse.setResult(reportManagement3DSpace.getTransientGenerationData());
			return ResponseUtil.buildResultResponse(nfo, serviceResponse, GET_GENERATION_DATA_EXCEPTION_NLS, Util.getCsrfToken(context, request));
		} catch (LicenseException le) {
			return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, le);
		} catch(WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
		}
	}		

	/**
	 * Delete the transient Generation Data
	 * @param request {@link HttpServletRequest}
 	 * @param response {@link HttpServletResponse}
	 * @param body is a json array of string which contains the list of ids to be deleted
	 * @return {@link Response}
	 */
	@Path("/generation/data/delete")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteUnusedReportData(@Context HttpServletRequest request,
			@Context HttpServletResponse response, 
			String body) {
		ServiceResponse serviceResponse = new ServiceResponse(ReportData.NO_DATA);
		try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
			Util.validateCSRFToken(context, request);
			RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGE);
			final I18nServerContext i18nContext = I18nServerContext.getInstance(nfo);
			// The body must be a JSON array of strings; a null body is treated as an empty string
			// and fails mapping as a bad request.
			List<String> reportIds = getStrings(body, i18nContext);
			// The ids are checked with the data-id-specific message NO_VALID_REPORT_DATA_IDS_NLS.
			Util.checkIds(reportIds, NO_VALID_REPORT_DATA_IDS_NLS, i18nContext);
			ReportManagement3DSpace reportManagement3DSpace = new ReportManagement3DSpace(nfo);
			serviceResponse.setResult(reportManagement3DSpace.deleteReportData(reportIds));
			return ResponseUtil.buildResultResponse(nfo, serviceResponse, DELETE_GENERATION_DATA_EXCEPTION_NLS, Util.getCsrfToken(context, request));
		} catch (LicenseException le) {
			return ResponseUtil.buildLicenseExceptionResponse(serviceResponse, le);
		} catch(Util.BadRequestException e) {
			return ResponseUtil.buildBadRequestResponse(serviceResponse, e);
		} catch(WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(serviceResponse, e);
		} catch (Util.CsrfException e) {
			return ResponseUtil.buildCsrfExceptionResponse(serviceResponse, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(serviceResponse, e);
		}
	}
	
	//--
	// Internals
	//--
	private List<Report> getReports(String body, int kind, I18nServerContext i18nContext) throws Util.BadRequestException {
		// kind selects the parsing. An object array maps straight to Report[], and a string array
		// wraps each id in a new Report. For example, ["r1","r2"] becomes two reports with ids r1
		// and r2. Any other kind is rejected.
		Report[] reports;
		try {
			if( Util.isObjectArray(kind) ) {
				reports = new JSONMapper().getJavaObject((body == null) ? "" : body, Report[].class);
			} else if( Util.isStringArray(kind) ) {
				List<String> ids = getStrings(body, i18nContext);
				reports = new Report[ids.size()];
				for(int i = 0; i < ids.size(); i++) {
					reports[i] = new Report(ids.get(i));
				}				
			} else {
				throw new Util.BadRequestException(Util.NO_ARRAY_FOUND_NLS.get(i18nContext));				
			}
		} catch (MatrixException e) {
			Logger.error(e.toString(), e);
			throw new Util.BadRequestException(Util.NO_ARRAY_FOUND_NLS.get(i18nContext));
		}
		return Arrays.asList(reports);
	}
	
	private JsonObject getEditableTexts(String body, I18nServerContext i18nContext) throws Util.BadRequestException {
		// Validates that the body is a JSON object before JsonUtil parses it, so malformed input
		// fails as a bad request.
		Util.OBJECT_VALIDATOR.validate(body, Collections.emptySet(), i18nContext);
		return JsonUtil.getObject(body); 
	}
	
	private List<String> getStrings(String body, I18nServerContext i18nContext) throws Util.BadRequestException {
		String []ids;
		try {
			// A null body is mapped to an empty string, and any mapping failure becomes
			// NO_ARRAY_FOUND_NLS. Both getReports and deleteUnusedReportData rely on this.
			ids = new JSONMapper().getJavaObject((body == null) ? "" : body, String[].class);
		} catch (MatrixException e) {
			Logger.error(e.toString(), e);
			throw new Util.BadRequestException(Util.NO_ARRAY_FOUND_NLS.get(i18nContext));
		}
		return Arrays.asList(ids);
	}	

	private void checkReports(List<Report> reports, I18nServerContext i18nContext) throws Util.BadRequestException {
		// Both null and an empty list count as "no report" and give the same message.
		if(reports == null || reports.isEmpty()) {
			throw new Util.BadRequestException(NO_REPORT_NLS.get(i18nContext));
		}
	}

	private void checkReportsForRead(List<Report> reports, I18nServerContext i18nContext) throws Util.BadRequestException {
		checkReports(reports, i18nContext);
		// The request is refused only when no report at all is identifiable; invalid entries
		// alongside a valid one pass.
		if( reports.stream().noneMatch(r -> isValidForRead(r))) {
			throw new Util.BadRequestException(NO_VALID_REPORT_NLS.get(i18nContext));
		}
	}
	
	private void checkIds(List<String> ids, I18nServerContext i18nContext) throws Util.BadRequestException {
		// Used only by generationStatus. It rejects null or empty lists, and lists where not a
		// single id is valid.
		if(ids == null || ids.isEmpty()) {
			throw new Util.BadRequestException(NO_REPORT_NLS.get(i18nContext));
		}
		if(ids.stream().noneMatch(id -> Util.isValidId(id))) {
			throw new Util.BadRequestException(NO_VALID_REPORT_NLS.get(i18nContext));
		}
	}
	

	/**
	 * Both the template id and the output format id must pass Util.isValidId; one valid id alone
	 * is not enough.
	 */
	private boolean isValidForCreation(Report rd) {
		// modeler need at least template id + output id
		return Util.isValidId(rd.getTemplateId()) && Util.isValidId(rd.getOutputFormatId());
	}

	private boolean isValidForRead(Report rd) {
		// Any one criterion suffices. For example, a report with no id but name "A" and revision
		// "1" qualifies.
		return Util.isValidId(rd.id) || hasNameRevision(rd) || isValidForCreation(rd) || hasGenerationData(rd);
	}

	private boolean hasNameRevision(Report rd) {
		// Both name and revision must be non-null and non-empty.
		return !StringUtil.nullOrEmpty(rd.name) && !StringUtil.nullOrEmpty(rd.revision);
	}

	private boolean hasGenerationData(Report rd) {
		// Requires a generation block whose reportDataId is valid; a null generation returns false
		// before the field is read.
		return rd.generation != null && Util.isValidId(rd.generation.reportDataId);
	}

	/**
	 * Static counter of in-flight up-to-date computations, shared by the /uptodate and /status
	 * routes and separate from the generation status counter.
	 */
	private static AtomicInteger IN_PROCESS_REPORT_STATUS = new AtomicInteger(0);

	private Response getReportUpToDateStatus(HttpServletRequest request, String id) {
		// Named response but holds the ServiceResponse; the HTTP response object is not passed to
		// this helper.
		ServiceResponse response = new ServiceResponse(ReportData.NO_DATA);
		try (matrix.db.Context context = getAuthenticatedContext(request, true)) {
			// Up-to-date checks require the RGR license role.
			RequestNfo nfo = Util.checkLicenseAndGetRequestNfo(context, request, LicenseRole.RGR);
			final I18nServerContext i18nContext = I18nServerContext.getInstance(nfo);
			Util.checkId(id, i18nContext);
			try {
				// limit the concurrent status computations
				if(IN_PROCESS_REPORT_STATUS.getAndIncrement() >= MAX_CONCURRENT_REQUESTS) {		
					return ResponseUtil.buildTooManyRequestsResponse(response, TOO_MANY_REQUESTS_NLS.get(i18nContext));
				}
				// The status is computed only after the slot is taken, so at most 10 computations
				// run at once.
				ReportUpToDateStatus uptodate = ReportUpToDateStatus.getStatus(id, nfo);
				// The result writes only the uptodate boolean into the JSON; errors are added to
				// it separately below.
				Result result = new Result() {
					@Override
					public void addToJson(JsonObjectBuilder builder) {
						builder.add("uptodate", uptodate.isUpToDate);
					}
				};
				// Each status error is attached with the input report id as its Id, so clients can
				// relate it to their request.
				for(ReportUpToDateStatus.Error error : uptodate.errors) {
					result.addError(error.message, new Id(id));
				}
				response.setResult(result);
				// Returned inside the try, so the finally decrement runs after the response is
				// built.
				return ResponseUtil.buildResultResponse(nfo, response, REPORT_UPTODATE_EXCEPTION_NLS, Util.getCsrfToken(context, request));	
			} finally {
				IN_PROCESS_REPORT_STATUS.getAndDecrement();
			}
		} catch (LicenseException le) {
			return ResponseUtil.buildLicenseExceptionResponse(response, le);
		} catch(Util.BadRequestException e) {
			return ResponseUtil.buildBadRequestResponse(response, e);
		} catch(WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(response, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(response, e);
		}
	}
}
