/*
 * Identifies a report generated on request by the template, output format, configuration and input
 * values copied from a Report. Equality and hashing both go through the same four-value array, so
 * two ids match only when every value matches in order, with the nested input lists compared by
 * content.
 */
package com.lanvebex.catrgn.service.schemas;

import com.lanvebex.catrgn.api.report.Report;

import jakarta.json.JsonObjectBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public final class OnTheFlyObjectId extends ObjectId {

    public String templateId;
    public String outputFormatId;
    public String configurationId;
    public List<List<String>> inputIds;

    public OnTheFlyObjectId(Report report) {
        this.templateId = report.getTemplateId();
        this.outputFormatId = report.getOutputFormatId();
        this.configurationId = report.getConfigurationId();
        // Null inputs become an empty list; otherwise each input contributes its values list,
        // keeping input order.
        this.inputIds = report.inputs == null ? Collections.emptyList()
                : report.inputs.stream().map(i -> i.values).collect(Collectors.toList());
    }

    Object[] fields() {
        return new Object[] { templateId, outputFormatId, configurationId, inputIds };
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OnTheFlyObjectId o && Arrays.equals(this.fields(), o.fields());
    }

    @Override
    public void addToJson(JsonObjectBuilder builder) {
        addProperty(builder, "templateId", this.templateId);
        addProperty(builder, "outputFormatId", this.outputFormatId);
        addProperty(builder, "configurationId", this.configurationId);
        addProperty(builder, "inputIds", this.inputIds);
    }
}
