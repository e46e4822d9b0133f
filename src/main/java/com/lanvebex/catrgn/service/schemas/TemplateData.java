/*
 * Collects templates for a result and turns the result's errors into an HTTP response. With no
 * errors the status is success with 200. With errors it is partial success when at least one
 * template was added, and failure otherwise.
 */
package com.lanvebex.catrgn.service.schemas;

import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.service.responses.ServiceResponse;

import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class TemplateData extends Result {
	/**
	 * Result object without any template
	 */
	public static TemplateData NO_DATA = new TemplateData();
	/**
	 * Starts as the immutable empty list; addData swaps in an ArrayList on the first add, since
	 * adding to the empty list would throw.
	 */
	public List<Template> templates = Collections.emptyList();

	public void addData(Template data) {
		if (templates.isEmpty())
			templates = new ArrayList<>();
		templates.add(data);
	}

	@Override
	public void addToJson(JsonObjectBuilder builder) {
		if (templates.size() > 0)
			this.addProperty(builder, "templates", templates);
	}

	@Override
	public Response.ResponseBuilder fillResponse(ServiceResponse result, String name, String value, String basicErrorMessage) {
		ResponseStatus status;
		Response.ResponseBuilder jsonResponse;
		if (this.errors.isEmpty()) { // full success
			status = new SuccessStatus(name, value);
			result.setStatus(status);
			jsonResponse = Response.ok(result.toJsonString());
		} else {
			if (templates.isEmpty())
				status = new FailedStatus(basicErrorMessage);
			else
				status = new PartialSuccessStatus(name, value, basicErrorMessage);
			result.setStatus(status);
			this.errors.forEach(e -> status.addInformation(e));
			// The code comes from whichever status class was chosen, and the errors are added as
			// status information before result.toJsonString runs.
			jsonResponse = Response.status(status.code).entity(result.toJsonString());
		}
		return jsonResponse;
	}

	/**
	 * Keeps only the errors that are ObjectIdResultError, and returns an empty list when errors is
	 * null.
	 */
	public List<ObjectIdResultError> getErrors() {
		return this.errors == null ? Collections.emptyList()
				: this.errors.stream().filter(e -> e instanceof ObjectIdResultError).map(e -> (ObjectIdResultError) e)
						.collect(Collectors.toList());
	}
}
