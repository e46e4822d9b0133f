/*
 * Result error that points at an element by its position in the request rather than by object id,
 * adding a referenceIndex entry to the base error's JSON.
 */
package com.lanvebex.catrgn.service.schemas;

import com.lanvebex.catrgn.api.exception.ApiException;

import jakarta.json.JsonObjectBuilder;

/**
 * Signals an error regarding the element at a given reference index.
 *
 */
public class ReferenceIndexResultError extends ResultError {

    Integer referenceIndex;

    public ReferenceIndexResultError(Exception exception, int referenceIndex) {
        // Any exception is wrapped in an ApiException that keeps its message.
        super(new ApiException(exception.getMessage(), exception));
        this.referenceIndex = referenceIndex;
    }

    public Integer getReferenceIndex() {
        return this.referenceIndex;
    }

    @Override
    public void addToJson(JsonObjectBuilder builder) {
        super.addToJson(builder);
        addProperty(builder, "referenceIndex", this.getReferenceIndex());
    }
}
