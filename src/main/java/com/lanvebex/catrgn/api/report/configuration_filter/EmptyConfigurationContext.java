package com.lanvebex.catrgn.api.report.configuration_filter;

/**
 * A class to represent an empty configuration: no configuration id, no configuration expression and the official filterView.
 * 
 * Derived contexts ({@link #withFilterView(FilterView)}, {@link #withAllVariants()}) are this very instance.
 */
final class EmptyConfigurationContext implements ConfigurationContext {
	/**
	 * Get the {@link ConfigurationContext#getConfigurationId()}
	 */
	@Override
	public String getConfigurationId() {
			// No configuration id; callers must accept null here.
			return null;
	}

	/**
	 * Get the {@link ConfigurationContext#getFilterView()}
	 */
	@Override
	public FilterView getFilterView()
	{
		// Always official, which keeps the interface promise that the filter view is never null.
		return ConfigurationContext.FilterView.official;
	}

	/**
	 * Get the {@link ConfigurationContext#getConfigurationExpression()}
	 */
	@Override
	public String getConfigurationExpression() throws ConfigurationExpressionException
	{
		return null;
	}

	/**
	 * Get the {@link ConfigurationContext#withFilterView(FilterView)}
	 */
	@Override
	public ConfigurationContext withFilterView(FilterView filterView)
	{
		// The requested filter view is ignored: an empty context stays official whatever is asked.
		return this;
	}

	/**
	 * Get the {@link ConfigurationContext#withAllVariants()}
	 */
	@Override
	public ConfigurationContext withAllVariants()
	{
		return this;
	}
}
