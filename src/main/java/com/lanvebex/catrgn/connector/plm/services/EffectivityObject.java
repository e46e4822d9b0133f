/*
 * Reads the configuration effectivity of a PLM instance and returns it as raw or formatted XML in
 * several views: legacy current and projected, variant, evolution, and a per-unit translation.
 * Expressions load lazily on first request. In batch mode the request's generation cache supplies
 * the connection and its expressions. Otherwise parseEffectivity navigates the instance through
 * the configuration services, keeps the legacy strings on this object and writes variant and
 * evolution onto the cached ConnectionObject. setMode must come before the first load, since
 * parsed strings are kept afterwards. marketingName decides whether Description elements are kept
 * or stripped.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.PLMConnectorInvocation;
import com.lanvebex.catrgn.connector.plm.cache.generation.BusinessObject;
import com.lanvebex.catrgn.connector.plm.cache.generation.ConnectionObject;
import com.lanvebex.catrgn.connector.plm.cache.generation.EffectivityExpressions;
import com.lanvebex.catrgn.connector.plm.cache.generation.GenerationCache;
import com.lanvebex.catrgn.connector.plm.cache.generation.OccurrenceObject;
import com.lanvebex.catrgn.connector.plm.cache.services.DatabaseAccessException;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.plm.config.expression.itf.EnumTypeExpr;
import com.lanvebex.plm.config.expression.itf.IFilterableExpression;
import com.lanvebex.vplm.config.appservices.interfaces.ConfigServicesToolbox;
import com.lanvebex.vplm.config.appservices.interfaces.IConfigExpressionServices;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivitiesIntersectionsServices;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigExpressionsEngineServices;
import com.lanvebex.vplm.config.services.ConfigExpressionXMLServices;
import com.matrixone.apps.factory.ConfigFilterablesFactory;
import com.matrixone.apps.modeler_integration.IConfigNavFilterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Provides access to the ENOVIA effectivity attached to an instance.<br>
 * This object extends {@link EnoviaObject} with information specific to ENOVIA instances.
 */

public class EffectivityObject extends EnoviaObject {

	/**
	 * Attribute names tried in list order for the compiled effectivity binary;
	 * getEffectivityIntoUnitsReport loads both in one batch before they are read.
	 */
	static final private List<String> EFFECTIVITY_COMPILED_FORM_ATTRIBUTES = Arrays
			.asList("PLMInstance.V_EffectivityCompiledForm", "Effectivity Compiled Form");

	/** Batch effectivity extraction if not disabled with RGN_PLM_BATCH_EFFECTIVITY=0 */
	public static boolean batchEffectivityLoad = !"0".equals(System.getenv("RGN_PLM_BATCH_EFFECTIVITY"));

	/**
	 * Set only by parseEffectivity, so in batch mode it stays false until getLegacyExpression
	 * triggers a parse.
	 */
	private boolean hasEffectivity = false; // no instance ECF unless said otherwise
	/**
	 * Expression type passed to every getExpression call in parseEffectivity; the constructor sets
	 * TypeXML.
	 */
	private EnumTypeExpr mode;
	/**
	 * Connection taken from the request's generation cache; variant and evolution expressions are
	 * stored on it, not on this object.
	 */
	protected ConnectionObject connection = null;
	/**
	 * Change-domain XML from parseEffectivity; stays null when the instance has no effectivity, so
	 * getLegacyExpression parses again on each call in that case.
	 */
	private String legacyCurrent;
	private String legacyProjected;
	private RequestNfo reqInfo;

	/**
	 * When true the raw XML is returned; when false Description elements are removed by
	 * getDisplayNameOfExpression.
	 */
	public boolean marketingName;
	
	/**
	 * Creates an object reference to an effectivity.
	 * 
	 * @param reqInfo the current request
	 * @param object  the instance to retrieve the effectivity from.
	 */
	public EffectivityObject(RequestNfo reqInfo, EnoviaObject object) throws IRGNConnector.ConnectorException {
		// The instance object supplies the ID that getId and all cache lookups use.
		super(DataModelServices.getPLMTypeNamed(reqInfo, "RGNEffectivity"),
				object); // pass id and name of instance
		// Kept for later generation cache and configuration context lookups.
		this.reqInfo = reqInfo;
		// default
		mode = EnumTypeExpr.TypeXML;
	}

