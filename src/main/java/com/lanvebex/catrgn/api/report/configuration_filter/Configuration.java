package com.lanvebex.catrgn.api.report.configuration_filter;

import com.lanvebex.catrgn.api.common.Data;

import jakarta.json.JsonObjectBuilder;

/**
 * A POJO to make a configuration Object
 */
@Deprecated
public class Configuration extends Data {
	/**
	 * Serialized by enum name, so the JSON value is "official" or "projected"; null means the
	 * property is left out.
	 */
	public ConfigurationContext.FilterView filterView; // "official" or "projected"

	/**
	 * Package constructor
	 */
	Configuration() {
		// Do nothing
	}

	/**
	 * Main constructor
	 * 
	 * @param title The title of the configuration
	 * @param filterView The filterView id
	 */
	public Configuration(String title, ConfigurationContext.FilterView filterView) {
		super(title);
		this.filterView = filterView;
	}

	/**
	 * Method to insert a Configuration in a Json
	 * 
	 * @param destinationBuilder The Json builder which is to receive the nfo of this configuration
	 */
	@Override
	public void addToJson(JsonObjectBuilder destinationBuilder) {
		// Put standard properties
		super.addToJson(destinationBuilder);

		// Put specific ones
		if (this.filterView != null) {
			// Skipped when null so that a configuration built by the package constructor emits
			// only the standard properties.
			destinationBuilder.add("filterView", this.filterView.name());
		}
	}
}
