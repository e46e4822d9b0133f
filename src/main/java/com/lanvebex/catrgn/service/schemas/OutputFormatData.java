/*
 * Collects output format descriptions for a reply and maps them to a JSON body and HTTP status. No
 * errors gives 200; errors with some formats give a 207 partial success; errors with no formats
 * give a failed status.
 */
package com.lanvebex.catrgn.service.schemas;

import com.lanvebex.catrgn.api.output_format.OutputFormat;
import com.lanvebex.catrgn.service.responses.ServiceResponse;

import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description of multiple output format.
 *
 */
public class OutputFormatData extends Result {

    public static OutputFormatData NO_DATA = new OutputFormatData();

    public List<OutputFormat> outputFormats = Collections.emptyList();

    /**
     * Swaps the shared immutable empty list for a mutable one before the first add.
     */
    public void addData(OutputFormat out) {
        if (this.outputFormats.isEmpty()) {
            this.outputFormats = new ArrayList<>();
        }
        this.outputFormats.add(out);
    }

    @Override
    public void addToJson(JsonObjectBuilder builder) {
        // The outputFormats entry is omitted when the list is empty.
        if (this.outputFormats.size() > 0) {
            addProperty(builder, "outputFormats", this.outputFormats);
        }
    }

    @Override
    public Response.ResponseBuilder fillResponse(ServiceResponse response, String csrfName, String csrfValue, String message) {
        if (this.errors.isEmpty()) { // 200
            response.setStatus(new SuccessStatus(csrfName, csrfValue));
            return Response.ok(response.toJsonString());
        } else {
            ResponseStatus status = this.outputFormats.isEmpty() ? new FailedStatus(message)
                    : new PartialSuccessStatus(csrfName, csrfValue, message);
            response.setStatus(status);
            // Each recorded error becomes one detail entry of the chosen status.
            this.errors.forEach(status::addInformation);
            return Response.status(status.code).entity(response.toJsonString());
        }
    }
}
