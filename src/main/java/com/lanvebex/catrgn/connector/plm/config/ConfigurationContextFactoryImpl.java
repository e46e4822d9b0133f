package com.lanvebex.catrgn.connector.plm.config;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContextFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

/**
 * The Class ConfigurationContextFactoryImpl.
 *
 * Factory Impl for configuration context
 */
public class ConfigurationContextFactoryImpl implements ConfigurationContextFactory {
	
	/** The Constant INSTANCE. */
	static final ConfigurationContextFactory INSTANCE = new ConfigurationContextFactoryImpl();
	
	/**
	 * New configuration context.
	 *
	 * @param requestInfo the request info
	 * @param configurationId the configuration id
	 * @return the configuration context
	 */
	@Override
	public ConfigurationContext newConfigurationContext(RequestNfo requestInfo, String configurationId) {
		// A context already stored on the request wins when its id matches, so its view, variant
		// flag and cached expression are reused instead of a fresh default one.
		ConfigurationContext alreadySetCfgCtx = alreadySetCfgCtx(requestInfo, configurationId);
		return alreadySetCfgCtx != null ? alreadySetCfgCtx : new StdConfigurationContext(requestInfo, configurationId);
	}

	/**
	 * New model version configuration context.
	 *
	 * @param requestInfo the request info
	 * @param configurationId the configuration id
	 * @return the configuration context
	 */
	@Override
	public ConfigurationContext newModelVersionConfigurationContext(RequestNfo requestInfo, String configurationId) {
		ConfigurationContext alreadySetCfgCtx = alreadySetCfgCtx(requestInfo, configurationId);
		// The stored context is returned whatever its kind, so this can hand back a standard
		// context even though a model version one was asked for.
		return alreadySetCfgCtx != null ? alreadySetCfgCtx : new ModelVersionConfigurationContext(requestInfo, configurationId);
	}

	
	/**
	 * Already set cfg ctx.
	 *
	 * @param requestInfo the request info
	 * @param configurationId the configuration id
	 * @return the configuration context
	 */
	private ConfigurationContext alreadySetCfgCtx(RequestNfo requestInfo, String configurationId) {
		// requestInfo and configurationId must not be null; a null id throws here, not in the
		// constructor.
		ConfigurationContext configurationContext = requestInfo.getProperty(ConfigurationContext.class);
		// An id mismatch yields null, and the caller then builds a new context rather than reusing
		// the stored one.
		return configurationContext!=null && configurationId.equals(configurationContext.getConfigurationId()) ? configurationContext : null;
	}

}
