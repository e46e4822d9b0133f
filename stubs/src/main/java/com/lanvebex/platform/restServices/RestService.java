// Stand-in for the PLM platform REST layer's RestService: the resources' base class. It gives a
// kernel stand-in Context for the request's user: the servlet's remote user, else the user named
// by the system property "plm.rest.user". With neither, the request is answered 401.
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import com.lanvebex.platform.model.services.KernelStore;

import matrix.db.Context;

public abstract class RestService {

	/**
	 * The user's default security context is set on the Context when the person has one.
	 *
	 * @param securityContextMandatory when true a user without one gets the kernel stand-in's default
	 *                                 (KernelStore.contextFor).
	 */
	protected Context getAuthenticatedContext(HttpServletRequest request, boolean securityContextMandatory) {
		String user = request == null ? null : request.getRemoteUser();
		if (user == null || user.isEmpty()) {
			user = System.getProperty("plm.rest.user");
		}
		if (user == null || user.isEmpty()) {
			throw new WebApplicationException(Response.Status.UNAUTHORIZED);
		}
		Context context = KernelStore.contextFor(user, securityContextMandatory);
		if (context == null) {
			throw new WebApplicationException(Response.Status.UNAUTHORIZED);
		}
		return context;
	}
}
