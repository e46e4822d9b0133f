/*
 * Every context given to subclasses passes through ApiServices.ensureSecurityContext, which gives
 * a session without a role the user's default security context, prefixed with "ctx::" if needed.
 * The License overloads authenticate first and then run the license check, so a failed check
 * surfaces as UnauthorizedException.
 */
package com.lanvebex.catrgn.rest.api;

import com.lanvebex.catrgn.rest.api.ApiServices.License;
import com.lanvebex.catrgn.rest.api.exception.ServerException;
import com.lanvebex.catrgn.rest.api.exception.UnauthorizedException;
import com.lanvebex.platform.restServices.RestService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.InternalServerErrorException;

import matrix.db.Context;

public abstract class AbstractRestApi extends RestService {

	protected Context getAuthenticatedContext(HttpServletRequest request, License license) throws UnauthorizedException, ServerException {
		return getAuthenticatedContext(request, false, license);
	}

	protected Context getAuthenticatedContext(HttpServletRequest request) {
		return getAuthenticatedContext(request, false);
	}

	protected Context getAuthenticatedContext(HttpServletRequest request, boolean superUser, License license) throws UnauthorizedException, ServerException {
		// The role is set before the license check, which runs against this context.
		Context context = getAuthenticatedContext(request, superUser);
		ApiServices.checkLicense(context, license);
		return context;
	}

	@Override
	protected Context getAuthenticatedContext(HttpServletRequest request, boolean superUser) {
		Context context = super.getAuthenticatedContext(request, superUser);
		try {
			return ApiServices.ensureSecurityContext(context);
		} catch (Exception e) {
			// A failure while setting the role becomes an HTTP 500 instead of a checked exception.
			throw new InternalServerErrorException(e);
		}
	}
}
