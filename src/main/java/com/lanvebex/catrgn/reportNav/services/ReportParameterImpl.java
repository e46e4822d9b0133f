/*
 * Pairs a template parameter definition with the values chosen for it in a report, and passes
 * every descriptive getter to the wrapped TemplateParameter. For PLM-object parameters, the values
 * are converted to physical ids through the owning ReportInputInformation at construction; other
 * values are kept as given. getJson writes the definition and the values in the shape that
 * ReportInputInformation.addParameter(JsonObject) reads back.
 */
package com.lanvebex.catrgn.reportNav.services;

import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;
import com.lanvebex.catrgn.reportNav.services.interfaces.InputParameter;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.List;
import java.util.stream.Collectors;

public class ReportParameterImpl implements InputParameter {

	private final ReportInputInformation reportInputInformation;
	private CATRgnIReportTemplate.TemplateParameter tr;
	public List<String> values;

	public ReportParameterImpl(ReportInputInformation reportInputInformation,
			CATRgnIReportTemplate.TemplateParameter tr, List<String> values) {
		super();
		this.reportInputInformation = reportInputInformation;
		this.tr = tr;
		if (tr.isPLMObject()) {
			// An id that cannot be resolved stays unchanged, since processId falls back to its
			// input.
			this.values = values.stream().map(o -> this.reportInputInformation.processId(o))
					.collect(Collectors.toList());
		} else {
			// Non-PLM values keep the passed list itself.
			this.values = values;
		}
	}

	@Override
	public String getName() {
		return this.tr.getName();
	}

	@Override
	public String getTitle() {
		return this.tr.getTitle();
	}

    public String getDisplay() {
        return this.tr.getDisplay();
    }

	@Override
	public String getTypeName() {
		return this.tr.getTypeName();
	}

	@Override
	public String getTypeSimpleName() {
		return this.tr.getTypeSimpleName();
	}

	@Override
	public boolean isRelationship() {
		return this.tr.isRelationship();
	}

	@Override
	public boolean isPLMObject() {
		return this.tr.isPLMObject();
	}

	@Override
	public int getCardinality() {
		return this.tr.getCardinality();
	}

	@Override
	public List<String> getValues() {
		return this.values;
	}

	@Override
	public JsonObject getJson() {
		JsonObjectBuilder objBuilder = Json.createObjectBuilder();
		objBuilder.add("name", this.getName()).add("type", this.getTypeSimpleName())
				.add("typeQualifiedName", this.getTypeName()).add("title", this.getTitle())
                .add("display", this.getDisplay())
				.add("isRelationship", this.isRelationship()).add("isPLMObject", this.isPLMObject());

		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();

		// Null and empty values are dropped, so a parameter with only blank values is written with
		// an empty value array and reloads with no values.
		getValues().forEach(val -> {
			if (val != null && !val.isEmpty())
				jsonArrayBuilder.add(val);
		});
		objBuilder.add("value", jsonArrayBuilder.build());

		return objBuilder.build();
	}

}
