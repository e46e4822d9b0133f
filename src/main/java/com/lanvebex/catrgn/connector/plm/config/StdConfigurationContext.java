package com.lanvebex.catrgn.connector.plm.config;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationExpressionException;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.plm.config.entity.itf.ConfiguredEntitiesFactory;
import com.lanvebex.vplm.config.appservices.interfaces.ConfigServicesToolbox;

import matrix.db.Context;

/**
 * The Class StdConfigurationContext.
 *
 * Configuration Context for standard product configuration
 */
class StdConfigurationContext extends AbstractConfigurationContext {

	/** The configuration expression. */
	private String configurationExpression;
	
	/**
	 * Instantiates a new std configuration context.
	 *
	 * @param reqInfo the req info
	 * @param configurationId the configuration id
	 */
	StdConfigurationContext(RequestNfo reqInfo, String configurationId) {
		this(reqInfo, configurationId, FilterView.official, false);
	}

	/**
	 * Instantiates a new std configuration context.
	 *
	 * @param requestInfo the request info
	 * @param configurationId the configuration id
	 * @param filterView the filter view
	 * @param considerAllVariants the consider all variants
	 */
	StdConfigurationContext(RequestNfo requestInfo, String configurationId, FilterView filterView, boolean considerAllVariants) {
		super(requestInfo, configurationId, filterView, considerAllVariants);
	}
	
	/**
	 * Gets the configuration expression.
	 *
	 * @return the configuration expression
	 * @throws ConfigurationExpressionException in case of issue in the compute of the configuration expression
	 */
	@Override
	public String getConfigurationExpression() throws ConfigurationExpressionException {
		// Lazily computed and cached per instance; a failed attempt leaves the field null so a
		// later call retries.
		if (configurationExpression == null) {
			try {
			    Context context = requestInfo.getProperty(Context.class);
			    ConfiguredEntitiesFactory pc = ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(context);
			    // The strict compiled form is kept as the result unless all variants are wanted.
			    configurationExpression = pc.CreateProductConfiguration(context, configurationId).getCompiledForm(context);
			    if (considerAllVariants) {
					// Widening rewrites the strict binary in place. If this step throws, the
					// strict value is already in the field and will be returned on the next call
					// without widening.
					configurationExpression = ConfigServicesToolbox.getFilteringServices().get150FilterFromStrictCompiledBinary(configurationExpression);
			    }
			}
			catch(Exception ex) {
			    	throw new ConfigurationExpressionException("ConfigurationContext: Cannot get configuration expression",ex);
		    }
		}
		return configurationExpression;
	}

	/**
	 * With filter view.
	 *
	 * @param filterView the filter view
	 * @return the configuration context
	 */
	@Override
	public ConfigurationContext withFilterView(FilterView filterView) {
		// Returning this keeps the cached expression; any other view builds a fresh instance.
		if (filterView == this.filterView) {
			return this;
		}
		return new StdConfigurationContext(requestInfo, configurationId, filterView, considerAllVariants);		
	}

	/**
	 * With all variants.
	 *
	 * @return the configuration context
	 */
	@Override
	public ConfigurationContext withAllVariants() {
		if (considerAllVariants) {
			return this;
		}
		return new StdConfigurationContext(requestInfo, configurationId, filterView, true);		
	}

}
