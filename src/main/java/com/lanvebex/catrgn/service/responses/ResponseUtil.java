/*
 * Static helpers that turn a ServiceResponse into a JAX-RS Response. On the success path, the
 * response's Result fills in the final status, using the CSRF token details and a success text
 * resolved for the request's locale. Each exception path logs the exception and replaces the
 * response status with a status subclass that carries an HTTP code. It then sends that code with
 * the response serialized to JSON. The too-many-requests path sets its status in the same way but
 * logs nothing.
 */
package com.lanvebex.catrgn.service.responses;

import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.service.Util;
import com.lanvebex.catrgn.service.schemas.AuthenticationIssueStatus;
import com.lanvebex.catrgn.service.schemas.BadRequestStatus;
import com.lanvebex.catrgn.service.schemas.CsrfIssueStatus;
import com.lanvebex.catrgn.service.schemas.FailedStatus;
import com.lanvebex.catrgn.service.schemas.TooManyRequestsStatus;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.Map;

import matrix.util.MatrixException;

public class ResponseUtil {

	public static Response buildResultResponse(RequestNfo nfo, ServiceResponse serviceResponse, I18nString success, Map<String, String> csrfMap) {
		// The map holds the token name under the key "csrfTokenName" and the token value under
		// that name. For example, {csrfTokenName: X-Token, X-Token: abc} gives csrfToken = X-Token
		// and csrfTokenName = abc, which matches the (name, value) order that fillResponse
		// expects.
		String csrfToken = csrfMap.get("csrfTokenName");
		String csrfTokenName = csrfMap.get(csrfToken);
		// The Result decides the final status from its own state, so the success text may end up
		// as a failure message.
		return serviceResponse.getResult().fillResponse(serviceResponse, csrfToken, csrfTokenName, success.get(I18nServerContext.getInstance(nfo))).build();
	}

	public static Response buildBadRequestResponse(ServiceResponse serviceResponse, Exception e) {
		String message = e.getMessage();
		Logger.error(message, e);
		serviceResponse.setStatus(new BadRequestStatus(message));
		// The HTTP code is read back from the status just set, so the code always matches the
		// status in the JSON body (400 here).
		return Response.status(serviceResponse.getStatus().code).entity(serviceResponse.toJsonString()).build();
	}

	public static Response buildLicenseExceptionResponse(ServiceResponse serviceResponse, LicenseException e) {
		String message = e.getMessage();
		Logger.error(message, e);
		// License failures are reported as authentication issues, so the client sees 401.
		serviceResponse.setStatus(new AuthenticationIssueStatus(message));
		return Response.status(serviceResponse.getStatus().code).entity(serviceResponse.toJsonString()).build();
	}

	public static Response buildAuthenticationExceptionResponse(ServiceResponse serviceResponse, WebApplicationException e) {
		String message = e.getMessage();
		Logger.error(message, e);
		serviceResponse.setStatus(new AuthenticationIssueStatus(message));
		return Response.status(serviceResponse.getStatus().code).entity(serviceResponse.toJsonString()).build();
	}

	public static Response buildCsrfExceptionResponse(ServiceResponse serviceResponse, Util.CsrfException e) {
		Logger.error(e.getMessage(), e);
		// The exception message goes only to the log; the client gets the fixed CSRF message with
		// 403.
		serviceResponse.setStatus(new CsrfIssueStatus());
		return Response.status(serviceResponse.getStatus().code).entity(serviceResponse.toJsonString()).build();
	}

	public static Response buildServerErrorResponse(ServiceResponse serviceResponse, Exception e) {
		// MatrixException is rendered with toString instead of getMessage; every status built here
		// maps to 500.
		String message = e instanceof MatrixException?e.toString():e.getMessage();
		Logger.error(message, e);
		serviceResponse.setStatus(new FailedStatus(message));
		return Response.status(serviceResponse.getStatus().code).entity(serviceResponse.toJsonString()).build();
	}

	public static Response buildTooManyRequestsResponse(ServiceResponse serviceResponse, String message) {
		// Unlike the exception paths, nothing is logged; the caller's message goes to the client
		// unchanged.
		serviceResponse.setStatus(new TooManyRequestsStatus(message));
		return Response.status(serviceResponse.getStatus().code).entity(serviceResponse.toJsonString()).build();
	}

}
