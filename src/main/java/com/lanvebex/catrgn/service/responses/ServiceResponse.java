package com.lanvebex.catrgn.service.responses;

import com.lanvebex.catrgn.pervasive.json.JsonProvider;
import com.lanvebex.catrgn.service.schemas.ResponseStatus;
import com.lanvebex.catrgn.service.schemas.Result;

import jakarta.json.JsonObjectBuilder;

import java.util.Set;

/**
 * Answer of a service: the result's own properties plus the "status" of the call.
 */
public class ServiceResponse implements JsonProvider {

	/** Keys a service response adds beside those of its result */
	public static final Set<String> ACCEPTED_KEYS = Set.of("status");

	private Result result;
	private ResponseStatus status;

	/**
	 * status starts null and stays so until setStatus is called.
	 */
	public ServiceResponse(Result result) {
		this.result = result;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public ResponseStatus getStatus() {
		return status;
	}

	public void setStatus(ResponseStatus status) {
		this.status = status;
	}

	@Override
	public void addToJson(JsonObjectBuilder builder) {
		// A null result adds no keys. The status is still written, and always after the result's
		// own keys.
		if (result != null) {
			result.addToJson(builder);
		}
		addProperty(builder, "status", status);
	}
}
