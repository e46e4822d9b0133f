/*
 * Parses a JSON array of statement objects into Statements added to the caller's collection, which
 * is then returned. Each object may carry subjectId, predicate, objectId or objectValue, and
 * objectType; other fields are logged and skipped. Anything after the array raises an IOException.
 */
package com.lanvebex.catrgn.connector.smm.rdf.io;

import com.lanvebex.catrgn.connector.smm.json.JsonReader;
import com.lanvebex.catrgn.connector.smm.json.JsonToken;
import com.lanvebex.catrgn.connector.smm.rdf.Statement;
import com.lanvebex.catrgn.pervasive.log.Logger;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.Map;

public class RdfJsonReader {

    public static <T extends Collection<Statement>> T readStatements(Reader in, Map<String, String> uriRepository, T bag) throws IOException {

        JsonReader reader = new JsonReader(in);

        reader.beginArray();

        while (reader.peek() != JsonToken.END_ARRAY) {
            String subject = null;
            String predicate = null;
            String object = null;
            String objectType = null;

            reader.beginObject();
            while (reader.peek() != JsonToken.END_OBJECT) {
                String fieldName = reader.nextName();
                switch (fieldName) {
                    case "subjectId" -> subject = reader.nextString();
                    case "predicate" -> predicate = reader.nextString();
                    // objectId marks a resource object: its type defaults to Resource unless
                    // objectType came earlier in this object, and a later objectType overrides it.
                    case "objectId" -> {
                        if (objectType == null) {
                            objectType = "http://www.w3.org/2000/01/rdf-schema#Resource";
                        }
                        object = reader.nextString();
                    }
                    case "objectValue" -> object = reader.nextString();
                    case "objectType" -> objectType = reader.nextString();
                    default -> {
                        Logger.warn("Attribute {} not taken into account", new Object[]{fieldName});
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();

            // Missing fields stay null and go to Statement as such.
            bag.add(new Statement(uriRepository, subject, predicate, object, objectType));

        }
        reader.endArray();

        if (reader.peek() != JsonToken.END_DOCUMENT) {
            throw new IOException("End of document was expected");
        }
        return bag;
    }


}
