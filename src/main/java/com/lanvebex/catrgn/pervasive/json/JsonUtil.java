/*
 * Static helpers around jakarta.json: read objects and arrays from text, streams and files; turn
 * plain Java maps, iterables and scalars into JSON values; write such values as text with a
 * streaming generator; and make altered copies of objects. toJsonValue() is the shared conversion,
 * used both by the tree-building getObject/getArray pair and by the generator writers. The writers
 * handle nested maps and iterables themselves and pass only leaves to it. The copy methods
 * assemble a new builder from the source entries instead of changing the source object.
 */
package com.lanvebex.catrgn.pervasive.json;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonException;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.json.stream.JsonGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class JsonUtil {

    /**
     * One shared empty object; objects built by jakarta.json are immutable, so a single instance
     * can serve every caller.
     */
    public static final JsonObject EMPTY_JSON = Json.createObjectBuilder().build();

    public static JsonObject getObject(String json) {
        // readObject() throws if the text is not a single JSON object; the reader is closed when
        // the try block ends.
        try (JsonReader jsonReader = Json.createReader(new StringReader(json))) {
            return jsonReader.readObject();
        }
    }

    public static JsonObject getObject(File file) throws FileNotFoundException {
        // The stream opened here is closed when the reader in getObject(InputStream) is closed; a
        // missing file throws before any reading.
        return getObject(new FileInputStream(file));
    }

    public static JsonObject getObject(InputStream inputStream) {
        try (JsonReader jsonReader = Json.createReader(inputStream)) {
            return jsonReader.readObject();
        }
    }

    public static JsonArray getArray(String json) {
        try (JsonReader jsonReader = Json.createReader(new StringReader(json))) {
            return jsonReader.readArray();
        }
    }

    /**
     * Creates a JsonObject from the given map.
     *
     * @param map the value
     * @return a JsonObject containing the given key/value associations
     */
    public static JsonObject getObject(Map<?, ?> map) {
        // Keys are turned into strings with toString(), so a key 1 becomes "1" and a null key
        // throws NullPointerException.
        JsonObjectBuilder job = Json.createObjectBuilder();

        for (Map.Entry<?, ?> entry : map.entrySet()) {
            job.add(entry.getKey().toString(), toJsonValue(entry.getValue()));
        }

        return job.build();
    }

    /**
     * Creates a JsonArray from the given iterable.
     *
     * @param iterable the value
     * @return a JsonArray containing the given value
     */
    private static JsonArray getArray(Iterable<?> iterable) {
        JsonArrayBuilder jab = Json.createArrayBuilder();

        for (Object e : iterable) {
            jab.add(toJsonValue(e));
        }

        return jab.build();
    }

    /**
     * Creates a JSON string from the given key/value associations.
     */
    public static String getJson(Map<?, ?> nodeMap) {
        StringWriter out = new StringWriter();

        // Reading `out` only after the try block means the generator has been closed and its
        // output written to the writer.
        try (JsonGenerator generator = Json.createGenerator(out)) {
            writeObject(generator, nodeMap);
        }

        return out.toString();
    }

    /**
     * Creates a JSON string from the given iterable.
     */
    public static String getJson(Iterable<?> iterable) {
        StringWriter out = new StringWriter();

        try (JsonGenerator generator = Json.createGenerator(out)) {
            writeArray(generator, iterable);
        }

        return out.toString();
    }

    /**
     * Creates a copy of the given object, without the specified entries.
     */
    public static JsonObject copyWithout(JsonObject object, Collection<String> entriesToRemove) {
        boolean copy = true;

        JsonObjectBuilder job = Json.createObjectBuilder();

        // Entries whose key is in entriesToRemove are skipped and the rest keep their source
        // order; names that are not in the object have no effect.
        for (Map.Entry<String, JsonValue> e : object.entrySet()) {
            if (entriesToRemove.contains(e.getKey())) {
                copy = true;
            } else {
                job.add(e.getKey(), e.getValue());
            }
        }

        return copy ? job.build() : object;
    }

    /**
     * Creates a copy of the given object, with the given existing values replaced, and non existing values added.<br>
     * Use null values to remove entries.
     */
    public static JsonObject copyWith(JsonObject object, Map<String, JsonValue> newValues) {
        boolean copy = true;

        JsonObjectBuilder job = Json.createObjectBuilder();
        // A working copy of the new values, so that matched keys can be removed without touching
        // the caller's map; whatever remains afterwards holds keys the source lacked.
        Map<String, JsonValue> refToAdd = new HashMap<>(newValues);

        for (Map.Entry<String, JsonValue> e : object.entrySet()) {
            if (refToAdd.containsKey(e.getKey())) {
                JsonValue newValue = refToAdd.remove(e.getKey());
                // A null new value removes the key: {a:1,b:2} with {b:null,c:3} gives {a:1,c:3}.
                if (newValue != null) {
                    job.add(e.getKey(), newValue);
                }
                copy = true;
            } else {
                job.add(e.getKey(), e.getValue());
            }
        }

        // Keys missing from the source are appended after the existing ones; a null for such a key
        // adds nothing.
        for (Map.Entry<String, JsonValue> e : refToAdd.entrySet()) {
            if (e.getValue() != null) {
                job.add(e.getKey(), e.getValue());
                copy = true;
            }
        }

        return copy ? job.build() : object;
    }

    private static JsonValue toJsonValue(Object value) {
        if (value == null) {
            // JSON null, taken from a one-element array, which is the same way the valueOf helpers
            // get their value instances.
            return Json.createArrayBuilder().addNull().build().get(0);
        }

        if (value instanceof JsonValue) {
            return (JsonValue) value;
        }

        if (value instanceof Boolean) {
            return valueOf((boolean) value);
        }

        if (value instanceof String) {
            return valueOf((String) value);
        }

        // Integer, Long and Byte are widened to long, and Float and Double to double; other Number
        // types, such as Short or BigDecimal, fall through to the exception.
        if (value instanceof Integer || value instanceof Long || value instanceof Byte) {
            return valueOf(((Number) value).longValue());
        }

        if (value instanceof Float || value instanceof Double) {
            return valueOf(((Number) value).doubleValue());
        }

        // Maps and iterables are converted recursively through getObject and getArray.
        if (value instanceof Map<?, ?>) {
            return getObject((Map<?, ?>) value);
        }

        if (value instanceof Iterable<?>) {
            return getArray((Iterable<?>) value);
        }

        throw new JsonException("Cannot convert " + value);
    }

    private static JsonGenerator writeObject(JsonGenerator generator, Map<?, ?> nodeMap) {
        generator.writeStartObject();
        writeObjectContent(generator, nodeMap);
        return generator.writeEnd();
    }

    private static JsonGenerator writeArray(JsonGenerator generator, Iterable<?> iterable) {
        generator.writeStartArray();
        writeArrayContent(generator, iterable);
        return generator.writeEnd();
    }

    private static void writeObjectContent(JsonGenerator generator, Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = e.getKey().toString();
            Object value = e.getValue();

            // Nested maps and iterables are streamed directly as named objects and arrays instead
            // of being built as trees first.
            if (value instanceof Map<?, ?>) {
                generator.writeStartObject(key);
                writeObjectContent(generator, (Map<?, ?>) value);
                generator.writeEnd();
            } else if (value instanceof Iterable<?>) {
                generator.writeStartArray(key);
                writeArrayContent(generator, (Iterable<?>) value);
                generator.writeEnd();
            } else {
                generator.write(key, toJsonValue(value));
            }
        }
    }

    private static void writeArrayContent(JsonGenerator generator, Iterable<?> iterable) {
        for (Object value : iterable) {
            // Array elements have no names, so nested containers use the unnamed start calls
            // through writeObject and writeArray.
            if (value instanceof Map<?, ?>) {
                writeObject(generator, (Map<?, ?>) value);
            } else if (value instanceof Iterable<?>) {
                writeArray(generator, (Iterable<?>) value);
            } else {
                generator.write(toJsonValue(value));
            }
        }
    }

    /**
     * Each valueOf wraps the scalar in a one-element array and returns that element as a JSON
     * value.
     */
    private static JsonValue valueOf(boolean b) {
        return Json.createArrayBuilder().add(b).build().get(0);
    }

    private static JsonString valueOf(String s) {
        return Json.createArrayBuilder().add(s).build().getJsonString(0);
    }

    private static JsonNumber valueOf(double d) {
        return Json.createArrayBuilder().add(d).build().getJsonNumber(0);
    }

    private static JsonNumber valueOf(long l) {
        return Json.createArrayBuilder().add(l).build().getJsonNumber(0);
    }
}
