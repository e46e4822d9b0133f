/*
 * Result that tracks an import from raw template JSON. Imported templates are kept as prebuilt
 * JSON entries; failed ones keep both their original JSON and a failure entry. addToJson writes
 * the failed templates back under version 1.0, plus an importStatus object with failed and
 * imported arrays that is left out when both are empty. getJson also adds a csrf block built from
 * the map passed to setCsrf. fillResponse reports failure (500) when any import failed and
 * otherwise defers to Result.
 */
package com.lanvebex.catrgn.service.schemas;

import com.lanvebex.catrgn.api.exception.ApiException;
import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.service.responses.ServiceResponse;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ImportStatus extends Result{
	/**
	 * Each list begins as the immutable empty list and is replaced by an ArrayList on its first
	 * add.
	 */
	List<JsonObject> notImportedTemplates = Collections.emptyList();
	List<JsonObject> failed = Collections.emptyList();
	List<JsonObject> imported = Collections.emptyList();
	public void addTemplate(Template template, ObjectId reference, String id) {
		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("reference", reference.toJson());
		builder.add("id", id);
		builder.add("importedId", template.id);
		// Unlike ImportExportData.Imported, the imported TNR here also carries the template title.
		builder.add("imported", new TNR(template.type, template.name, template.revision, template.title).toJson());
		if (imported.isEmpty()) {
			imported = new ArrayList<JsonObject>();
		}
		imported.add(builder.build());
	}
	
	/**
	 * Logs the error, keeps the template's own JSON for sending back, and adds a failure entry
	 * with code, message and the template's id. The JSON must therefore contain a string "id".
	 */
	public void addFailed(ApiException e, JsonObject jsonObject) {
		Logger.error(e.getMessage(), e);
		if (failed.isEmpty()) {
			failed = new ArrayList<JsonObject>();
		}
		if (notImportedTemplates.isEmpty()) {
			notImportedTemplates = new ArrayList<JsonObject>();
		}
		notImportedTemplates.add(jsonObject);
		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("code", String.valueOf(e.getCodeNumber()));
		builder.add("message", e.getMessage());
		builder.add("id", jsonObject.getString("id"));
		failed.add(builder.build());
	}
	
	/**
	 * setCsrf must be called first, because buildCsrf reads that map.
	 */
	public JsonObject getJson(String requestUri) {
		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("csrf", buildCsrf());
		addToJson(builder);
		return builder.build();
	}
	private JsonObjectBuilder buildCsrf() {
		// Same layout as in ResponseUtil: the name sits under "csrfTokenName" and the value under
		// that name.
		String csrfTokenName = csrfMap.get("csrfTokenName");
		String csrfTokenValue = csrfMap.get(csrfTokenName);
		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("name", csrfTokenName);
		builder.add("value", csrfTokenValue);
		return builder;
	}

	private Map<String, String> csrfMap;
	
	public void setCsrf(Map<String, String> csrfMap) {
		this.csrfMap = csrfMap;
	}

	@Override
	public void addToJson(JsonObjectBuilder builder) {
		JsonArrayBuilder templateBuilder = Json.createArrayBuilder();
		notImportedTemplates.forEach(template->templateBuilder.add(template));
		builder.add("version", ImportExportData.VERSION_1_0);	
		builder.add("templates", templateBuilder.build());
		// Created only when there is something to put in it, so an import with no failures and no
		// imports writes no importStatus key.
		JsonObjectBuilder statusBuilder = null;
		if (!failed.isEmpty()) {
			JsonArrayBuilder failedBuilder = Json.createArrayBuilder();
			failed.forEach(object->failedBuilder.add(object));
			if (statusBuilder == null) {
				statusBuilder = Json.createObjectBuilder();
			}
			statusBuilder.add("failed", failedBuilder.build());
		}
		if (!imported.isEmpty()) {
			JsonArrayBuilder importedBuilder = Json.createArrayBuilder();
			imported.forEach(object->importedBuilder.add(object));
			if (statusBuilder == null) {
				statusBuilder = Json.createObjectBuilder();
			}
			statusBuilder.add("imported", importedBuilder.build());
		}
		if (statusBuilder != null) {
			builder.add("importStatus", statusBuilder.build());			
		}
	}
	
	@Override
	public Response.ResponseBuilder fillResponse(ServiceResponse serviceResponse, String csrfTokenName, String csrfTokenValue, String success) {
		// A single failure fails the whole response, even when other templates were imported.
		if (failed.isEmpty()) {
			return super.fillResponse(serviceResponse, csrfTokenName, csrfTokenValue, success);
		}
		else {
			ResponseStatus status = new FailedStatus(success);
			serviceResponse.setStatus(status);
			return Response.status(status.code).entity(serviceResponse.toJsonString());
		}
	}
}
