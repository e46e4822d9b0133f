package com.lanvebex.catrgn.connector.plm.config;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import java.util.Arrays;
import java.util.List;

/**
 * The Class AbstractConfigurationContext.
 *
 * Super class of the two variants of ConfigurationContext implementation
 * (Standard and model version)
 */
abstract class AbstractConfigurationContext implements ConfigurationContext {

	/** The request info. */
	protected RequestNfo		requestInfo;
	
	/** The configuration id. */
	public final String			configurationId;
	
	/** The filter view. */
	public final FilterView		filterView;
	
	/** The consider all variants. */
	public final boolean		considerAllVariants;

	
	/**
	 * Instantiates a new abstract configuration context.
	 *
	 * @param reqInfo the req info
	 * @param configurationId the configuration id
	 * @param filterView the filter view
	 * @param considerAllVariants the consider all variants
	 */
	AbstractConfigurationContext(RequestNfo reqInfo, String configurationId, FilterView filterView, boolean considerAllVariants) {
		// requestInfo is left out of basicFields, so two contexts built from different requests
		// compare equal when id, view and variant flag match.
		super();
		this.requestInfo        = reqInfo;
		this.configurationId    = configurationId;
		this.filterView         = filterView;
		this.considerAllVariants= considerAllVariants;
	}

	/**
	 * Gets the configuration id.
	 *
	 * @return the configuration id
	 */
	@Override
	public String getConfigurationId() {
		return configurationId;
	}
	
	/**
	 * Gets the filter view.
	 *
	 * @return the filter view
	 */
	@Override
	@Deprecated
	public FilterView getFilterView() {
		return filterView;
	}

	/**
	 * Hash code.
	 *
	 * @return the int
	 */
	@Override
	public int hashCode() {
		// Hashes the same list equals compares, so equal contexts always share a hash code.
		return basicFields().hashCode();
	}
	
	/**
	 * Equals.
	 *
	 * @param obj the obj
	 * @return true, if successful
	 */
	@Override
	public boolean equals(Object obj) {
		// Any two subclasses compare equal on matching fields, so a standard and a model version
		// context with the same id, view and flag are equal. The cached configuration expression
		// takes no part in equality.
		return obj == this || obj instanceof AbstractConfigurationContext
				&& basicFields().equals(((AbstractConfigurationContext)obj).basicFields());
	}
	
	/**
	 * Basic fields.
	 *
	 * @return the list
	 */
	protected List<Object> basicFields() {
		// The order of this list sets both equals and hashCode; a subclass that overrides it to
		// add fields must keep both in step.
		return Arrays.asList(configurationId, filterView, considerAllVariants);
	}

}
