/*
 * Lets a class describe itself as a jakarta.json object. An implementer fills a builder in
 * addToJson(); toJson() creates that builder, passes it in and builds the result, and
 * toJsonString() turns the result into text. The addProperty helpers add a key only when its value
 * is not null, so missing data leaves the key out instead of writing JSON null. Collections become
 * arrays through addValue(Object), which dispatches on each element's runtime type and recurses
 * into nested lists, sets and providers.
 */
package com.lanvebex.catrgn.pervasive.json;

import com.lanvebex.catrgn.pervasive.log.Logger;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * To generate a JSON output using the jakarta.json library.
 *
 */
public interface JsonProvider {
    /**
     * Provide the object as a JSON object.
     *
     * @return the object as a JSON object.
     */
    default JsonObject toJson() {
        JsonObjectBuilder job = Json.createObjectBuilder();
        addToJson(job);
        return job.build();
    }

    /**
     * Provide the object as a JSON string.
     *
     * @return the object as a JSON string.
     */
    default String toJsonString() {
        return toJson().toString();
    }

    /**
     * Receives the builder that toJson() builds afterwards; implementers add their own fields
     * here, typically through the addProperty helpers.
     */
    void addToJson(JsonObjectBuilder job);

    // HELPERS
    default void addProperty(JsonObjectBuilder object, String key, String value) {
        if (value != null) {
            object.add(key, value);
        }
    }

    default void addProperty(JsonObjectBuilder object, String key, Integer value) {
        if (value != null) {
            object.add(key, value);
        }
    }

    default void addProperty(JsonObjectBuilder object, String key, Long value) {
        if (value != null) {
            object.add(key, value);
        }
    }

    default void addProperty(JsonObjectBuilder object, String key, Boolean value) {
        if (value != null) {
            object.add(key, value);
        }
    }

    /**
     * Nests the other provider's toJson() result as a child object.
     */
    default void addProperty(JsonObjectBuilder object, String key, JsonProvider value) {
        if (value != null) {
            object.add(key, value.toJson());
        }
    }

    default void addProperty(JsonObjectBuilder object, String key, JsonValue value) {
        if (value != null) {
            object.add(key, value);
        }
    }

    /**
     * Each element passes through addValue(Object), so null or unsupported elements are dropped
     * and the array can be shorter than the list.
     */
    default void addProperty(JsonObjectBuilder object, String key, List<?> value) {
        if (value != null) {
            JsonArrayBuilder array = Json.createArrayBuilder();
            for (Object valueEntry : value) {
                addValue(array, valueEntry);
            }
            object.add(key, array.build());
        }
    }

    /**
     * Works like the list overload; element order follows the set's own iteration order.
     */
    default void addProperty(JsonObjectBuilder object, String key, Set<?> value) {
        if (value != null) {
            JsonArrayBuilder array = Json.createArrayBuilder();
            for (Object valueEntry : value) {
                addValue(array, valueEntry);
            }
            object.add(key, array.build());
        }
    }

    /**
     * An empty map is left out like null, and entries with null values are dropped from the nested
     * object.
     */
    default void addProperty(JsonObjectBuilder object, String key, Map<String, String> value) {
        if (value != null && !value.isEmpty()) {
            JsonObjectBuilder valueBuilder = Json.createObjectBuilder();
            for (String valueKey : value.keySet()) {
                addProperty(valueBuilder, valueKey, value.get(valueKey));
            }
            // The built object is a JsonValue, so this call resolves to the JsonValue overload.
            addProperty(object, key, valueBuilder.build());
        }
    }

    // LIST PROPERTY VALUE
    default void addValue(JsonArrayBuilder array, Object value) {
        // Only String, Integer, Boolean, List, Set and JsonProvider are placed, checked in that
        // order; any other type, Long and Double included, is logged at debug level and not added.
        if (value != null) {
            if (value instanceof String) {
                addValue(array, (String) value);
            } else if (value instanceof Integer) {
                addValue(array, (Integer) value);
            } else if (value instanceof Boolean) {
                addValue(array, (Boolean) value);
            } else if (value instanceof List) {
                addValue(array, (List<?>) value);
            } else if (value instanceof Set) {
                addValue(array, (Set<?>) value);
            } else if (value instanceof JsonProvider) {
                addValue(array, (JsonProvider) value);
            } else {
                Logger.debug("Add value to Array: Invalid value [value:{}]", value);
            }
        }
    }

    default void addValue(JsonArrayBuilder array, String value) {
        if (value != null) {
            array.add(value);
        }
    }

    default void addValue(JsonArrayBuilder array, Integer value) {
        if (value != null) {
            array.add(value);
        }
    }

    default void addValue(JsonArrayBuilder array, Boolean value) {
        if (value != null) {
            array.add(value);
        }
    }

    default void addValue(JsonArrayBuilder array, JsonProvider value) {
        if (value != null) {
            array.add(value.toJson());
        }
    }

    /**
     * A list inside a list becomes an array inside an array, for example [[1,2],[3]].
     */
    default void addValue(JsonArrayBuilder array, List<?> value) {
        if (value != null) {
            JsonArrayBuilder valueArray = Json.createArrayBuilder();
            for (Object valueEntry : value) {
                addValue(valueArray, valueEntry);
            }
            array.add(valueArray.build());
        }
    }

    default void addValue(JsonArrayBuilder array, Set<?> value) {
        if (value != null) {
            JsonArrayBuilder valueArray = Json.createArrayBuilder();
            for (Object valueEntry : value) {
                addValue(valueArray, valueEntry);
            }
            array.add(valueArray.build());
        }
    }
}
