/*
 * Holds a configuration filter's type, name, revision, title and formatted expression in final
 * fields set once by the constructor and exposed through getters. The constructor takes revision
 * third, after type and name, not first as the fields are declared.
 */
package com.lanvebex.catrgn.reportNav.services.interfaces;

public class ConfigurationFilterInformation {

	private final String revision;
	private final String type;
	private final String name;
	private final String title;
	private final String formattedExpression;

	public ConfigurationFilterInformation(final String type, final String name, final String revision, final String title, final String formattedExpression) {
		this.revision = revision;
		this.type = type;
		this.name = name;
		this.title = title;
		this.formattedExpression = formattedExpression;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getRevision() {
		return revision;
	}

	public String getTitle() {
		return title;
	}

	public String getFormattedExpression() {
		return formattedExpression;
	}
}
