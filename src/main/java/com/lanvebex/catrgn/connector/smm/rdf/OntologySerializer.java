/*
 * Reads an ontology from a JSON array of small objects and replays each one as a call on an
 * OntologyBuilder. Each object's first key names the kind of fact. The values after it are read by
 * position and their keys are skipped unchecked, so key order in the input must match.
 */
package com.lanvebex.catrgn.connector.smm.rdf;

import com.lanvebex.catrgn.connector.smm.json.JsonReader;
import com.lanvebex.catrgn.connector.smm.json.JsonToken;

import java.io.IOException;
import java.io.Reader;

public class OntologySerializer {

	public static void readerToOntologyBuilder(Reader reader, OntologyBuilder builder) throws IOException {
		readerToOntologyBuilder(new JsonReader(reader), builder);
	}

	public static void readerToOntologyBuilder(JsonReader reader, OntologyBuilder builder) throws IOException {
		String domain;
		String predicate;
		reader.beginArray();
		while (reader.peek() != JsonToken.END_ARRAY) {
			reader.beginObject();
			switch (reader.nextName()) { // predicate
			case "subclass":
				domain = reader.nextString();
				reader.nextName();// range
				predicate = reader.nextString();
				// The first value becomes the subclass and the second value its superclass.
				builder.subClassOf(domain, predicate);
				break;
			case "objectprop":
				domain = reader.nextString();
				reader.nextName();// range
				predicate = reader.nextString();
				reader.nextName();// rangeClass
				// The first value is passed as the property and the second as the subject class.
				// For example, {"objectprop":"p","range":"C","rangeClass":"D"} becomes
				// constrainObjectProperty("C","p","D"); dataprop objects follow the same order.
				builder.constrainObjectProperty(predicate, domain, reader.nextString());
				break;
			case "dataprop":
				domain = reader.nextString();
				reader.nextName();// range
				predicate = reader.nextString();
				reader.nextName();// rangeType
				builder.constrainDataProperty(predicate, domain, reader.nextString());
				break;
			}
			reader.endObject();
		}
		reader.endArray();
	}
}
