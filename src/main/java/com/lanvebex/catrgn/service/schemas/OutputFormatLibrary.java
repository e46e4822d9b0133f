/*
 * Holds the names of output formats available in the library, loaded through a ReportAPI created
 * for the request; serialization writes the list even when it is empty.
 */
package com.lanvebex.catrgn.service.schemas;

import com.lanvebex.catrgn.factory.ReportAPIFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;

import jakarta.json.JsonObjectBuilder;

import java.util.Collections;
import java.util.List;

public class OutputFormatLibrary extends Result {

    public List<String> outputFormats = Collections.emptyList();

    public static OutputFormatLibrary getInstance(RequestNfo requestNfo) {
        OutputFormatLibrary outputFormatLibrary = new OutputFormatLibrary();
        try {
            outputFormatLibrary.outputFormats = ReportAPIFactory.newInstance().createReportAPI(requestNfo).getLibraryOutputFormats();
        } catch (ReportAPI.ReportAPIException e) {
            // A failed load is recorded as an error with no object id and leaves the list empty,
            // so the inherited fillResponse answers with a failed status.
            outputFormatLibrary.addError(e);
        }
        return outputFormatLibrary;
    }

    @Override
    public void addToJson(JsonObjectBuilder builder) {
        addProperty(builder, "outputFormats", this.outputFormats);
    }
}
