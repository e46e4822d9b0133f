package com.lanvebex.catrgn.api.common;

import com.lanvebex.catrgn.pervasive.json.JsonProvider;

import jakarta.json.JsonObjectBuilder;

/**
 * Base data of the API: an object known by its id.
 *
 */
public class Data implements JsonProvider {

	/**
	 * Public and mutable, so the id can be set or replaced after construction.
	 */
	public String id;

	public Data() {
		super();
	}

	public Data(String id) {
		this.id = id;
	}

	@Override
	public void addToJson(JsonObjectBuilder builder) {
		addProperty(builder, "id", id);
	}
}
