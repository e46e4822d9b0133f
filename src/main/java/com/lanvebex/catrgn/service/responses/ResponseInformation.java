/*
 * Wraps one ResultError as a JSON provider and writes that error's own fields straight into the
 * builder it is given.
 */
package com.lanvebex.catrgn.service.responses;

import com.lanvebex.catrgn.pervasive.json.JsonProvider;
import com.lanvebex.catrgn.service.schemas.ResultError;

import jakarta.json.JsonObjectBuilder;

public class ResponseInformation implements JsonProvider {
	public ResultError resultError;
	public ResponseInformation() {}
	public ResponseInformation(ResultError error) { this.resultError = error; }
	@Override
	public void addToJson(JsonObjectBuilder builder) {
		// Needs resultError to be set first, because the no-argument constructor leaves it null.
		resultError.addToJson(builder);
	}
}
