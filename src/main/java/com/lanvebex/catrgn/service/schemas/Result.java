/*
 * Base return value of a service call that accumulates ResultError entries and turns itself into
 * an HTTP reply. The addError overloads all end in one list, and fillResponse answers 200 with a
 * success status when that list is empty, otherwise a failed status listing every error.
 */
package com.lanvebex.catrgn.service.schemas;

import com.lanvebex.catrgn.pervasive.json.JsonProvider;
import com.lanvebex.catrgn.service.responses.ServiceResponse;

import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import matrix.util.MatrixException;

/**
 * Return value of a service invocation, with its errors.
 *
 */
public abstract class Result implements JsonProvider {

    public ResponseStatus status;
    public List<ResultError> errors = Collections.emptyList();

    public void addError(Throwable cause, ObjectId objectId) {
        // A MatrixException cause uses toString instead of getMessage for the error text.
        String message = cause instanceof MatrixException ? cause.toString() : cause.getMessage();
        addError(new ObjectIdResultError(message, cause, objectId));
    }

    public void addError(String message, ObjectId objectId) {
        addError(new ObjectIdResultError(message, objectId));
    }

    public void addError(Throwable cause) {
        addError(cause, null);
    }

    public void addError(ResultError resultError) {
        // Lazily replaces the immutable empty list before the first add.
        if (this.errors.isEmpty()) {
            this.errors = new ArrayList<>();
        }
        this.errors.add(resultError);
    }

    public Response.ResponseBuilder fillResponse(ServiceResponse response, String csrfName, String csrfValue, String message) {
        if (this.errors.isEmpty()) { // 200
            response.setStatus(new SuccessStatus(csrfName, csrfValue));
            return Response.ok(response.toJsonString());
        } else {
            ResponseStatus status = new FailedStatus(message);
            response.setStatus(status);
            this.errors.forEach(status::addInformation);
            return Response.status(status.code).entity(response.toJsonString());
        }
    }
}
