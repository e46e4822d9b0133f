/*
 * Exposes report operations as JSON endpoints under /reports/api/v0: fetch or delete a report by
 * id or by type, name and revision, generate reports, poll generation status, and list or delete
 * transient generation data. Every handler follows the same chain: open an authenticated
 * matrix.db.Context in try-with-resources, check a license role to obtain a RequestNfo, delegate
 * to a fresh ReportManagement3DSpace, put its ReportData into a ServiceResponse, and build the
 * reply with an operation-specific NLS key and the CSRF token. The POST and DELETE handlers pass
 * true when opening the context and validate the CSRF token before the license check, while the
 * GET handlers pass false and skip validation. Exceptions are turned into license, authentication,
 * CSRF or server-error responses by type, and a static counter caps concurrent status polls.
 */
package com.lanvebex.catrgn.service.reports;

import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.restservice.v1.ReportWebService;
import com.lanvebex.catrgn.service.Util;
import com.lanvebex.catrgn.service.responses.ResponseUtil;
import com.lanvebex.catrgn.service.responses.ServiceResponse;
import com.lanvebex.catrgn.service.schemas.BadRequestStatus;
import com.lanvebex.catrgn.service.schemas.ReportData;
import com.lanvebex.catrgn.services.util.misc.LicenseRole;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.lanvebex.platform.restServices.RestService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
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

import java.util.List;

/**
 * 3dx Reports Web Service v0
 *
 */
@Path("/reports/api/v0")
public class ReportManagementV0 extends RestService{
	
