/*
 * Result error that carries the ObjectId it concerns. It is built from an ApiException or from a
 * message with an optional cause, and is serialized as the base error's JSON plus a "reference"
 * entry for that id.
 */
package com.lanvebex.catrgn.service.schemas;

import com.lanvebex.catrgn.api.exception.ApiException;

import jakarta.json.JsonObjectBuilder;

/**
 * Signal an error regarding a specific path of an Object.
 *
 */
public class ObjectIdResultError extends ResultError {

    ObjectId objectId;

    public ObjectIdResultError(ApiException cause, ObjectId ref) {
        super(cause);
        this.objectId = ref;
    }

    public ObjectIdResultError(String message, Throwable cause, ObjectId objectId) {
        super(message, cause);
        this.objectId = objectId;
    }

    public ObjectIdResultError(String message, ObjectId objectId) {
        // Delegates with a null cause, so only the message and the reference are kept.
        this(message, null, objectId);
    }

    public ObjectId getObjectId() {
        return objectId;
    }

    @Override
    public void addToJson(JsonObjectBuilder builder) {
        super.addToJson(builder);
        addProperty(builder, "reference", getObjectId());
    }
}
