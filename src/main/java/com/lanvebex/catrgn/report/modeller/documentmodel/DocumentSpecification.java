/*
 * Serializable description of a report template (name, id, label, tooltip and parameters) with
 * static lookups that match a report call to one of a list of templates.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel;

import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ReportCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DocumentSpecification implements Serializable {
	private static final long serialVersionUID = 7457214879379237445L;

	public static DocumentSpecification find(ReportCall rc, List<DocumentSpecification> templates) {
		// A name match wins; the id is tried only when no template has the call's name.
		DocumentSpecification result = find(rc.getName(), templates);
		
		if (result == null) {
			result = findWithId(rc.getId().orElse(null), templates);
		}

		return result;
	}

	public static DocumentSpecification find(String name, List<DocumentSpecification> templates) {
		// A null list gives null; otherwise the first template with an equal name is returned, or
		// null.
		return templates == null ? null : templates.stream()
				.filter(t -> t.getName().equals(name))
				.findFirst()
				.orElse(null);
	}

	public static DocumentSpecification findWithId(String id, List<DocumentSpecification> templates) {
		// A template without an id is compared as the empty string, and a null id matches no
		// template.
		return templates == null ? null : templates.stream()
				.filter(t -> t.getId().orElse("").equals(id))
				.findFirst()
				.orElse(null);
	}

	private List<DocumentParameter> documentParameters = new ArrayList<>();
	private String id;
	private String label;
	private String name;
	private String tooltip;

	public List<DocumentParameter> getDocumentParameters() {
		return documentParameters;
	}

	public Optional<String> getId() {
		return Optional.ofNullable(id);
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
}
