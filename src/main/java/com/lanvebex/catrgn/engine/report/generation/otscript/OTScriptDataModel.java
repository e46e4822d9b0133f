package com.lanvebex.catrgn.engine.report.generation.otscript;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.engine.report.generation.Generation;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.DataModel;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.services.util.preferences.PreferenceUtil;

import matrix.db.Context;

public class OTScriptDataModel {
	/**
	 * OTScriptContext.
	 */
	public final Generation.OTScriptContext otsContext;

	/**
	 * DataModel.
	 */
	public final DataModel dataModel;

	/**
	 * Cache for storing data initialize to run OTScript.
	 */
	private static final Cache<OTScriptConfig> OTS_CONFIG_CACHE = getOTSCache();
	/**
	 * register and return a new cache in the register of caches for caches associated to OTScripts.
	 **/
	private static Cache<OTScriptConfig> getOTSCache()
	{
		Cache<OTScriptConfig> cache = new Cache<OTScriptConfig>()
				{
			@Override
			protected OTScriptConfig compute(String key, RequestNfo reqInfo) throws CacheException {
				// Cached configs compile fully only when progressive loading is off, through the
				// COMPLETE_OTSCRIPT_LOADING environment variable.
				return new OTScriptConfig(reqInfo, !progressiveLoading);
			}
				};
				// Register the cache with the caches associated to the connector configuration
				ConnectorConfigurationItf.REGISTERED_CACHES.add(cache);
				return cache;
	}

	/**
	 * BOX for OTS Context and CustomOTScript.
	 */
	private static class OTScriptConfig {
		/**
		 * CustomOTScript.
		 */
		final CustomOTScript custom;
		/**
		 * OTScriptContext.
		 */
		final Generation.OTScriptContext otscript;

		/**
		 * Constructor.
		 * @param reqInfo user context
		 * @param forceCompile compile
		 */
		OTScriptConfig(RequestNfo reqInfo, boolean forceCompile) {
			this(reqInfo, forceCompile, new Generation.OTScriptContext(
					new ConnectorConfigurationFactory().getRGNConfig(reqInfo),
					OtsI18nFactory.fromI18nNow(reqInfo.getProperty(Context.class))));
		}

		/**
		 * Constructor.
		 * @param reqInfo user context
		 * @param forceCompile compile
		 * @param bindings OTScriptContext
		 */
		OTScriptConfig(RequestNfo reqInfo, boolean forceCompile, Generation.OTScriptContext bindings)
		{
			Context context = reqInfo.getProperty(Context.class);
			Logger.debug("[Enter] new OTScriptConfig using {} context from thread {}", context.toString(), Thread.currentThread().getName());

			otscript = bindings;
			// forceCompile must be set before load() so the custom scripts are compiled in the
			// chosen mode.
			otscript.ots.forceCompile = forceCompile;

			custom = new CustomOTScript(reqInfo);
			custom.load(otscript.ots);
			Logger.debug("[Exit] new OTScriptConfig using {} context from thread {}", context.toString(), Thread.currentThread().getName());
		}
	}

	/**
	 * OTScript data model exception.
	 */
	public static class OTSDMException extends Exception {
		private static final long serialVersionUID = 6636280468043532425L;

		/**
		 * build with message and cause exception.
		 * @param msg message
		 * @param cause exception
		 */
		public OTSDMException(String msg, Throwable cause)
		{
			super(msg, cause);
		}
	}

	/**
	 * load OTScript extension in DataModel.
	 */
	private static boolean progressiveLoading = !"1".equals(System.getenv("COMPLETE_OTSCRIPT_LOADING"));

	/**	The configuration connexion	 */
	private final ConnectorConfigurationItf config;
	/**	The User request information	 */
	private final RequestNfo reqInfo;

	/**
	 * Constructor
	 * @param reqInfo RequestNfo
	 * @throws OTSDMException OTSDMException
	 */
	public OTScriptDataModel(RequestNfo reqInfo) throws OTSDMException {
		this(reqInfo, !progressiveLoading);
	}

	private static OTScriptConfig getOTScriptConfig(RequestNfo reqInfo) throws Cache.CacheException {
		final String UseCache = new PreferenceUtil(reqInfo).readPublicProperty("preference_UseOTScriptConfigCache");

		OTScriptConfig myCfg;
		// Check the validity of the cache if it is in use.
		if(Boolean.valueOf(UseCache) || "1".equals(UseCache))
		{
			// The cache is in use.
			myCfg = OTS_CONFIG_CACHE.get(reqInfo);

			// check in the cache is not empty and up to date
			if(!myCfg.custom.isUpToDate())
			{
				Logger.trace("OTScript cache is not up to date");
				// purge caches for the current context
				OTS_CONFIG_CACHE.clear(reqInfo);
				myCfg = OTS_CONFIG_CACHE.get(reqInfo);
			}
		}
		else
		{
			// The cache is NOT in use.
			// A new context is created and stored in myCfg.
			myCfg = new OTScriptConfig(reqInfo, !progressiveLoading);
		}
		return myCfg;
	}

