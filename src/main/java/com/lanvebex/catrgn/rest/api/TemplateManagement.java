/*
 * Provides deprecated /template endpoints to release a template's reservation, return its
 * representation through ReportAPI, print the policy and derivative of the Report Model type,
 * export a template as JSON (optionally base64 encoded and compressed), and return an i18n
 * dictionary for the request locale. Each handler opens an authenticated matrix context in
 * try-with-resources; getInfo needs the RGE licence and the others RGD. UnauthorizedException maps
 * to 401, and other caught exceptions map to 500 with their message. The export path reads five
 * template attributes through getTemplateMap and serialises them in a fixed key order.
 */
package com.lanvebex.catrgn.rest.api;

import com.lanvebex.catrgn.factory.ReportAPIFactory;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.otscript.i18nSupport.impl.GwtI18nSupport;
import com.lanvebex.catrgn.pervasive.json.JsonUtil;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;
import com.lanvebex.catrgn.rest.api.exception.ServerException;
import com.lanvebex.catrgn.rest.api.exception.UnauthorizedException;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.variables.RgnVariables;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.MatrixException;

@Deprecated
@Path("/template")
public class TemplateManagement extends AbstractRestApi {
	
	/**
	 * Prints the Report Model type itself, not an instance, selecting its policy and derivative;
	 * getProperties returns the first row as is.
	 */
	private static final ApiServices.QueryInfo TEMPLATE_PROPERTIES_QUERY = new ApiServices.QueryInfo("print type $1", 2, "Report Model", "policy", "derivative");
	
	@POST
	@Deprecated
	@Path("/unlock/{templateid}")
	public Response unlock(@Context HttpServletRequest request, @Context HttpServletResponse response, @PathParam("templateid") String templateid) {
		try (matrix.db.Context ctx = getAuthenticatedContext(request, ApiServices.License.RGD)) {
			// Responds 202 with no body once the reservation on the template is released.
			ApiServices.unreserve(ctx, templateid);
 
			return Response.accepted().build();
		}
		catch (UnauthorizedException u) {
			return Response.serverError().status(Response.Status.UNAUTHORIZED).entity(u.getMessage()).build();
		}
		catch (Exception e) {
			return Response.serverError().status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
	}

	@GET
	@Deprecated
	@Path("/{templateid}")
	public Response getInfo(@Context HttpServletRequest request, @Context HttpServletResponse response, @PathParam("templateid") String templateid) {
		try (matrix.db.Context ctx = getAuthenticatedContext(request, ApiServices.License.RGE)) {
			RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(ctx, request);
	        ReportAPI reportApi = ReportAPIFactory.newInstance().createReportAPI(nfo);
	        
			return Response
					.ok(reportApi.getTemplateRepresentation(templateid).toJson().toString(), MediaType.APPLICATION_JSON)
					.build();
			
		}
		catch (UnauthorizedException u) {
			return Response.serverError().status(Response.Status.UNAUTHORIZED).entity(u.getMessage()).build();
		}
		catch (Exception e) {
			return Response.serverError().status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
	}
	
	@GET
	@Deprecated
	@Path("/type/properties")
	public Response getProperties(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		try (matrix.db.Context ctx = getAuthenticatedContext(request, ApiServices.License.RGD)) {
			// An empty result makes getJsonObject(0) throw IndexOutOfBoundsException, which only
			// the ServerException handler could catch, so it escapes the method.
			return Response.ok(TEMPLATE_PROPERTIES_QUERY.processMQLRequest(ctx).getJsonObject(0).toString(), MediaType.APPLICATION_JSON).build();
		}
		catch (UnauthorizedException u) {
			return Response.serverError().status(Response.Status.UNAUTHORIZED).entity(u.getMessage()).build();
		}
		catch (ServerException e) {
			return Response.serverError().status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
	}

	@GET
	@Path("/download/{templateid}")
	public Response download(@Context HttpServletRequest request,
							 @Context HttpServletResponse response, 
							 @PathParam("templateid") String templateid) {
		
		try (matrix.db.Context ctx = getAuthenticatedContext(request, ApiServices.License.RGD)) {
			 // The export is always a one-element JSON array holding the template map.
			 String jsonARR = JsonUtil.getJson(Collections.singletonList(getTemplateMap(ctx, templateid)));
			 
            if (RgnVariables.COMPRESS_TEMPLATE_EXPORT){
                 ByteArrayOutputStream out = new ByteArrayOutputStream();
                 // Closing the encoding stream at the end of this inner try lets buffered encoded
                 // bytes reach out before toByteArray reads them.
                 try (OutputStream gzipOut = StreamUtil.encode(out, StreamUtil.FILTER_BASE64, StreamUtil.FILTER_COMPRESS)) {
                	// getBytes with no argument uses the platform default charset, so non-ASCII
                	// titles depend on the server setting.
                	StreamUtil.writeAllFromStream(new ByteArrayInputStream(jsonARR.getBytes()), gzipOut);
                 }
                 out.close();
                 
                 return Response.ok(out.toByteArray(), MediaType.APPLICATION_OCTET_STREAM).build();
            } else {
            	// Uncompressed export streams the same JSON bytes unchanged.
            	return Response.ok(new ByteArrayInputStream(jsonARR.getBytes()), MediaType.APPLICATION_OCTET_STREAM).build();
            }
		}
		catch (UnauthorizedException u) {
			return Response.serverError().status(Response.Status.UNAUTHORIZED).entity(u.getMessage()).build();
		}
		catch (Exception e) {
			return Response.serverError().status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
	}
	
	@GET
	@Deprecated
	@Path("/i18n")
	public Response getI18n(@Context HttpServletRequest request, @Context HttpServletResponse response) {
		// getLocale takes the locale from Accept-Language, falling back to the server default when
		// the header is absent.
		try (matrix.db.Context ctx = getAuthenticatedContext(request, ApiServices.License.RGD)) {
			return Response
					.ok(GwtI18nSupport.makeJsonI18nDictionary(ctx, request.getLocale().toLanguageTag()).toString(), MediaType.APPLICATION_JSON)
					.build();
		}
		catch (UnauthorizedException u) {
			return Response.serverError().status(Response.Status.UNAUTHORIZED).entity(u.getMessage()).build();
		}
		catch (Exception e) {
			return Response.serverError().status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
	}
	
	/**
	 * Indices 0 to 4 follow the order of selectables, so reordering that array needs the puts
	 * below changed too. LinkedHashMap keeps the keys in insertion order for the exported JSON,
	 * and the returned map cannot be modified.
	 */
	private Map<String, String> getTemplateMap(matrix.db.Context ctx, String templateId) throws MatrixException, IOException {
		final String[] selectables = {
				"name", "revision", "attribute[Title]",
				"attribute[Input Types]", "attribute[Report Model Data]"
		};
		TclArray busPrint = MQLServices.tclPrintSelect(ctx, "bus", templateId, selectables);
		Map<String, String> templateMap = new LinkedHashMap<>();
		templateMap.put("name", busPrint.getString(0));
		templateMap.put("revision", busPrint.getString(1));
		templateMap.put("title", busPrint.getString(2));
		templateMap.put("inputTypes", busPrint.getString(3));
		templateMap.put("reportModelData", busPrint.getString(4));
		return Collections.unmodifiableMap(templateMap);
	}
	
}
