package com.lanvebex.catrgn.pervasive.json.tokens;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * JSON array node; element order is insertion order.
 */
public class JsonArray implements JsonValue<List<JsonValue<?>>> {

	private List<JsonValue<?>> values;

	/**
	 * Create a new empty {@code JsonArray}
	 */
	public JsonArray() {
		this.values = new ArrayList<JsonValue<?>>();
	}

	/**
	 * Create a new {@link JsonArray} with values from a collection of {@link JsonValue} elements
	 * @param values {@link Collection} of JsonValue elements
	 */
	public JsonArray(Collection<JsonValue<?>> values) {
		// The collection is copied, so later changes to the argument do not reach this array; a
		// null collection throws.
		this.values = new ArrayList<JsonValue<?>>(values);
	}

	@Override
	public void accept(JsonValueVisitor visitor) {
		visitor.visit(this);		
	}

	/**
	 * Add an element to the array
	 * @param element the JsonValue to add
	 */
	public void add(JsonValue<?> element) {
		this.values.add(element);
	}

	@Override
	public List<JsonValue<?>> getValue() {
		// Returns the live list, not a copy: callers that modify it change this array.
		return this.values;
	}
}
