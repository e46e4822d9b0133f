/*
 * A business object in a generation snapshot that loads its data through MqlAccess, expands along
 * relationships and collects the occurrences it roots. load refetches only when the cache's object
 * selectors have a newer version than the one this object last loaded. basicExpand compiles a
 * configuration filter, runs an MQL expand and records each connection on its parent-side object
 * under an ExpandKey. Later expansions with an equal key are therefore answered from memory. The
 * collections start as shared immutable empties, and the first write replaces them with mutable
 * ones.
 */
package com.lanvebex.catrgn.connector.plm.cache.generation;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationExpressionException;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.cache.services.DatabaseAccessException;
import com.lanvebex.catrgn.connector.plm.cache.services.MqlAccess;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.vplm.config.appservices.interfaces.IConfigExpressionServices;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigExpressionsEngineServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A business object instance to include in a generation snapshot.
 * The constructors must be protected as to prevent direct construction of objects.
 */
public class BusinessObject extends DbObject {
	protected String revision;
	/**
	 * These empty defaults cannot be modified: addOccurrence, setExpandResult and
	 * setTranslatedUnitsReportForModel swap in a mutable collection on their first write.
	 */
	private List<OccurrenceObject> occurrences = Collections.emptyList();
	private Map<ExpandKey, Set<ConnectionObject>> expanded = Collections.emptyMap();
	private Map<String, IConfigExpressionsEngineServices.CfgOccurrencesTranslatedUnitsReport> translatedUnitsReports = Collections.emptyMap();

	protected BusinessObject(String id, GenerationCache cache) {
		super(id, cache);
	}

	@Override
	public BusinessObject load()
	throws DatabaseAccessException {
		// Both versions are counters, so a loaded object is refetched only after the selectors
		// change.
		if (selectedVersion < getSelectors().version) {
			MqlAccess.INSTANCE.loadBusinessObject(this, cache);
			selectedVersion = getSelectors().version;
		}
		return this;
	}

	@Override
	protected String getAdminType() {
		return "type";
	}

	@Override
	public GenerationCache.Selectors getSelectors() {
		return cache.objectSelectors;
	}

	/**
	 * This method is used internally by MQL Access and internal cache management. 
	 * @deprecated Use load APIs and getRevision instead
	 * @param pRevision input revision
	 */
	@Deprecated
    public void setRevision(String pRevision) {
		revision = pRevision;
	}
    /**
	 * Getter to revision value
	 * @return  Business Object revision value
	 * @throws  DatabaseAccessException database fetch error
	 */
	public String getRevision() throws DatabaseAccessException {
		ensureEssentials();
		return revision;
	}

	public List<OccurrenceObject> getRFLPOccurrences()
	throws DatabaseAccessException {
		// The expansion runs only while the list is empty, so an object without occurrences
		// repeats it on each call.
		if (occurrences.isEmpty()) {
			final Set<String> relationships = cache.getEffectivityRelationships();
			@SuppressWarnings("unchecked")
			List<List<ConnectionObject>> paths = MqlAccess.INSTANCE.expand(this, relationships, true, null, 0, cache);
			for (List<ConnectionObject> path : paths) {
				createOccurrences(path, cache);
			}                		
		}
		return occurrences;
	}

	public List<ConnectionObject> expandOn(Collection<String> relations, boolean downstream,
	        int level, boolean recess, ConfigurationContext ctx)
	throws DatabaseAccessException, ConfigurationExpressionException, IRGNConnector.ConnectorException {
	    return basicExpand(relations, downstream, level, recess, ctx.getConfigurationExpression(), ctx.getFilterView());
	}

