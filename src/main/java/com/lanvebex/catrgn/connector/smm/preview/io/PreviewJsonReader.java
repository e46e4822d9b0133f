/*
 * Parses a preview JSON object into a Preview. The top-level "layers" array becomes Layer objects
 * in document order, and "bounds" becomes a four-float array. readPreview walks the token stream
 * with nested peek loops. It dispatches on each property name, skips unknown keys, and hands
 * fixed-size float arrays to readPoints to fill. Properties that are absent leave the matching
 * fields null.
 */
package com.lanvebex.catrgn.connector.smm.preview.io;

import com.lanvebex.catrgn.connector.smm.json.JsonReader;
import com.lanvebex.catrgn.connector.smm.json.JsonToken;
import com.lanvebex.catrgn.connector.smm.preview.Layer;
import com.lanvebex.catrgn.connector.smm.preview.Preview;

import java.io.IOException;
import java.io.Reader;

/** Dedicated reader for the associated service JSON. */
public class PreviewJsonReader {

    /**
     * Expects one JSON object on the source. Each loop runs until peek reports the closing token,
     * so properties may come in any order. A repeated scalar key overwrites the earlier value,
     * while a repeated "layers" array appends further layers.
     */
    public static Preview readPreview(Reader source) throws IOException {
        Preview result = new Preview();
        JsonReader reader = new JsonReader(source);
        reader.beginObject();
        // Any key other than "layers" and "bounds" is skipped whole with skipValue, however deeply
        // it nests.
        while (reader.peek() != JsonToken.END_OBJECT) {
            switch (reader.nextName()) {
            case "layers":
                reader.beginArray();
                while (reader.peek() != JsonToken.END_ARRAY) {
                    Layer layer = new Layer();
                    reader.beginObject();
                    while (reader.peek() != JsonToken.END_OBJECT) {
                        switch (reader.nextName()) {
                        case "representation":
                            layer.representation = reader.nextString();
                            break;
                        case "format":
                            layer.format = reader.nextString();
                            break;
                        case "bounds":
                            reader.beginArray();
                            // Layer bounds are four numbers, which the SVG code reads as min x,
                            // min y, max x, max y.
                            readPoints(reader, layer.bounds = new float[4]);
                            reader.endArray();
                            break;
                        case "anchor":
                            reader.beginObject();
                            while (reader.peek() != JsonToken.END_OBJECT) {
                                switch (reader.nextName()) {
                                case "type":
                                    layer.anchorType = reader.nextString();
                                    break;
                                case "point":
                                    reader.beginArray();
                                    // The anchor point is two numbers from the nested anchor
                                    // object's "point" array; its "type" string is stored in
                                    // anchorType.
                                    readPoints(reader, layer.anchor = new float[2]);
                                    reader.endArray();
                                    break;
                                default:
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                            break;
                        default:
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    // A layer is added even if none of its keys were recognised, so the list may
                    // hold layers with all fields null.
                    result.layers.add(layer);
                }
                reader.endArray();
                break;
            case "bounds":
                reader.beginArray();
                readPoints(reader, result.bounds = new float[4]);
                reader.endArray();
                break;
            default:
                reader.skipValue();
            }
        }
        reader.endObject();
        return result;
    }

    /**
     * Fills the given array with the next points.length numbers from the currently open array,
     * narrowing each to float. The array's size decides how many numbers are consumed, and the
     * caller closes the array with endArray afterwards.
     */
    static void readPoints(JsonReader reader, float[] points) throws IOException {
        for (int i = 0; i < points.length; i++) {
            points[i] = reader.nextNumber().floatValue();
        }
    }

}
