/*
 * Fetches business objects for a set of ids in one select query and caches them as BusObjects
 * keyed by physical id. Subclasses supply the ids and any extra selectables. getBus, getTemplate
 * and getVersion all go through getAllBusObjects, which loads on first use. Loading follows
 * template references: each new TemplateObject's sub-template names are resolved through
 * RGNUtil.getLastTemplateRevisionsFromNames, and the map values are fetched in further rounds. The
 * cache can therefore hold more objects than the ids given.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.engine.report.generation.util.RGNUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

@Deprecated
public abstract class DataContainer {

	/**
	 * Used by every query. ObjectInfoFactory reads "type.policy" and "type.attribute[Input Types]"
	 * from them to choose the subclass, so removing either changes how objects are classified.
	 */
	protected static final String[] DEFAULT_SELECTORS = { "physicalid", "type", "name", "revision",
			"description", "owner", "policy", "current", "attribute[Title]",
			"attribute[PLMEntity.PLM_ExternalID]", "attribute[PLMEntity.V_Name]", "attribute[PLMEntity.V_description]", "format.file.name",
			"format.file.format", "from[Active Version].to.revision", "from[Active Version].to.id",
			"from[Active Version].to.attribute[Title]", "current.access[checkout]", "interface.kindof[VC Document]",
			"attribute[Input Types]", "attribute[Report Model Data]", "type.attribute[Input Types]",
			"reserved", "reservedby", "type.policy" };

	protected final RequestNfo req;
	protected final Context context;
	/**
	 * Starts as an empty map and is replaced by the first load.
	 */
	private Map<String, BusObject> busInfoMap = Collections.emptyMap();

	protected DataContainer(RequestNfo req) {
		this.req = req;
		context = req.getProperty(Context.class);
	}

	protected Set<String> getAdditionalSelectors() {
		return Collections.emptySet();
	}

	abstract Set<String> getAllBusIds();

	private StringList getSelectors() {
		// Defaults come first, then the subclass extras. A null from an override is tolerated.
		StringList selectables = new StringList(DEFAULT_SELECTORS);
		Set<String> additionalSelectors = getAdditionalSelectors();
		if (additionalSelectors != null) {
			selectables.addAll(additionalSelectors);
		}

		return selectables;
	}

	/**
	 * Map of BusObjects retrieved in DB corresponding to the bus ids of this
	 * container.
	 * 
	 * @return never null
	 */
	public Map<String, BusObject> getAllBusObjects() {
		// An empty map counts as not loaded, so a container whose ids yield nothing runs the query
		// again on every call.
		if (busInfoMap.isEmpty()) {
			busInfoMap = getAllBusInfo(context, getAllBusIds());
		}
		return busInfoMap;
	}

	public BusObject getBus(String busId) throws ObjectNotFoundException {
		BusObject bus = getAllBusObjects().get(busId);
		if (bus == null) {
			throw new ObjectNotFoundException("Object not found " + busId);
		}
		return bus;
	}

	public TemplateObject getTemplate(String busId) throws ObjectNotFoundException {
		BusObject bus = getAllBusObjects().get(busId);
		// A null bus also fails the instanceof test, and the check requires the TemplateObject
		// subclass, not just any object.
		if (bus == null || !(bus instanceof TemplateObject)) {
			throw new ObjectNotFoundException("Template not found " + busId);
		}
		return (TemplateObject) bus;
	}

	public VersionObject getVersion(String busId) throws ObjectNotFoundException {
		BusObject bus = getAllBusObjects().get(busId);
		if (bus == null || !(bus instanceof VersionObject)) {
			throw new ObjectNotFoundException("Version not found " + busId);
		}
		return (VersionObject) bus;

	}

	private Map<String, BusObject> getAllBusInfo(Context context, Set<String> busIds) {
		if (busIds.isEmpty())
			return Collections.emptyMap();

		Map<String, BusObject> busInfoMap = new HashMap<>();
		// Keyed by template name. A null value marks a sub-template that is queued but not yet
		// loaded, so containsKey keeps it from being queued twice.
		Map<String, TemplateObject> templatesMap = new HashMap<>();
		getAllBusInfo(context, busIds, busInfoMap, templatesMap);

		return busInfoMap;
	}

	private Map<String, BusObject> getAllBusInfo(Context context, Set<String> busIds, Map<String, BusObject> busInfoMap,
			Map<String, TemplateObject> templatesMap) {
		if (busIds.isEmpty())
			return busInfoMap;

		// Removes null and empty ids from the passed set itself, which in the first round is the
		// set returned by getAllBusIds.
		busIds.removeAll(Arrays.asList(null, ""));
		Set<String> templatesToSearch = new LinkedHashSet<>();
		// Try-with-resources closes the query iterator even when a row fails.
		try (QueryIterator query = QueryParams.getParams()
				.setIds(new StringList(busIds.toArray(new String[0])))
				.setSelectStatements(getSelectors())
					.exec(context)) {
			for (BusinessObjectWithSelect bus : query) {
				try {
					BusObject info = ObjectInfoFactory.newBusInfo(bus);
					busInfoMap.put(bus.getSelectData("physicalid"), info);

					if (info instanceof TemplateObject) {
						// put returns null both for a new name and for a queued placeholder, so a
						// sub-template loaded in this round still enters the branch. Example:
						// template A lists B and C, and B is already mapped, so only C is queued
						// and mapped to null.
						if (templatesMap.put(bus.getSelectData("name"), (TemplateObject) info) == null) {
							// Unqueues this template's own name in case a sibling queued it
							// earlier in the same round.
							templatesToSearch.remove(info.name);
							// also add sub templates of created templates
							((TemplateObject) info).subTemplateNames.stream().filter(s -> !templatesMap.containsKey(s)).forEach(subTemplateName -> {
								templatesToSearch.add(subTemplateName);
								templatesMap.put(subTemplateName, null);
							});
						}
					}
				} catch (Throwable t) {
					Logger.error("Cannot get information of bus {}", bus.getName(), t);
				}
			}
		} catch (MatrixException e) {
			Logger.error(e.toString(), e);
		} catch (Throwable t) {
			Logger.error(t.getMessage(), t);
		}
		// Runs even after a failed query. Recursion stops when nothing was queued, because the
		// empty-set guard returns at once, and each name is queued at most once.
		getAllBusInfo(context, new LinkedHashSet<>(RGNUtil.getLastTemplateRevisionsFromNames(context, templatesToSearch).values()), busInfoMap, templatesMap);

		return busInfoMap;
	}

}
