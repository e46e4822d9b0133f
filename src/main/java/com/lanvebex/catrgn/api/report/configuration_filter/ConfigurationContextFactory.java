package com.lanvebex.catrgn.api.report.configuration_filter;

import com.lanvebex.catrgn.pervasive.server.RequestNfo;

/**
 * A factory to create configuration context
 * <ul>
 * <li>One to create it from a configuration id (impl the <span class="codePK1">newConfigurationContext</span> method),
 * <li>And one to instantiate it from the Report generation request (use the <span class="codePK1">getReportConfigurationContext</span> method).
 * </ul>
 */
public interface ConfigurationContextFactory {	
	
	public static ConfigurationContext getReportConfigurationContext(RequestNfo generationContext) {
		// The context is cached on the request under the ConfigurationContext class key, so every
		// caller in one request shares one instance.
		ConfigurationContext result = generationContext.getProperty(ConfigurationContext.class);
		if(result == null)
		{
			 // A request without a context gets NO_CONFIGURATION rather than null, so callers
			 // never see DEFAULT_CONFIGURATION from here.
			 result  = ConfigurationContext.NO_CONFIGURATION;
			 // Stored back so later calls in the same request return this same instance without
			 // rechecking.
			 generationContext.setProperty(ConfigurationContext.class, result);
		}
		return result ;
	}
	
	/**
	 * A ConfigurationContext can be related to on given configurationId and be of multiple instances depending of the <span class="codePK1">filterView</span> the user decides
	 * 
	 * @param configurationId the identifier of a configured representation object that identifies non ambiguously a resolution, a view for a given assembly at a certain access date
	 * @param generationContext to inherit constructor parameters
	 * @return a configurationContext with a acceptable defautl filterView, and that can be re-instantiate by calling the {@link ConfigurationContext#withFilterView(ConfigurationContext.FilterView)} method.
	 */
	ConfigurationContext newConfigurationContext(RequestNfo generationContext,String configurationId);
	
	/**
	 * Semantic equivalent to {@link #newConfigurationContext(RequestNfo, String)} for a model version id.
	 */
	ConfigurationContext newModelVersionConfigurationContext(RequestNfo generationContext,String modelVersionId);	
}
