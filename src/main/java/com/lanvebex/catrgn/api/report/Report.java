/*
 * Describes a report as a BusIdentification linked to a template, an output format, a target
 * document, a configuration, inputs and a generation state, all written into its JSON. Setters
 * return this so calls can be chained. The id getters return null when a link is unset, and
 * updateGenerationInformation merges new generation results into the stored one.
 */
package com.lanvebex.catrgn.api.report;

import com.lanvebex.catrgn.api.common.BusIdentification;
import com.lanvebex.catrgn.api.common.Data;
import com.lanvebex.catrgn.api.report.configuration_filter.Configuration;

import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class to describe a report.
 *
 */
@SuppressWarnings("nls")
public class Report extends BusIdentification {

	/**
	 * Hides BusIdentification's ACCEPTED_KEYS list, which is why getAcceptedKeys names the
	 * parent's field explicitly.
	 */
	private static Set<String> ACCEPTED_KEYS = Collections.emptySet();
	
	public Data template;

	public Data outputFormat;

	public List<Input> inputs;

	public Data targetDocument;

	public Configuration configuration;

	public Generation generation;

	public String fileBaseName;

	public static final Set<String> getAcceptedKeys() {
		// Built on the first call from the six link keys plus every BusIdentification key.
		if (ACCEPTED_KEYS.isEmpty()) {
			ACCEPTED_KEYS = new HashSet<>();
			ACCEPTED_KEYS.add("template");
			ACCEPTED_KEYS.add("outputFormat");
			ACCEPTED_KEYS.add("inputs");
			ACCEPTED_KEYS.add("targetDocument");
			ACCEPTED_KEYS.add("configuration");
			ACCEPTED_KEYS.add("generation");
			ACCEPTED_KEYS.addAll(BusIdentification.ACCEPTED_KEYS);
		}
		return ACCEPTED_KEYS;
	}
	
	public Report() {
		super();
	}

	public Report(String id) {
		super(id);
	}

	public Report(String id, String type, String name, String revision, String title, String owner, String current, String description, String policy) {
		super(id, type, name, revision, title, owner, current, description, policy);
	}

	public Report setTemplate(Data template) {
		this.template = template;
		return this;
	}

	public Report setOutputFormat(Data outputFormat) {
		this.outputFormat = outputFormat;
		return this;
	}

	public Report setTargetDocument(Data documentId) {
		this.targetDocument = documentId;
		return this;
	}

	public Report setConfiguration(Configuration configuration) {
		this.configuration = configuration;
		return this;
	}

	public Report setInputs(List<Input> inputs) {
		this.inputs = inputs;
		return this;
	}

	public Report addInput(Input input) {
		// Creates a mutable list on first use; a list passed to setInputs is added to directly, so
		// it must accept additions.
		if (this.inputs == null) {
			this.inputs = new ArrayList<>();
		}
		this.inputs.add(input);
		return this;
	}

	public String getTemplateId() {
		return (this.template == null) ? null : this.template.id;
	}

	public String getOutputFormatId() {
		return (this.outputFormat == null) ? null : this.outputFormat.id;
	}
	
	public String getConfigurationId() {
		return (this.configuration == null) ? null : this.configuration.id;
	}
	
	public String getTargetDocumentId() {
		return (this.targetDocument == null) ? null : this.targetDocument.id;
	}

	@Override
	public void addToJson(JsonObjectBuilder builder) {
		super.addToJson(builder);

		addProperty(builder, "template", template);
		addProperty(builder, "outputFormat", outputFormat);

		// inputs is left out when null or empty, while the other links are passed to addProperty
		// as they are.
		if (this.inputs != null && !this.inputs.isEmpty()) {
			addProperty(builder, "inputs", this.inputs);
		}

		addProperty(builder, "targetDocument", targetDocument);
		addProperty(builder, "configuration", configuration);
		addProperty(builder, "generation", generation);

	}

	public void updateGenerationInformation(Generation generation) {
		// The first update stores the given object itself. Later updates always copy status,
		// message and remaining time, copy file fields only when non-empty, and keep the stored
		// reportDataId and on-the-fly flag.
		if (this.generation == null) {
			this.generation = generation;
		} else {
			this.generation.status = generation.status;
			this.generation.message = generation.message;
			this.generation.remainingTime = generation.remainingTime;
			this.generation.setFileInformation(generation);
		}
	}
}
