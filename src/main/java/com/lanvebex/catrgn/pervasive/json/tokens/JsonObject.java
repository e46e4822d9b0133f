package com.lanvebex.catrgn.pervasive.json.tokens;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON object node keyed by property name; iteration order follows the backing map.
 */
public class JsonObject implements JsonValue<Map<String, JsonValue<?>>> {

	@Override
	public void accept(JsonValueVisitor visitor) {
		visitor.visit(this);
	}

	private Map<String, JsonValue<?>> entries;

	/**
	 * Create a new empty {@code JsonObject}
	 */
	public JsonObject() {
		this.entries = new HashMap<String, JsonValue<?>>();
	}

	/**
	 * Create a new {@code JsonObject} object with a {@link Map} of entries
	 * @param entries
	 */
	public JsonObject(Map<String, JsonValue<?>> entries) {
		// The map is kept as given, not copied, so changes on either side are shared; a null map
		// makes get and put throw.
		this.entries = entries;
	}

	/**
	 * Get a {@link JsonValue} by name
	 * @param name name of the entry
	 * @return the value of the entry, or null if absent
	 */
	public JsonValue<?> get(String name) {
		return entries.get(name);
	}

	@Override
	public Map<String, JsonValue<?>> getValue() {
		return this.entries;
	}

	/**
	 * Add an entry to the map
	 * @param property
	 * @param value
	 */
	public void put(String property, JsonValue<?> value) {
		// Replaces any existing entry with the same name.
		entries.put(property, value);
	}
}