	private List<ConnectionObject> basicExpand(Collection<String> relations, boolean downstream,
	        int level, boolean recess,
		    String filter, ConfigurationContext.FilterView view)
	throws DatabaseAccessException, IRGNConnector.ConnectorException
	{
		// The relationships are copied into a set, so the key does not depend on the caller's
		// collection or its order or duplicates.
		Set<String> rels = new HashSet<>(relations);
		// The key holds the uncompiled filter, so a cache hit skips both compiling the filter and
		// querying.
		ExpandKey key = new ExpandKey(cache, rels, downstream, filter, view);
		Set<ConnectionObject> result = expanded.get(key);
		if (result == null) {
		    Logger.trace("BusinessObject not yet expanded, process started");
		    String compiledFilter;
            try {
                // The view is projected when the FilterView is projected and current otherwise,
                // null included. A ConnectorException is rethrown unchanged, and any other failure
                // is wrapped.
                compiledFilter = cache.getConfigOperationService().setViewOnFilters(new String[] { filter },
                    view == ConfigurationContext.FilterView.projected
                    		? IConfigExpressionServices.CfgExpressionView.CFG_EXPRVIEW_PROJECTED
                    		: IConfigExpressionServices.CfgExpressionView.CFG_EXPRVIEW_CURRENT)[0];
		    } catch (IRGNConnector.ConnectorException e) {
		        throw e;
		    } catch (Exception e) {
		        Logger.error("Cannot set view on filter", e);
		        throw new IRGNConnector.ConnectorException("Cannot set view on filter", e);
		    }
			List<List<ConnectionObject>> paths = MqlAccess.INSTANCE.expand(this, rels, downstream, compiledFilter, level, cache);
			
			if (paths.isEmpty()) {
				// An empty result is stored too, so repeating the call does not query again.
				setExpandResult(key, Collections.emptySet());
			} else {
				for (List<ConnectionObject> path : paths) {
					// Occurrences are created only for downstream expansions with recess set.
					if (recess && downstream) createOccurrences(path, cache);
					ConnectionObject last = null;
					// Each connection is recorded on its parent side under the same key: the from
					// object downstream, the to object upstream. Every object along the path
					// therefore holds its own cached children for this key, not just this one.
					for (ConnectionObject rel : path) {
						BusinessObject bo;
						if (downstream) {
							bo = rel.getFrom();
							bo.addExpandResultForRelationship(key, rel);
						} else {
							bo = rel.getTo();
							bo.addExpandResultForRelationship(key, rel);
						}
						last = rel;
					}
					// The end of the path is marked as having no children only when the whole
					// depth was fetched. Example: with level 2, a one-connection path marks its
					// end, while a two-connection path does not, because deeper children were not
					// queried.
					if (level <= 0 || path.size() < level) {
						if (downstream) {
							BusinessObject bo = last.getTo();
							bo.addExpandResultForRelationship(key, null);
						} else {
							BusinessObject bo = last.getFrom();
							bo.addExpandResultForRelationship(key, null);
						}
					}
				}
			}
			result = expanded.get(key);
		}
		// A copy is returned so callers cannot change the memoized set.
		return new ArrayList<>(result);
	}

	private void setExpandResult(ExpandKey key, Set<ConnectionObject> value) {
		if (expanded.isEmpty())
			expanded = new HashMap<>();
		expanded.put(key, value);
	}

	private void addExpandResultForRelationship(ExpandKey key, ConnectionObject rel) {
		Set<ConnectionObject> result = expanded.get(key);
		// A null rel stores an immutable empty set as a leaf marker. A real rel that arrives later
		// finds that empty set and replaces it with a HashSet before adding.
		if (result == null || result.isEmpty()) {
			final Set<ConnectionObject> value;
			if (rel == null)
				value = Collections.emptySet();
			else
				value = new HashSet<>();
			setExpandResult(key, value);
			result = value;
		}
		if (rel != null) {
			result.add(rel);
		}
	}