	/**
	 * Sets the way the expression is being translated when queried.
	 * 
	 * @param mode the expression type used when querying expressions.
	 */
	public void setMode(EnumTypeExpr mode) {
		// Affects only expressions not yet parsed; legacy strings already read are reused as they
		// are.
		this.mode = mode;
	}

	/**
	 * Get a generated identifier made out of the instance identifier and _effectivity suffix. 
	 */
	@Override
	public String getId() {
		// For an instance ID of abc this gives abc_effectivity.
		return getInstID() + "_effectivity";
	}

	/**
	 * Parses on first use, then picks the projected or current legacy string, raw or stripped. If
	 * that string is missing it falls back to the business object effectivity. It returns null
	 * when the instance has no effectivity.
	 */
	public String getLegacyExpression(Context context, boolean projected, boolean formated)
			throws EffectivityParsingException {
		if (this.legacyCurrent == null) {
			parseEffectivity(context);
		}

		if (this.hasEffectivity) {

			String pre = getDisplayNameOfExpression(this.legacyProjected);
			String cur = getDisplayNameOfExpression(this.legacyCurrent);
			
			// Projected picks the pair, then marketingName picks raw or stripped; projected=true
			// with marketingName=false yields pre.
			String eff = projected ? this.marketingName ? this.legacyProjected : pre :
				this.marketingName ? this.legacyCurrent : cur;
			
			// With marketingName false, a blank expression also arrives here as null and takes
			// this fallback.
			if (eff == null) {
				// no instance expression, fall back to business object effectivity
				try {
					return PLMConnectorServices.getEffectivityExpression(context, getInstID());
				} catch (IRGNConnector.ConnectorException e) {
					Logger.error(e.getMessage(), e);
					// A lookup failure is logged and reported as no expression rather than thrown.
					return null;
				}
			}
			return getExpressionFromXML(context, eff, formated);
		}
		return null; // no effectivity 
	}

	// get the ECF of the variability model 
	public String getVariantExpression(Context context, boolean formated) throws EffectivityParsingException {
		// Fills connection.expressions only if they are missing.
		ensureExpressions(context);
		String expr0 = getDisplayNameOfExpression(this.connection.expressions.variant);
		return getExpressionFromXML(context, this.marketingName ? this.connection.expressions.variant : expr0, formated);
	}
	
	// get the ECF of the evolution model
	public String getEvolutionExpression(Context context, boolean projected, boolean formated)
			throws EffectivityParsingException {
		ensureExpressions(context);

		String pre = getDisplayNameOfExpression(this.connection.expressions.evolutionProjected);
		String cur = getDisplayNameOfExpression(this.connection.expressions.evolution);
		
		// Same selection as the legacy view but with no fallback, so null can reach
		// getExpressionFromXML.
		String eff = projected ? this.marketingName ? this.connection.expressions.evolutionProjected : pre :
			this.marketingName ? this.connection.expressions.evolution :
				cur;

		return getExpressionFromXML(context, eff, formated);
	}

	/**
	 * Removes every Description element non-greedily, and across line breaks because of [\s\S];
	 * e.g. <A><Description>x</Description></A> becomes <A></A>. Null or blank input gives null.
	 */
	public String getDisplayNameOfExpression(String xml) {
		if (xml != null && !xml.isBlank()) {
			return xml.replaceAll("<Description>[\\s\\S]*?</Description>", "");
		} else {
			// do as if there is no ECF
			return null;
		}
	}
	
	/**
	 * A formatting failure is logged as a warning and the unformatted XML is returned instead.
	 */
	protected String getExpressionFromXML(Context context, String xml, boolean formated) {
		String newEffectivity = xml;
		if (formated) {
			try {
				newEffectivity = getFormattedExpression(context, xml);
			} catch (Exception e) {
				Logger.warn(e.toString(), e);
			}
		}
		return newEffectivity;
	}

	// get a list of all expressions for this instance 
	protected void ensureExpressions(Context context) throws EffectivityParsingException {
		try {
			// Loads only when nothing is present yet; parseEffectivity may already have set
			// connection.
			if (this.connection == null || this.connection.expressions == null) {
				// The batch path asks the cached connection for its expressions. The other path
				// parses in full and also sets hasEffectivity and the legacy strings.
				if (batchEffectivityLoad) {
					this.connection = PLMConnectorInvocation.getCache(this.reqInfo).getConnection(getInstID());
					this.connection.expressions = this.connection.getExpressions(this);
				} else {
					parseEffectivity(context);
				}
			}
		} catch (IRGNConnector.ConnectorException | DatabaseAccessException e) {
			throw new EffectivityParsingException(e);
		}
	}

