/*
 * Base HTTP reply status holding a success flag, a code, a CSRF name/value map, accumulated
 * messages and per-error details. Subclasses set these through the protected constructors and
 * addMessage. addToJson always writes success, code and csrf, but writes message and details only
 * when present.
 */
package com.lanvebex.catrgn.service.schemas;

import com.lanvebex.catrgn.pervasive.json.JsonProvider;
import com.lanvebex.catrgn.service.responses.ResponseInformation;

import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Result of an invocation of the current Service.
 *
 */
public class ResponseStatus implements JsonProvider {

    public boolean success;
    public int code;
    /**
     * Starts as the immutable empty list and is swapped for a mutable one on the first addMessage;
     * details follows the same pattern.
     */
    private List<String> messages = Collections.emptyList();
    public List<ResponseInformation> details = Collections.emptyList();
    public Map<String, String> csrf = new HashMap<>(2);

    public ResponseStatus() {
    }

    protected ResponseStatus(boolean success, int code) {
        this.success = success;
        this.code = code;
    }

    protected ResponseStatus(boolean success, int code, String message) {
        this(success, code);
        this.addMessage(message);
    }

    @Override
    public void addToJson(JsonObjectBuilder builder) {
        addProperty(builder, "success", this.success);
        addProperty(builder, "code", this.code);
        addProperty(builder, "csrf", this.csrf);
        if(!this.messages.isEmpty()) {
        addProperty(builder, "message", this.getMessage());
        }

        if (!this.details.isEmpty()) {
            addProperty(builder, "details", this.details);
        }
    }

    /**
     * Wraps the error in a ResponseInformation and returns this for chaining.
     */
    public ResponseStatus addInformation(ResultError resultError) {
        if (this.details.isEmpty()) {
            this.details = new ArrayList<>();
        }
        this.details.add(new ResponseInformation(resultError));
        return this;
    }

    /**
     * Joins all messages with line breaks, e.g. "a" and "b" give "a\nb".
     */
    public String getMessage() {
        return this.messages.stream().collect(Collectors.joining("\n"));
    }

    /**
     * Appends rather than replaces, so calling it twice keeps both messages.
     */
    public void setMessage(String message) {
        this.addMessage(message);
    }

    protected void addMessage(String message) {
        if (this.messages.isEmpty()) {
            this.messages = new ArrayList<>();
        }
        this.messages.add(message);
    }
}
