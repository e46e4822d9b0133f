package com.lanvebex.catrgn.api.report.configuration_filter;

/**
 * An interface to represent the configuration of a generation request.
 * <p>
 * A null <span class="codePK1">ConfigurationContext</span> means the default (current/promoted Where Used) configuration of the model.
 * <p>
 * Multiple instances of same <span class="codePK1">ConfigurationContext</span> can be related to the same configurationName.
 */
public interface ConfigurationContext {
	/**
	 * A configurationId is a stable representation of the configuration to search.
	 * <p>
	 * Examples :
	 * <li>Any given configuration of an assembly with any variant.
	 * <li>Any given bookmark applicable on BOTH model and revision.
	 * <li>Any given bookmark applicable on BOTH model and revision bound to a given variant resolution.
	 */
	String getConfigurationId();

	/**
	 * Return a configuration expression which is the logical resolution in variant of a given configurationId
	 */
	String getConfigurationExpression() throws ConfigurationExpressionException;

	/**
	 * Tells you what the user chose as a <span class="codePK1">FilterView</span>.
	 * <ul>
	 * <li>"<span class="codePK1">official</span>"" (default) tells the server to return the usual non projected data.
	 * <li>"<span class="codePK1">projected</span>"" tells the server to return projected data if present in the model.
	 * </ul>
	 * 
	 * @return <span class="codePK1">FilterView</span>, never null.
	 */
	@Deprecated
	FilterView getFilterView();

	/**
	 * Create a new instance from this one but with a different <span class="codePK1">FilterView</span>.
	 */
	ConfigurationContext withFilterView(FilterView filterView);

	/**
	 * Create a new instance from this one but with all variants.
	 */
	ConfigurationContext withAllVariants();

	/**
	 * A map of the possible filterView values the user can decide between.
	 */
	public static enum FilterView {
		/**
		 * Constant names are lower case because name() is written into JSON and compared to
		 * request text.
		 */
		official, projected
	}

	/**
	 * utility method to get the FilterView from a CATIAViewID in the context of REQUEST processing (not for already stored configurations use ConfigurationIds and {@link #getFilterView()})
	 * 
	 * @param value the CATIAViewID found in the request
	 * @return <span class="codePK1">FilterView</span>, selected based on the CATIAViewID.
	 */
	@Deprecated
	public static FilterView getFilterView(String value) {
		// Anything but "projected", ignoring case and surrounding blanks, falls back to official;
		// null and empty give official too.
		if (value == null || !"projected".equalsIgnoreCase(value.trim()))
			return ConfigurationContext.FilterView.official;
		else
			return ConfigurationContext.FilterView.projected;
	}

	/**
	 * The default configuration, represented by null
	 */
	public static final ConfigurationContext DEFAULT_CONFIGURATION = null;

	/**
	 * The specific NoConfiguration type allows to preserve a degree of consistency of the model representation that prevents dealing with false empty configuration
	 */
	public static final ConfigurationContext NO_CONFIGURATION = new EmptyConfigurationContext();
}