	// Get effectivity Compiled/End Form
	private void parseEffectivity(Context context) throws EffectivityParsingException {
		try {
			// create a context and prepare request
			Oxid oxid = IdentificationServicesProvider.getOxidService().getOxidFromPid(context, getInstID());
			INavBusConnection connection = NavigationServicesProvider.getNavBusProvider()
					.createNavBusConnection(context, oxid);
			IConfigNavFilterable configFilterable = ConfigFilterablesFactory.getConfigFilterablesFactory(context)
					.createFilterable(context, connection);

			this.hasEffectivity = configFilterable.hasEffectivity(context);

			// Fetched even without effectivity so that expressions can be set to EMPTY below.
			this.connection = PLMConnectorInvocation.getCache(this.reqInfo).getConnection(getInstID());

			if (this.hasEffectivity) {
				IFilterableExpression exprHT = configFilterable.getEffectivity(context);

				this.legacyCurrent = exprHT.getExpression(context, IConfigExpressionServices.CfgDomain.CFG_DOMAIN_CONFIG_CHANGE, this.mode,
						IConfigExpressionServices.CfgExpressionView.CFG_EXPRVIEW_CURRENT, true, true);
				this.legacyProjected = exprHT.getExpression(context, IConfigExpressionServices.CfgDomain.CFG_DOMAIN_CONFIG_CHANGE, this.mode,
						IConfigExpressionServices.CfgExpressionView.CFG_EXPRVIEW_PROJECTED, true, true);
				
				// Variant and evolution are computed only when the connection has none; existing
				// values are left untouched.
				if (this.connection.expressions == null) {
					// Without a change, projected evolution is stored as an empty string instead
					// of being queried.
					boolean hasChange = configFilterable.hasChange(context);
					this.connection.expressions = EffectivityExpressions.EMPTY;
					// With decoupling on, variant and evolution come from their own domains.
					// Otherwise the whole legacy current expression serves as variant and
					// evolution is empty.
					if (ConfigServicesToolbox.getDecouplingParam().isDecouplingActivated(context)) {
				   		this.connection.expressions = this.connection.expressions
				   			.withVariant(exprHT.getExpression(context, IConfigExpressionServices.CfgDomain.CFG_DOMAIN_CONFIG_CHANGE_VARIANT, this.mode, IConfigExpressionServices.CfgExpressionView.CFG_EXPRVIEW_CURRENT, true, true))
				   			.withEvolution(exprHT.getExpression(context, IConfigExpressionServices.CfgDomain.CFG_DOMAIN_CONFIG_CHANGE_EVOLUTION, this.mode, IConfigExpressionServices.CfgExpressionView.CFG_EXPRVIEW_CURRENT, true, true))
				   			.withEvolutionProjected(hasChange ?
				   				exprHT.getExpression(context, IConfigExpressionServices.CfgDomain.CFG_DOMAIN_CONFIG_CHANGE_EVOLUTION, this.mode, IConfigExpressionServices.CfgExpressionView.CFG_EXPRVIEW_PROJECTED, true, true):
				   				"");
		   			} else {	
				   		this.connection.expressions = this.connection.expressions
				   				.withVariant(this.legacyCurrent)
			   					.withEvolution("")
			   					.withEvolutionProjected("");
			   		}
				}
			} else if (this.connection.expressions == null) {
				// EMPTY ensures later readers of connection.expressions find a non-null object.
				this.connection.expressions = EffectivityExpressions.EMPTY;
			}
		} catch (MatrixException e) {
			// MatrixException keeps its toString text and other exceptions keep getMessage; both
			// are wrapped for the caller.
			throw new EffectivityParsingException(e.toString(), e);
		} catch (Exception jbfe) {
			throw new EffectivityParsingException(jbfe.getMessage(), jbfe);
		}
	}

	// Format an effectivity expression
	public String getFormattedExpression(Context context, String plmEffXML) throws Exception {
		return ConfigExpressionXMLServices.formatExpression(context, plmEffXML);
	}

