/*
 * Exposes deprecated JAX-RS endpoints under /report to create a report from a JSON body, mark a
 * report as running and start its generation, list reports together with their PLM input objects,
 * and download a named file of a report. Each handler opens an authenticated matrix context in
 * try-with-resources, so it is closed once the response is built, and most build a RequestNfo and
 * then a ReportAPI from it. UnauthorizedException becomes 401 with its message as body, and other
 * caught failures become 500. The listing handler runs the shared report query, then runs one bus
 * or connection query per PLM input, built from the select arrays and a matchlist clause.
 */
package com.lanvebex.catrgn.rest.api;

import com.lanvebex.catrgn.connector.interfaces.InputData;
import com.lanvebex.catrgn.engine.report.generation.util.JobUtil;
import com.lanvebex.catrgn.factory.ReportAPIFactory;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.json.JsonUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.lanvebex.catrgn.reportNav.services.interfaces.InputParameter;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;
import com.lanvebex.catrgn.rest.api.exception.ServerException;
import com.lanvebex.catrgn.rest.api.exception.UnauthorizedException;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
@Path("/report")
public class ReportManagement extends AbstractRestApi {
	
	/**
	 * Selectables appended after the four bus query arguments in newBusQueryInfoMatching; their
	 * length also sizes that method's buffer, so adding a select needs no other change.
	 */
	private static final String[] BASIC_BUS_SELECTS = new String[]{
			"physicalid", "id", "type", "name", "revision", "description", "owner",
			"attribute[PLMEntity.PLM_ExternalID]", "attribute[Title]", "attribute[PLMEntity.V_Name]"
	};
	
	/**
	 * Selectables appended after the two connection query arguments in
	 * newConnectionQueryInfoMatching, which sizes its buffer from this length.
	 */
	private static final String[] BASIC_CONN_SELECTS = new String[]{
			"physicalid", "id", "type", "name",
			"attribute[PLMInstance.PLM_ExternalID]", "attribute[Title]", "attribute[PLMInstance.V_Name]"
	};
	
	/**
	 * The three values after the count fill the three placeholders (type CATReportReference, any
	 * name, any revision); everything after them is read back as selects for each report found.
	 */
	private static final ApiServices.QueryInfo REPORT_QUERY = new ApiServices.QueryInfo(
			"temp query bus $1 $2 $3", 4, 
			"CATReportReference", "*", "*", "type", "physicalid", "name", "revision", "description", "owner", 
			"attribute[PLMEntity.PLM_ExternalID]", "attribute[PLMEntity.V_Name]",
			"attribute[ReportInputInformation]", "current", "vault", "organization", "project",
			"reserved", "reservedby", "reservedcomment", "reservedstart",
			"policy", "from[RGNReportDataRelation].to.attribute[RGNGenerationMessage]",
			"from[RGNReportDataRelation].to.attribute[RGNGenerationDuration]",
			"from[RGNReportDataRelation].to.attribute[RGNGenerationData]",
			"from[RGNReportDataRelation].to.physicalid", "from[Pending Job].to.physicalid",
			"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.element.physicalid");

