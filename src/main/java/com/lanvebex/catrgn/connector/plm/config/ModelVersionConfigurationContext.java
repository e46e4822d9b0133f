package com.lanvebex.catrgn.connector.plm.config;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationExpressionException;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.vplm.config.services.ConfigFilterBinaryServices;

import java.util.List;

import matrix.db.Context;

/**
 * The Class ModelVersionConfigurationContext.
 * 
 * Configuration Context for MV configuration
 */
class ModelVersionConfigurationContext extends AbstractConfigurationContext {

	/** The configuration expression. */
	private String configurationExpression;

	/**
	 * Instantiates a new model version configuration context.
	 *
	 * @param reqInfo the request info
	 * @param configurationId the configuration id
	 */
	ModelVersionConfigurationContext(RequestNfo reqInfo, String configurationId) {
		// Defaults to the official view with variants narrowed, which is what the factory builds.
		this(reqInfo, configurationId, FilterView.official, false);
	}

	/**
	 * Instantiates a new model version configuration context.
	 *
	 * @param requestInfo the request info
	 * @param configurationId the configuration id
	 * @param filterView the filter view
	 * @param considerAllVariants the consider all variants
	 */
	ModelVersionConfigurationContext(RequestNfo requestInfo, String configurationId, FilterView filterView, boolean considerAllVariants) {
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
		// The expression is computed once per instance and cached; the fields it depends on are
		// final, so the cache cannot go stale. Without synchronization, two threads may both
		// compute it.
		if (configurationExpression == null) {
			try {
				Context context = requestInfo.getProperty(Context.class);
				// One query fetches both the main product and the products link, so the fallback
				// below needs no second round trip.
				TclArray tclArray = MQLServices.tclPrintBusSelect(context, configurationId,	new String[] { "to[Main Product].from.name", "to[Main Product].from.physicalid", "to[Products].from.name", "to[Products].from.physicalid" });
				// An empty list here means there is no main product, which selects the "Products"
				// values on the next two lines.
				List<String> maybeVPMRef = tclArray.searchGroupNamed("to[Main Product].from.name")
						.collectGroupValues();
				// Fall back on the "Products" relationship when there is no main product
				String productCXPLabel = maybeVPMRef.size() > 0  ? maybeVPMRef.get(0) : tclArray.searchGroupNamed("to[Products].from.name") .collectGroupValues().get(0);
				// Name and id must come from the same relationship, so both use the same size
				// test; if neither link exists, get(0) throws and is wrapped below.
				String productId       = maybeVPMRef.size() > 0  ? tclArray.searchGroupNamed("to[Main Product].from.physicalid").collectGroupValues().get(0) : tclArray.searchGroupNamed("to[Products].from.physicalid").collectGroupValues().get(0);
				// The last argument is the inverse of considerAllVariants, so the default context
				// asks for the narrowed filter.
				configurationExpression = new ConfigFilterBinaryServices().getModelVersionFilterBinaries(context, productCXPLabel, productId, configurationId, !considerAllVariants);
			}
			catch(Exception ex) {
				// Every failure, including a missing product link or a null context, surfaces as
				// this one checked exception; nothing is cached, so the next call retries.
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
		// Identity comparison is enough for enum constants; returning this keeps any expression
		// already computed.
		if (filterView == this.filterView) {
			return this;
		}
		// The new instance starts with no cached expression even though it is built from the same
		// id and variant flag.
		return new ModelVersionConfigurationContext(requestInfo, configurationId, filterView, considerAllVariants);		
	}


	/**
	 * With all variants.
	 *
	 * @return the configuration context
	 */
	@Override
	public ConfigurationContext withAllVariants() {
		// Already widened, so the same instance and its cache are returned.
		if (considerAllVariants) {
			return this;
		}
		return new ModelVersionConfigurationContext(requestInfo, configurationId, filterView, true);		
	}

	
}