	/**
	 * Create occurrences for the relationships list given in parameter.
	 * The occurrence of the whole list is created first, then those of its successive suffixes.
	 * For occurrences which already exist, the traversal is stopped.
	 * @param rels list of connections in 'from-to' order.
	 * @throws DatabaseAccessException 
	 */
	private void createOccurrences(List<ConnectionObject> rels, GenerationCache cache) throws DatabaseAccessException {
		if (!rels.isEmpty()) {
			// The occurrence id is the connection ids joined by commas, e.g. "c1,c2,c3".
			String id = rels.stream().map(rel -> rel.id).collect(Collectors.joining(","));
			OccurrenceObject occurrence = cache.getOccurrence(id);
			// For c1,c2,c3 this creates "c1,c2,c3", then "c2,c3", then "c3". It stops at the first
			// occurrence that already has instances, since its suffixes were built along with it.
			if (!occurrence.hasInstances()) {
				occurrence.setInstances(rels.get(0).getFrom(), rels);
				createOccurrences(rels.subList(1, rels.size()), cache);
			}
		}
	}

	public void addOccurrence(OccurrenceObject occurrence) {
		if (occurrences.isEmpty()) {
			occurrences = new ArrayList<>();
		}
		occurrences.add(occurrence);
	}

	public IConfigExpressionsEngineServices.CfgOccurrencesTranslatedUnitsReport getTranslatedUnitsReportForModel(String model) {
		return translatedUnitsReports.get(model);
	}

	public void setTranslatedUnitsReportForModel(String model, IConfigExpressionsEngineServices.CfgOccurrencesTranslatedUnitsReport report) {
		if (translatedUnitsReports.isEmpty()) {
			translatedUnitsReports = new HashMap<>();
		}
		translatedUnitsReports.put(model, report);
	}

	public int indexOfOccurrence(OccurrenceObject occurrence) {
		return occurrences.indexOf(occurrence);
	}

	@Deprecated
	public Optional<OccurrenceObject> getOccurrenceTo(ConnectionObject rel) {
		// This finds the first occurrence whose last instance is rel.
		return occurrences.stream().filter(occ -> occ.instances.get(occ.instances.size()-1).equals(rel)).findFirst();
	}

	@Override
	protected String getAttributeValue(String attrname)
	throws DatabaseAccessException {
		return MqlAccess.INSTANCE.getAttributeValue(this, attrname, cache);
	}

	@Override
	protected String getBasicValue(String name)
	throws DatabaseAccessException {
		return MqlAccess.INSTANCE.getBasicValue(this, name, cache);
	}

	/**
	 * The expand key enlists the specificities of an expansion.
	 * Such keys are unique and may be used as keys in maps.
	 */
	public static final class ExpandKey {
		/**
		 * A value of 0 means the hash has not been computed yet, so it is computed again whenever
		 * the real hash is 0.
		 */
		private int hash = 0;
		public final Set<String> relationships;
		public final boolean goDownstream;
		public final String filterCompiledForm;
		public final ConfigurationContext.FilterView filterView;

        private ExpandKey(GenerationCache cache, Set<String> relations, boolean goDown, String filter, ConfigurationContext.FilterView view) {
			// The relationship set is taken through the cache's getUniqueStringSet rather than
			// kept as passed.
			relationships = cache.getUniqueStringSet(relations);
			goDownstream = goDown;
			filterCompiledForm = filter;
			// A null view becomes official, so null and official give equal keys.
			filterView = (view == null) ? ConfigurationContext.FilterView.official : view;
	    }

	    @Override
		public boolean equals(Object o) {
			// Equality compares direction, view, relationships and filter, the same list that
			// hashCode uses.
			return (o instanceof ExpandKey) && this.fields().equals(((ExpandKey)o).fields());
		}

		@Override
		public int hashCode() {
			if (hash == 0) hash = fields().hashCode();
			return hash;
		}

		private List<Object> fields() {
			return Arrays.asList(goDownstream, filterView, relationships, filterCompiledForm);
		}
	}

	public Set<ExpandKey> getExpandKeys() {
		// A read-only view of the keys this object has expansion results for.
		return Collections.unmodifiableSet(expanded.keySet());
	}
}
