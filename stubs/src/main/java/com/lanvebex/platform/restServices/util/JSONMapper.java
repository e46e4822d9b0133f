// Stand-in for the PLM platform REST layer's JSONMapper: maps a JSON request body onto a Java
// class with JSON-B (the provider on the classpath). An empty or unreadable body throws a
// MatrixException naming the problem.
package com.lanvebex.platform.restServices.util;

import jakarta.json.bind.Jsonb;
import jakarta.json.bind.JsonbBuilder;

import matrix.util.MatrixException;

public class JSONMapper {

	public <T> T getJavaObject(String json, Class<T> type) throws MatrixException {
		if (json == null || json.isBlank()) {
			throw new MatrixException("Empty JSON body for " + type.getSimpleName());
		}
		try (Jsonb jsonb = JsonbBuilder.create()) {
			return jsonb.fromJson(json, type);
		} catch (Exception e) {
			throw new MatrixException("Cannot read " + type.getSimpleName() + " from JSON: " + e.getMessage(), e);
		}
	}
}
