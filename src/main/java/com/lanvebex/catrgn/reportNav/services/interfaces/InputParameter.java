/*
 * Template parameter that also carries the values set on one report, both as strings and as JSON.
 */
package com.lanvebex.catrgn.reportNav.services.interfaces;

import jakarta.json.JsonValue;

import java.util.List;

public interface InputParameter extends CATRgnIReportTemplate.TemplateParameter {
	public List<String> getValues();

	JsonValue getJson();
}
