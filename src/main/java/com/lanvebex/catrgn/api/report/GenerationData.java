/*
 * Generation variant whose JSON always starts with reportDataId, whatever the on-the-fly flag
 * says.
 */
package com.lanvebex.catrgn.api.report;

import jakarta.json.JsonObjectBuilder;

/**
 * {@link Generation} whose JSON always contains the report data id.
 *
 */
public class GenerationData extends Generation {

	public GenerationData() {
		super();
	}

	public GenerationData(String reportDataId, String status, String message, String generationEntry, String completionEntry) {
		super(reportDataId, status, message, generationEntry, completionEntry);
	}

	@SuppressWarnings("nls")
	@Override
	public void addToJson(JsonObjectBuilder builder) {
		// This method does not call super.addToJson, so the four keys are written here directly,
		// with reportDataId first.
		addProperty(builder, "reportDataId", reportDataId);
		addProperty(builder, "status", status);
		addProperty(builder, "message", message);
		addProperty(builder, "remainingTime", remainingTime);
	}
}