	/**
	 * Get 3dx Report defined by its 3DSpace id.
	 * @param request
	 * @param httpResponse
	 * @param id
	 * @return
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)	
	@Path("/{id}")
	public Response getReport(@Context HttpServletRequest request, @Context HttpServletResponse httpResponse, @PathParam("id") String id,
			@DefaultValue("false") @QueryParam("inputDetails") Boolean inputDetails) {
		// Created before the try so that each catch branch has a response object to fill, even
		// when the failure comes before any result exists.
		ServiceResponse response = new ServiceResponse(ReportData.NO_DATA);
		
		
		// The try-with-resources closes the context on every exit, including returns from inside
		// the block and exceptions handled by the catches below.
		try (matrix.db.Context ctx = getAuthenticatedContext(request, false)) {
			// Read access needs the RGE role, and the returned RequestNfo is passed to both
			// ReportManagement3DSpace and the response builder.
			RequestNfo rnfo = Util.checkLicenseAndGetRequestNfo(ctx, request,
					LicenseRole.RGE);
			// A boxed Boolean here, defaulting to false when the query parameter is absent,
			// whereas the name/revision overload takes a primitive boolean.
			ReportData result = (new ReportManagement3DSpace(rnfo)).getFromId(id, inputDetails);
			
			response.setResult(result);
			// A CSRF token is attached to each successful result, so clients can obtain one from
			// reads, and the POST and DELETE handlers below check a token before acting.
			return ResponseUtil.buildResultResponse(rnfo,response, ReportWebService.REPORT_GET_EXCEPTION_NLS, Util.getCsrfToken(ctx, request));
			 
		}
		catch (LicenseException e) {
			// The catch order matters: the specific exceptions must come before Exception, which
			// maps everything else, including runtime failures from the delegate, to a server
			// error.
			return ResponseUtil.buildLicenseExceptionResponse(response, e);
		} catch (WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(response, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(response, e);
		}
		
	}
	
	/**
	 * Get 3DX Report represented by a name and a version (technical name).
	 * The optional query parameter type indicates the type of the object to fetch from database.
	 * It should not be precised as default value is supposed to be correct in most cases.
	 * 
	 * @param request
	 * @param httpResponse
	 * @param name Technical name (TNR name)
	 * @param revision Technical name (TNR version)
	 * @param type
	 * @param inputDetails set true to return inputs (configuration input) data for the report
	 * @return
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)	
	@Path("/{name}/{revision}")
	public Response getReport(@Context HttpServletRequest request, @Context HttpServletResponse httpResponse,
											@PathParam("name") String name,
											@PathParam("revision") String revision,
											@DefaultValue("CATReportReference") @QueryParam("type") String type,
											@DefaultValue("false") @QueryParam("inputDetails") boolean inputDetails) {
		// Matches two path segments, so it does not clash with the single-segment /{id} route, and
		// the type query parameter defaults to CATReportReference.
		ServiceResponse response = new ServiceResponse(ReportData.NO_DATA);
		
		try (matrix.db.Context ctx = getAuthenticatedContext(request, false)) {
			RequestNfo rnfo = Util.checkLicenseAndGetRequestNfo(ctx, request,
					LicenseRole.RGE);
			// Note the argument order: type first, then name and revision.
			ReportData result = (new ReportManagement3DSpace(rnfo)).getFromTNR(type, name, revision, inputDetails);
			
			response.setResult(result);
			return ResponseUtil.buildResultResponse(rnfo,response, ReportWebService.REPORT_GET_EXCEPTION_NLS, Util.getCsrfToken(ctx, request));
			
		}
		catch (LicenseException e) {
			return ResponseUtil.buildLicenseExceptionResponse(response, e);
		} catch (WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(response, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(response, e);
		}
		
	}
	
	
	/**
	 * Delete 3dx Report defined by its id.
	 * @param request
	 * @param httpResponse
	 * @param id
	 * @return
	 */
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)	
	@Path("/{id}")
	public Response deleteReport(@Context HttpServletRequest request, @Context HttpServletResponse httpResponse, 
								 @PathParam("id") String id) {
		ServiceResponse response = new ServiceResponse(ReportData.NO_DATA);
		
		
		// Passes true here, as in every POST and DELETE handler, where the GET handlers pass
		// false.
		try (matrix.db.Context ctx = getAuthenticatedContext(request,true)) {
			// The CSRF check runs first, so a request without a valid token gets the CSRF response
			// before the license check or any deletion happens.
			Util.validateCSRFToken(ctx, request);
			// Deletion requires RGR, whereas every other handler in this class asks for RGE.
			RequestNfo rnfo = Util.checkLicenseAndGetRequestNfo(ctx, request, LicenseRole.RGR);
			ReportData result = (new ReportManagement3DSpace(rnfo)).deleteId(id);
			response.setResult(result);
			return ResponseUtil.buildResultResponse(rnfo,response, ReportWebService.REPORT_DELETE_EXCEPTION_NLS, Util.getCsrfToken(ctx, request));
			
		}
		catch (LicenseException e) {
			return ResponseUtil.buildLicenseExceptionResponse(response, e);
		} catch (WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(response, e);
		} catch (Util.CsrfException e) {
			// Caught after WebApplicationException and before Exception, so CSRF failures get
			// their own response instead of a generic server error.
			return ResponseUtil.buildCsrfExceptionResponse(response, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(response, e);
		}
	}
	
	/**
	 * Delete 3DX Report represented by a name and a version (technical name).
	 * The optional query parameter type indicates the type of the object to delete from database.
	 * It should not be precised as default value is supposed to be correct in most cases.
	 * 
	 * @param request
	 * @param httpResponse
	 * @param name Technical name (TNR name)
	 * @param revision Technical name (TNR version)
	 * @param type
	 * @return
	 */
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)	
	@Path("/{name}/{revision}")
	public Response deleteReport(@Context HttpServletRequest request, @Context HttpServletResponse httpResponse,
			@PathParam("name") String name,
			@PathParam("revision") String revision,
			@DefaultValue("CATReportReference") @QueryParam("type") String type) {
		ServiceResponse response = new ServiceResponse(ReportData.NO_DATA);
		
		
		try (matrix.db.Context ctx = getAuthenticatedContext(request,true)) {
			Util.validateCSRFToken(ctx, request);
			RequestNfo rnfo = Util.checkLicenseAndGetRequestNfo(ctx, request,
					LicenseRole.RGR);
			ReportData result = (new ReportManagement3DSpace(rnfo)).deleteTNR(type, name, revision);
			response.setResult(result);
			return ResponseUtil.buildResultResponse(rnfo,response, ReportWebService.REPORT_DELETE_EXCEPTION_NLS, Util.getCsrfToken(ctx, request));
			
		} catch (LicenseException e) {
			return ResponseUtil.buildLicenseExceptionResponse(response, e);
		}
		catch (WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(response, e);
		} catch (Util.CsrfException e) {
			return ResponseUtil.buildCsrfExceptionResponse(response, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(response, e);
		}
	}
	
	/**
	 * Generate 3DX Reports, request content an array of {@link ReportData}
	 * 
	 * @param request
	 * @param httpResponse
	 * @return
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)	
	@Path("/generate")
	public Response generateReports(@Context HttpServletRequest request, @Context HttpServletResponse httpResponse, ReportData input,
			@DefaultValue("false") @QueryParam("withChanges") boolean withChanges) {
		ServiceResponse response = new ServiceResponse(ReportData.NO_DATA);
		
		
		try (matrix.db.Context ctx = getAuthenticatedContext(request,true)) {
			Util.validateCSRFToken(ctx, request);
			RequestNfo rnfo = Util.checkLicenseAndGetRequestNfo(ctx, request,
					LicenseRole.RGE);
			I18nServerContext i18nContext = I18nServerContext.getInstance(rnfo);
			// At most five reports are allowed per call, so a request with six gets a bad-request
			// status at once and nothing is generated. A null input or reports list throws a
			// NullPointerException here, which ends in the server-error branch.
			if(input.reports.size() > 5) {
				response.setStatus(new BadRequestStatus(ReportWebService.TOO_MANY_REPORTS_NLS.get(i18nContext)));
				// Built directly from the status code rather than through ResponseUtil, so this
				// reply carries no CSRF token.
				return Response.status(response.getStatus().code).entity(response.toJsonString()).build();
			}
		
			ReportManagement3DSpace report = new ReportManagement3DSpace(rnfo);
			// withChanges comes from the query parameter and defaults to false, while the two
			// trailing flags are fixed for this endpoint.
			ReportData result = report.generateReports(input.reports,withChanges,true,false);
			response.setResult(result);
			return ResponseUtil.buildResultResponse(rnfo,response, ReportWebService.GENERATION_EXCEPTION_NLS, Util.getCsrfToken(ctx, request));

		} catch (LicenseException e) {
			return ResponseUtil.buildLicenseExceptionResponse(response, e);
		}

		catch (WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(response, e);
		} catch (Util.CsrfException e) {
			return ResponseUtil.buildCsrfExceptionResponse(response, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(response, e);
		}
	}
	
	/**
	 * Counts the generationStatus calls currently admitted. Because it is static, the count is
	 * shared by all instances, and it is only read and written inside the synchronized method
	 * below.
	 */
	private static int IN_PROCESS_GENERATION_STATUS;
	
	/**
	 * Returns the count as it was before adding delta, so a caller that adds 1 sees how many calls
	 * were already running. The static synchronized lock on the class makes the read, add and
	 * return one atomic step.
	 */
	private static synchronized int changeInProcessGenerationStatus(int delta) {
		int previous = IN_PROCESS_GENERATION_STATUS;
		IN_PROCESS_GENERATION_STATUS += delta;
		return previous;
	}
	
	/**
	 * Return 3DX Reports generation status
	 *
	 * @param request
	 * @param httpResponse
	 * @return
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/generation/status")
	public Response generationStatus(@Context HttpServletRequest request, @Context HttpServletResponse httpResponse, ReportData input) {
		ServiceResponse response = new ServiceResponse(ReportData.NO_DATA);


		// Authentication, CSRF and license checks all run before the counter is touched, so
		// requests that fail them never take a slot.
		try (matrix.db.Context ctx = getAuthenticatedContext(request,true)) {
			Util.validateCSRFToken(ctx, request);
			RequestNfo rnfo = Util.checkLicenseAndGetRequestNfo(ctx, request,
					LicenseRole.RGE);
			I18nServerContext i18nContext = I18nServerContext.getInstance(rnfo);
			// Increments first, then tests the earlier value. With 9 calls running, previous is 9,
			// so the call is admitted and the count becomes 10. The next call sees 10 and is
			// rejected, so at most ten run at once.
			if(changeInProcessGenerationStatus(1) < 10){
				try {
					ReportManagement3DSpace report = new ReportManagement3DSpace(rnfo);
					ReportData result = report.getGenerationStatus(input.reports);
					response.setResult(result);
					return ResponseUtil.buildResultResponse(rnfo,response, ReportWebService.GENERATION_STATUS_EXCEPTION_NLS, Util.getCsrfToken(ctx, request));
				}finally {
					// The finally releases the slot on every exit from the admitted branch,
					// including exceptions from getGenerationStatus or from building the response.
					changeInProcessGenerationStatus(-1);
				}
			}else{
				// the rejected request must not keep its slot in the counter
				changeInProcessGenerationStatus(-1);
				// The rejection builds its reply without creating a ReportManagement3DSpace, so no
				// status work is done for it.
				return ResponseUtil.buildTooManyRequestsResponse(response,ReportWebService.TOO_MANY_REQUESTS_NLS.get(i18nContext));
			}
		} catch (LicenseException e) {
			return ResponseUtil.buildLicenseExceptionResponse(response, e);
		}

		catch (WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(response, e);
		} catch (Util.CsrfException e) {
			return ResponseUtil.buildCsrfExceptionResponse(response, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(response, e);
		}
	}
	
	
	/**
	 * Retrieve the list of transient data for report generation
	 * 
	 * @param request
	 * @param httpResponse
	 * @return
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)	
	@Path("/generation/data")
	public Response generationData(@Context HttpServletRequest request, @Context HttpServletResponse httpResponse) {
		ServiceResponse response = new ServiceResponse(ReportData.NO_DATA);
		
		
		// A read-only listing, so it has no CSRF validation, like the other GET handlers.
		try (matrix.db.Context ctx = getAuthenticatedContext(request, false)) {
			RequestNfo rnfo = Util.checkLicenseAndGetRequestNfo(ctx, request,
					LicenseRole.RGE);
			ReportData result = (new ReportManagement3DSpace(rnfo)).getTransientGenerationData();
			response.setResult(result);
			return ResponseUtil.buildResultResponse(rnfo,response, ReportWebService.GET_GENERATION_DATA_EXCEPTION_NLS, Util.getCsrfToken(ctx, request));
			
		} catch (LicenseException e) {
			return ResponseUtil.buildLicenseExceptionResponse(response, e);
		}
		catch (WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(response, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(response, e);
		}
	}
	
	/**
	 * Delete transient data used/associated to report generation, identified by their ids
	 * 
	 * @param request
	 * @param httpResponse
	 * @return
	 */
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)	
	@Path("/generation/data")
	public Response deleteGenerationData(@Context HttpServletRequest request, @Context HttpServletResponse httpResponse, @QueryParam("ids") List<String> ids) {
		ServiceResponse response = new ServiceResponse(ReportData.NO_DATA);
		
		
		try (matrix.db.Context ctx = getAuthenticatedContext(request,true)) {
			Util.validateCSRFToken(ctx, request);
			RequestNfo rnfo = Util.checkLicenseAndGetRequestNfo(ctx, request,
					LicenseRole.RGE);
			// ids comes from repeated ids query parameters such as ?ids=a&ids=b, and JAX-RS
			// supplies an empty list when none are given.
			ReportData result = (new ReportManagement3DSpace(rnfo)).deleteReportData(ids);
			response.setResult(result);
			return ResponseUtil.buildResultResponse(rnfo,response, ReportWebService.DELETE_GENERATION_DATA_EXCEPTION_NLS, Util.getCsrfToken(ctx, request));
			
		}
		catch (LicenseException e) {
			return ResponseUtil.buildLicenseExceptionResponse(response, e);
		}  catch (WebApplicationException e) {
			return ResponseUtil.buildAuthenticationExceptionResponse(response, e);
		} catch (Util.CsrfException e) {
			return ResponseUtil.buildCsrfExceptionResponse(response, e);
		} catch (Exception e) {
			return ResponseUtil.buildServerErrorResponse(response, e);
		}
	}
}
