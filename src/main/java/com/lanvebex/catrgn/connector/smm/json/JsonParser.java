/*
 * Builds plain Java values from a JsonReader by recursive descent: readValue peeks the next token
 * and dispatches, and readArray and readObject call readValue for each element, so nesting of any
 * depth becomes nested Lists and Maps.
 */
package com.lanvebex.catrgn.connector.smm.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonParser {
	public static Object readValue(JsonReader reader) throws IOException {
		switch (reader.peek()) {
			case STRING:
				return reader.nextString();
			case NUMBER:
				return reader.nextNumber();
			case BOOLEAN:
				return reader.nextBoolean();
			case BEGIN_ARRAY:
				return readArray(reader);
			case BEGIN_OBJECT:
				return readObject(reader);
			case NULL:
				reader.nextNull();
				return null;
			default:
				// NAME, the closing tokens and END_DOCUMENT are not values, so they end up here.
				throw new IOException("Unexpected token");
		}
	}

	public static List<Object> readArray(JsonReader reader) throws IOException {
		List<Object> array = new ArrayList<Object>();
		reader.beginArray();
		while (reader.peek() != JsonToken.END_ARRAY) {
			array.add(readValue(reader));
		}
		reader.endArray();
		return array;
	}

	public static Map<String,Object> readObject(JsonReader reader) throws IOException {
		Map<String, Object> obj = new HashMap<String, Object>();
		reader.beginObject();
		while (reader.peek() != JsonToken.END_OBJECT) {
			// A repeated name keeps its last value because HashMap.put replaces it, and member
			// order is lost.
			obj.put(reader.nextName(), readValue(reader));
		}
		reader.endObject();
		return obj;
	}
}