	// helper for getting units
	public String getUnitsExpression(Context context, String xml, boolean projected, boolean formated) {
		try {
			GenerationCache cache = PLMConnectorInvocation.getCache(this.reqInfo);
			// The parent business object is the from end of the first occurrence connection.
			BusinessObject parent = cache.getBusinessObject(cache.getConnection(getFirstOccurrenceConnectionId()).getFrom().id);
			IConfigExpressionsEngineServices.CfgOccurrencesTranslatedUnitsReport report = getEffectivityIntoUnitsReport(context, xml, parent, true);
			// The occurrence is looked up by its IDs joined with commas, e.g. [a, b] becomes a,b;
			// its index in the parent selects the individual report.
			IConfigExpressionsEngineServices.CfgOccurrencesTranslatedUnitsReport.CfgOccTranslatedUnitsIndividualReport m_indivReportIndx = report.getIndivReportIndx(
						parent.indexOfOccurrence(cache.getOccurrence(getOccurrenceIds().stream().collect(Collectors.joining(",")))));
						
			String unitxml = projected ? m_indivReportIndx.getEffInUnitsXMLProjectedView() : m_indivReportIndx.getEffInUnitsXMLCurrentView();
			return formated ? getFormattedExpression(context, unitxml) : unitxml;
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
		} catch (Throwable e) {
			Logger.error(e.getMessage(), e);
		}
		
		return null;
	}

	@Override
	@Deprecated
	protected List<Object> basicFields() {
		// The configuration context joins ID, name and occurrence IDs in the field list.
		ConfigurationContext ctx = getConfigurationContext(this.reqInfo);
		return Arrays.asList(getId(), getName(), getOccurrenceIds(), ctx);
	}

	/**
	 * Reports are cached on the parent per expression string. On a miss it builds an intersection
	 * report with one path per RFLP occurrence, each element pairing an instance ID with its
	 * compiled effectivity. It then translates xml into units with both views computed.
	 */
	private IConfigExpressionsEngineServices.CfgOccurrencesTranslatedUnitsReport getEffectivityIntoUnitsReport(Context context, String xml, BusinessObject parent, boolean needsConfig)
			throws DatabaseAccessException, Exception {
		IConfigExpressionsEngineServices.CfgOccurrencesTranslatedUnitsReport m_report = parent.getTranslatedUnitsReportForModel(xml);
		if (m_report == null) {
			IConfigEffectivitiesIntersectionsServices.CfgOccurenceAndFilterIntersectionReport pIntersectionReport = new IConfigEffectivitiesIntersectionsServices.CfgOccurenceAndFilterIntersectionReport();
			// add all the units from alternate effectivity expressions
			List<OccurrenceObject> alternate = parent.getRFLPOccurrences();
			// A set, so an instance shared by several occurrences is loaded only once.
			Set<ConnectionObject> allInstances = new HashSet<>();
			for (OccurrenceObject occ : alternate) {
				allInstances.addAll(occ.instances);
			}
			// Bulk-loads both compiled-form attributes for every instance before the per-instance
			// reads in the loop below.
			parent.getCache().loadAttributes(allInstances, EFFECTIVITY_COMPILED_FORM_ATTRIBUTES);
			for (OccurrenceObject occ : alternate) {
				List<IConfigEffectivitiesIntersectionsServices.CfgPathElement> path = new ArrayList<>(
						occ.instances.size());
				for (ConnectionObject instance : occ.instances) {
					path.add(new IConfigEffectivitiesIntersectionsServices.CfgPathElement(instance.id, getEffectivityCompiledBinary(instance)));
				}
				pIntersectionReport.addPath(path);
			}
			
			GenerationCache cache = PLMConnectorInvocation.getCache(this.reqInfo);
			// Both the projected and current views are requested because getUnitsExpression may
			// read either; needsConfig is passed through unchanged.
			m_report = cache.getConfigExpressionService()
							.translateEffectivityToUnits(context, pIntersectionReport, xml,
								true,
								needsConfig,
								IConfigEffectivitiesIntersectionsServices.CfgViewsToCompute.CfgProjectedAndCurrentView);
			// Stored so later calls with the same xml on this parent skip the translation.
			parent.setTranslatedUnitsReportForModel(xml, m_report);
		}
		return m_report;
	}

	private String getEffectivityCompiledBinary(ConnectionObject connection) throws DatabaseAccessException {
		// Returns the first non-null attribute in list order, or an empty string when none is set.
		for (String attributeName : EFFECTIVITY_COMPILED_FORM_ATTRIBUTES) {
			String attr = connection.getAttribute(attributeName);
			if (attr != null) {
				return attr;
			}
		}
		return "";
	}

	@Override
	protected boolean isKindOfImplementLinkReference() {
		return false;
	}
}
