package com.lanvebex.catrgn.service.schemas;

import com.lanvebex.catrgn.pervasive.json.JsonProvider;

import jakarta.json.JsonObjectBuilder;

/**
 * Identifies an object that hold or generate data.
 *
 */
public class ObjectId implements JsonProvider {

    /**
     * Writes nothing; subclasses add the fields that identify the object.
     */
    @Override
    public void addToJson(JsonObjectBuilder builder) {
    }
}
