/*
 * Converts plain Java objects into JSON tokens by testing the runtime type in a fixed order and
 * wrapping the object in the matching JsonValue; the shared FACTORY instance serves callers.
 */
package com.lanvebex.catrgn.pervasive.json.tokens;

import java.util.Collection;
import java.util.Map;

public class JsonValueFactory {

	public static final JsonValueFactory FACTORY = new JsonValueFactory();

	/**
	 * Instantiation of a {@link JsonValue} depending on the type of {@link Object}
	 * @param instance
	 * @return the matching {@link JsonValue}, a {@link JsonNull} for null
	 */
	@SuppressWarnings("unchecked")
	public JsonValue<?> make(Object instance) {
		JsonValue<?> result = null;
		if (instance instanceof Boolean) {
			result = new JsonBoolean((Boolean)instance);
		} else if (instance instanceof Collection<?>) {
			// Unchecked cast: the elements are not checked to be JsonValue, and JsonArray copies
			// them into its own list.
			result = new JsonArray((Collection<JsonValue<?>>) instance);
		} else if (instance instanceof Double){
			result = new JsonNumber((double)instance);
		} else if (instance instanceof Float) {
			result = new JsonNumber((float)instance);
		} else if (instance instanceof Integer) {			
			result = new JsonNumber((int)instance);
		} else if (instance instanceof Map<?,?>) {
			// Also unchecked; JsonObject keeps this map itself, so later changes to it show in the
			// object.
			result = new JsonObject((Map<String, JsonValue<?>>)instance);
		} else if (instance instanceof String) {
			result = new JsonString((String)instance);
		} else if (instance == null) {
			result = new JsonNull();
		} else {
			// Any other type, such as Long, ends here.
			throw new IllegalArgumentException("Failed to make a JsonValue from an object of type '" + instance.getClass().getName() + "'.");
		}
		return result;
	}
}
