/*
 * Serves GET /outputformat/policies, which authenticates with an RGR license check, prints the
 * policies of the "Report Template" type through MQL and returns them as JSON.
 */
package com.lanvebex.catrgn.rest.api;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.rest.api.exception.ServerException;
import com.lanvebex.catrgn.rest.api.exception.UnauthorizedException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * Manage output format policy
 */
@Deprecated
@Path("/outputformat")
public class OFManagement extends AbstractRestApi {

	/**
	 * With selectIndex 2, "Report Template" fills $1 and "policy" is the only select, giving
	 * "print type $1 select $2 dump tcl" with one "policy" property per row.
	 */
	private static final ApiServices.QueryInfo OF_POLICIES_QUERY = new ApiServices.QueryInfo("print type $1", 2, "Report Template", "policy");

	@Path("/policies")
	@GET
	@Deprecated
	public Response getPolicies(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		// The try-with-resources closes the context once the response is built.
		try (matrix.db.Context context = getAuthenticatedContext(request, ApiServices.License.RGR)) {
			// The first row's policy is a JSON array when the type has several policies and a
			// single string otherwise.
			return Response.ok(OF_POLICIES_QUERY.processMQLRequest(context).getJsonObject(0).get("policy").toString(), MediaType.APPLICATION_JSON).build();
		} catch (UnauthorizedException e) {
			// A failed license check is answered with 401.
			return Response.serverError().status(Response.Status.UNAUTHORIZED).entity(e.getMessage()).build();
		} catch (ServerException e) {
			Logger.error("Failed to getPolicies", e);
			return Response.serverError().status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
	}
}
