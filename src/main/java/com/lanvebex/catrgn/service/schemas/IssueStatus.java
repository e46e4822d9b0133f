/*
 * Status for a failed or problematic call that writes only success, code and the joined messages
 * into JSON, always including the message and leaving out csrf and details.
 */
package com.lanvebex.catrgn.service.schemas;

import jakarta.json.JsonObjectBuilder;

/**
 * Indicates a problem in computing an object.
 *
 */
public class IssueStatus extends ResponseStatus {

    public IssueStatus(boolean success, int code, String message) {
        super(success, code, message);
    }

    @Override
    public void addToJson(JsonObjectBuilder builder) {
        addProperty(builder, "success", this.success);
        addProperty(builder, "code", this.code);
        addProperty(builder, "message", getMessage());
    }
}
