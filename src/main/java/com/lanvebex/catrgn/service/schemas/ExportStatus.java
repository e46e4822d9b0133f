/*
 * Collects the templates gathered for export and the objects that failed, then renders them as
 * JSON and chooses the HTTP status. addTemplate and addFailed fill the state. addToJson writes the
 * version and the template array, and adds an exportStatus.failed list only when failures exist.
 * fillResponse reports failure when nothing was exported, plain success when nothing failed, and
 * partial success otherwise.
 */
package com.lanvebex.catrgn.service.schemas;

import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.service.responses.ServiceResponse;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExportStatus extends Result {
	
	/**
	 * Starts as the shared immutable empty list, and addTemplate swaps in an ArrayList on the
	 * first add. Additions must therefore go through addTemplate, not through the field.
	 */
	public List<Template> templates = Collections.emptyList();
	/**
	 * A LinkedHashMap keeps failures in the order they were reported; a second failure for an
	 * equal ObjectId replaces the earlier message.
	 */
	Map<ObjectId, String> failed = Collections.emptyMap();

	public String version;

	public void addTemplate(Template template) {
		if (templates.isEmpty()) {
			templates = new ArrayList<Template>();
		}
		templates.add(template);
	}

	public void addFailed(String message, ObjectId objectId) {
		if (failed.isEmpty()) {
			failed = new LinkedHashMap<ObjectId, String>();
		}
		failed.put(objectId, message);
	}

	public ExportStatus () {
		super();
	}

	public ExportStatus(String version) {
		super();
		this.version = version;
	}

	public JsonObject getJson() {
		JsonObjectBuilder builder = Json.createObjectBuilder();
		addToJson(builder);
		return builder.build();
	}

	@Override
	public void addToJson(JsonObjectBuilder builder) {
		JsonArrayBuilder templateBuilder = Json.createArrayBuilder();
		templates.forEach(template->templateBuilder.add(template.jsonForImportExport()));
		// version must be non-null (set by the String constructor), because JsonObjectBuilder.add
		// rejects a null value.
		builder.add("version", version);	
		builder.add("templates", templateBuilder.build());
		if (!failed.isEmpty()) {
			JsonArrayBuilder failedBuilder = Json.createArrayBuilder();
			failed.forEach((objectId, message) -> {
				JsonObjectBuilder templateFailedBuilder = Json.createObjectBuilder();
				templateFailedBuilder.add("reference", objectId.toJson());
				templateFailedBuilder.add("message", message);
				failedBuilder.add(templateFailedBuilder.build());
			});
			JsonObjectBuilder statusBuilder = Json.createObjectBuilder();
			statusBuilder.add("failed", failedBuilder.build());
			builder.add("exportStatus", statusBuilder.build());
		}
	}
	
	@Override
	public Response.ResponseBuilder fillResponse(ServiceResponse serviceResponse, String csrfTokenName, String csrfTokenValue, String success) {
		// Nothing exported means the whole export fails with 500, and the success text is used as
		// the failure message.
		if (templates.isEmpty()) {
			ResponseStatus status = new FailedStatus(success);
			serviceResponse.setStatus(status);
			return Response.status(status.code).entity(serviceResponse.toJsonString());
		}
		else if (failed.isEmpty()) {
			return super.fillResponse(serviceResponse, csrfTokenName, csrfTokenValue, success);
		}
		else {
			// Some templates were exported and some failed, so the result is partial success,
			// which also carries the CSRF token.
			ResponseStatus status = new PartialSuccessStatus(csrfTokenName, csrfTokenValue, success);
			serviceResponse.setStatus(status);
			return Response.status(status.code).entity(serviceResponse.toJsonString());			
		}
	}
}
