/*
 * Result that carries a JSON object of editable texts and writes it under "editableTexts". Errors
 * are recorded through the inherited addError, tied to an Id.
 */
package com.lanvebex.catrgn.service.schemas;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

public class EditableData extends Result {
	public void setEditableTexts(JsonObject editableTexts) {
		this.editableTexts = editableTexts;
	}
	JsonObject editableTexts;
	public void setError (String error, Id id) {
		this.addError(error, id);
	}
	@Override
	public void addToJson(JsonObjectBuilder builder) {
		// When no texts were set, an empty object is written, so the "editableTexts" key is always
		// present in the output.
		if (editableTexts == null) {
			builder.add("editableTexts", Json.createObjectBuilder().build());
		}
		else {
			builder.add("editableTexts", editableTexts);
		}
	}
	String error;	
}
