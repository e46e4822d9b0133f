/*
 * Identifies stored report data by a single string; equality, hashing and JSON all use that one
 * value.
 */
package com.lanvebex.catrgn.service.schemas;

import jakarta.json.JsonObjectBuilder;

import java.util.Arrays;

public final class ReportDataId extends ObjectId {

    public String reportDataId;

    public ReportDataId(String reportDataId) {
        this.reportDataId = reportDataId;
    }

    Object[] fields() {
        return new Object[] { this.reportDataId };
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields());
    }

    @Override
    public boolean equals(Object obj) {
        // Only another ReportDataId with an equal string matches, and two null strings count as
        // equal.
        return obj instanceof ReportDataId o && Arrays.equals(this.fields(), o.fields());
    }

    @Override
    public void addToJson(JsonObjectBuilder builder) {
        addProperty(builder, "reportDataId", this.reportDataId);
    }
}