	@POST
	@Deprecated
	@Path("/")
	public Response create(@Context HttpServletRequest request, @Context HttpServletResponse response, String body) {
		// RGE licence is required here; the context is closed automatically at the end of the try,
		// including on the error paths.
		try (matrix.db.Context ctx = getAuthenticatedContext(request, ApiServices.License.RGE)) {
			RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(ctx, request);
			ReportAPI reportApi = ReportAPIFactory.newInstance().createReportAPI(nfo);
	        
			// A missing array key makes getJsonArray return null, so the size call below throws
			// and the request ends as a 500.
			JsonObject json = JsonUtil.getObject(body);
			
			// read input parameters
			JsonArray paramsTypes = json.getJsonArray("inputParameterTypes");
			JsonArray paramsValues = json.getJsonArray("inputParameterIds");
			JsonArray paramsTypePLM = json.getJsonArray("inputParameterIsPLM");
			
			List<InputData> inputParameters = new ArrayList<>(paramsTypes.size());
	
			// The three arrays are parallel: index i gives the type, the list of ids and the PLM
			// flag of one input, so shorter ids or flag arrays throw IndexOutOfBoundsException.
			// The flag must be a JSON string, and Boolean.valueOf is true only for "true" in any
			// case. Example: types ["Part"], ids [["a","b"]], flags ["true"] gives one InputData
			// with values [a, b], type Part and PLM true.
			for (int i = 0, length = paramsTypes.size(); i < length; i++) {
				JsonArray paramValue = paramsValues.getJsonArray(i);
				List<String> paramsValuesAdd = new ArrayList<>();
				for (int j = 0, lengthJ = paramValue.size(); j < lengthJ; j++) {
					paramsValuesAdd.add(paramValue.getString(j));
				}
				inputParameters.add(InputData.newData(paramsValuesAdd, paramsTypes.getString(i),
						Boolean.valueOf(paramsTypePLM.getString(i))));
			}
	
			// name, title, description, templateId and outputFormatId must be present strings or
			// getString throws; only configurationId is optional and is passed as null when
			// absent.
			CATRgnIReport report = reportApi.createNewReport(
											json.getString("name"), 
											json.getString("title"), 
											json.getString("description"), 
											json.getString("templateId"), 
											json.getString("outputFormatId"), 
											inputParameters, 
											json.containsKey("configurationId") ? json.getString("configurationId") : null);
			
			// link an already existing generated document to the report
			if (json.containsKey("reportDocumentId") && !json.getString("reportDocumentId").isEmpty()){
				// An empty reportDocumentId is treated like an absent one and links nothing.
				report.setGeneratedDocumentId(json.getString("reportDocumentId"));
			}
			
			return Response.ok(report.toJson().toString(), MediaType.APPLICATION_JSON).build();
		}
		catch (UnauthorizedException u) {
			return Response.serverError().status(Response.Status.UNAUTHORIZED).entity(u.getMessage()).build();
		}
		catch (Exception e) {
			return Response.serverError().status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
	}
	
	@POST
	@Deprecated
	@Path("/generate/{reportid}")
	public Response generate(@Context HttpServletRequest request, @Context HttpServletResponse response, @PathParam("reportid") String reportId) {
		// mark the report as running, then start its generation
		try (matrix.db.Context ctx = getAuthenticatedContext(request, ApiServices.License.RGE)) {
			RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(ctx, request);
	        ReportAPI reportApi = ReportAPIFactory.newInstance().createReportAPI(nfo);
	        
	        // refresh report Status
	        ReportDataServices.pushStatus(nfo, reportId, "Running", "0");
	        
	        reportApi.runReportGeneration(reportId, true, false, false, request);
	        
	        // 202 with no body: the caller gets no report data here and must poll the listing
	        // endpoint for progress.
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
	@Path("/")
	public Response get(@Context HttpServletRequest request, @Context HttpServletResponse response, @DefaultValue("") @QueryParam("physicalids") String physicalids) {
		try (matrix.db.Context ctx = getAuthenticatedContext(request, ApiServices.License.RGE)) {
            RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(ctx, request);
            ReportAPI reportApi = ReportAPIFactory.newInstance().createReportAPI(nfo);
            
            // physicalids defaults to the empty string when the query parameter is absent.
            JsonArray entities = REPORT_QUERY
            		.addWhereIdMatchClause(physicalids)
            		.processMQLRequest(ctx);
			
            JsonArrayBuilder jobBuilder = Json.createArrayBuilder();
            // One object shared by all reports, so PLM inputs from every report are collected into
            // the same connectedInputs value.
            JsonObjectBuilder connectedInputBuilder = Json.createObjectBuilder();
			for (JsonObject entity : entities.getValuesAs(JsonObject.class)) {
				CATRgnIReport report = reportApi.getReport(entity.getString("physicalid"));
				jobBuilder.add(report.toJson());
    			JobUtil.getJobCurrentStatus(ctx, report.getReportDataId());
    			report.getParameters().forEach(data -> {
    				// Only PLM inputs are looked up; relationships go through the connection query
    				// and other PLM objects through the bus query.
    				if (!data.isPLMObject()) return;
    				
    				try {
    					if (data.isRelationship())
    						newConnectionQueryInfoMatching(data.getTypeSimpleName(), "physicalid", data.getValues())
    							.processMQLRequestAndCollectToObject(ctx, connectedInputBuilder);
    					else
    						newBusQueryInfoMatching(data.getTypeSimpleName(), "physicalid", data.getValues())
    							.processMQLRequestAndCollectToObject(ctx, connectedInputBuilder);
					} catch (FrameworkException | IOException e) {
						// A failing lookup is only logged, so one bad input leaves its objects out
						// of connectedInputs without failing the whole listing.
						Logger.warn(e.getMessage(), e);
					}
    			});
            }
			// Response shape: {"reports": [report JSON...], "connectedInputs": {collected
			// objects}}.
			Map<String, JsonValue> map = new HashMap<>();
			map.put("reports", jobBuilder.build());
			map.put("connectedInputs", connectedInputBuilder.build());
			
			return Response.ok(JsonUtil.getJson(map), MediaType.APPLICATION_JSON).build();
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
	@Path("/download/{reportid}/{filename}")
	public Response download(@Context HttpServletRequest request, @Context HttpServletResponse response, @PathParam("reportid") String reportid, @PathParam("filename") String filename) {
		try (matrix.db.Context ctx = getAuthenticatedContext(request, ApiServices.License.RGE)) {
			return ApiServices.downloadFileNamed(ctx, response, reportid, filename);
		}
		catch (UnauthorizedException u) {
			return Response.serverError().status(Response.Status.UNAUTHORIZED).entity(u.getMessage()).build();
		}
		catch (ServerException e) {
			// Only ServerException is mapped here; any other runtime exception leaves the method
			// uncaught.
			return Response.serverError().status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
	}
	
	/**
	 * Arguments are ordered type, where clause, then selects, matching $1 and $2. Example: type X,
	 * field physicalid, values [a, b] gives the clause physicalid matchlist 'a,b' ','. The buffer
	 * is exactly two plus the select count, so toArray fills it without reallocating.
	 */
	private ApiServices.QueryInfo newConnectionQueryInfoMatching(String type, String field, List<String> values) {
		String[] buffer = new String[BASIC_CONN_SELECTS.length + 2];
		List<String> args = new ArrayList<>();
		Collections.addAll(args, type, field + " matchlist '" + toMatchList(values) + "' ','");
		Collections.addAll(args, BASIC_CONN_SELECTS);
		return new ApiServices.QueryInfo("query connection type $1 where $2", 3, args.toArray(buffer));
	}
	
	/**
	 * Same as the connection builder but for business objects: name and revision are wildcards,
	 * and the clause fills $4.
	 */
	private ApiServices.QueryInfo newBusQueryInfoMatching(String type, String field, List<String> values) {
		String[] buffer = new String[BASIC_BUS_SELECTS.length + 4];
		List<String> args = new ArrayList<>();
		Collections.addAll(args, type, "*", "*", field + " matchlist '" + toMatchList(values) + "' ','");
		Collections.addAll(args, BASIC_BUS_SELECTS);
		return new ApiServices.QueryInfo("temp query bus $1 $2 $3 where $4", 5, args.toArray(buffer));
	}
	
	/**
	 * Joins values with commas after dropping any that contain a single quote, which would
	 * otherwise end the quoted matchlist literal early. Example: [a, b'c, d] gives a,d, and an
	 * empty list gives the empty string. Null values are kept and String.join writes them as the
	 * text null.
	 */
	private static String toMatchList(List<String> values) {
		List<String> items = new ArrayList<>(values.size());
		for (String value : values) {
			if (value == null || value.indexOf('\'') < 0) {
				items.add(value);
			}
		}
		return String.join(",", items);
	}

}
