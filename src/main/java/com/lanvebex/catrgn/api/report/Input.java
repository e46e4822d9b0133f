/*
 * Template input that also carries the values chosen for it on a report, written as "values" after
 * the inherited JSON keys.
 */
package com.lanvebex.catrgn.api.report;

import com.lanvebex.catrgn.api.template.TemplateInput;

import jakarta.json.JsonObjectBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Class to describe an input of a template on a report.
 *
 */
public class Input extends TemplateInput {

	/**
	 * Starts as an immutable empty list, so callers must replace it through setValues rather than
	 * add to it.
	 */
	public List<String> values = Collections.emptyList();

	public Input() {
	}

	public Input(String id,
			String type,
			String name,
			String title,
			Boolean required,
			Boolean allowsMultiple,
			Integer position) {
		super(id, type, name, title, required, allowsMultiple, position) ;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	@Override
	public void addToJson(JsonObjectBuilder builder) {
		super.addToJson(builder);
		addProperty(builder, "values", values); //$NON-NLS-1$
	}
}