	/**
	 * Constructor
	 * @param	reqInfo the user context for log
	 * @param	complete whether all OTScript contributions are loaded at once
	 * @throws OTSDMException OTSDMException
	 */
	public OTScriptDataModel(RequestNfo reqInfo, boolean complete) throws OTSDMException
	{
		try
		{
			ConnectorConfigurationFactory cFactory = new ConnectorConfigurationFactory();
			config = cFactory.getRGNConfig(reqInfo);
			this.reqInfo = reqInfo;

			DataModel dmbase = config.getDataModel();
			// This constructor always builds its own config and never uses the shared cache.
			OTScriptConfig myCfg = new OTScriptConfig(reqInfo, complete);
			otsContext = myCfg.otscript;
			dataModel = new DataModel();
			// The new model depends on the connector's base model, so OTScript types are added
			// without changing the shared base.
			dataModel.addDependency(dmbase);

			otsContext.uniModel.addTypeContributions(
					otsContext.ots.makeBasicEvaluator(this.reqInfo.getLanguage()),
					dataModel);

			if (complete) {
				try {
					// Any error, Errors included, is only logged so that a partly loaded model can
					// still be used.
					otsContext.addUniModelContributions(dataModel, this.reqInfo.getLanguage());
				} catch (Throwable e) {
					Logger.error("OTScript data model loading problem", e);
				}
			}
		}
		catch (IRGNConnector.ConnectorException e)
		{
			throw new OTSDMException("Cannot get the DataModel: " + e.getMessage(), e);
		}
	}

	/**
	 * Add OTScript content to other DataModel
	 * @param t type
	 * @param add datamodel where add new content
	 * @param reqInfo the user context
	 * @param otscript OTScriptContext
	 */
	public static void addOTScriptContributions(Type t, DataModel add, RequestNfo reqInfo, Generation.OTScriptContext otscript)
	{
		// not need to add method
		if (!progressiveLoading)
		{
			// Without progressive loading, methods were already added in full, so there is nothing
			// to add per type.
			return;
		}
		if(otscript.ots.forceCompile)
		{ // Materialize the model
			// A force-compiled context already holds every contribution, so per-type loading is
			// skipped.
			return;
		}
		if (t == null)
		{
			// A null type is only logged; no contribution is added and no exception is thrown.
			Logger.error("Type was not provided for progressive OTScript method loading");
		}
		else
		{
			Logger.trace("Progressive OTScript method loading on type: " + t.getName());
			Context context = reqInfo.getProperty(Context.class);
			Logger.debug("[Enter] addMethodContributions using {} context from thread {}", context.toString(), Thread.currentThread().getName());
			otscript.uniModel.addMethodContributions(
					otscript.ots.makeBasicEvaluator(reqInfo.getLanguage()),
					add, t);
			Logger.debug("[Exit] addMethodContributions using {} context from thread {}", context.toString(), Thread.currentThread().getName());
		}
	}

	/**
	 * Add OTScript content to other DataModel
	 * @param t type
	 * @param add datamodel where add new content
	 * @param reqInfo the user context
	 * @throws OTSDMException OTSDMException
	 */
	public static void addOTScriptContributions(Type t, DataModel add, RequestNfo reqInfo) throws OTSDMException
	{
		try
		{
			// Goes through getOTScriptConfig, so the cache preference and staleness check apply to
			// each call.
			addOTScriptContributions(t, add, reqInfo, getOTScriptConfig(reqInfo).otscript);
		}
		catch (Cache.CacheException e)
		{
			throw new OTSDMException("Cannot get OTScript cache", e);
		}
	}

	/**
	 * Creates a transient OTScript context with full compilation
	 * @param reqInfo the user context
	 * @return OTScriptContext
	 * @throws OTSDMException OTSDMException
	 */
	@Deprecated
	public static Generation.OTScriptContext transientOTScriptContext(RequestNfo reqInfo) throws OTSDMException {
		// forceCompile is true, which also makes addOTScriptContributions return early for this
		// context.
		return new OTScriptConfig(reqInfo, true).otscript;
	}

	public static void resetOTScript(RequestNfo reqInfo) {
		Logger.trace("Reset OTScript cache");
		// Drops the cached configs for this request; the next cached lookup compiles the scripts
		// again.
		OTS_CONFIG_CACHE.clear(reqInfo);
	}
}
