/*
 * Builds Report objects from the generation JSON and job status stored on a fixed set of business
 * objects. The two overrides give the inherited DataContainer the ids to load and the generation
 * selectors to read. getReports turns each loaded object into a Report once and caches the map,
 * and getReport looks a report up in that map.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.api.common.Data;
import com.lanvebex.catrgn.api.report.GenerationData;
import com.lanvebex.catrgn.api.report.Input;
import com.lanvebex.catrgn.api.report.Report;
import com.lanvebex.catrgn.api.report.configuration_filter.Configuration;
import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.pervasive.json.JsonUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.UnreachableObjectException;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ReportGenerationDataContainer extends DataContainer {

	/**
	 * Static and shared by all instances; each constructor adds the same six strings, so the set
	 * itself does not grow.
	 */
	private static final Set<String> SELECTORS = new HashSet<String>();
	
	private Set<String>allBusIds;
	private Map<String, Report> reports;

	/**
	 * busIds is copied, so later changes to the caller's collection have no effect here.
	 */
	public ReportGenerationDataContainer(final RequestNfo req, final Collection<String>busIds) {
		super(req);
		SELECTORS.add("physicalid");
		SELECTORS.add("from[Pending Job].to.current");
		SELECTORS.add("from[Pending Job].to.attribute[Progress Percent]");
		SELECTORS.add("attribute[RGNGenerationData]");
		SELECTORS.add("attribute[RGNGenerationMessage]");
		SELECTORS.add("attribute[RGNGenerationDuration]");
		this.allBusIds= new HashSet<>(busIds);
	}

	@Override
	Set<String> getAllBusIds() {
		return allBusIds;
	}
	
	@Override
	protected Set<String> getAdditionalSelectors() {
		return SELECTORS;
	}
	
	/**
	 * The map is built on the first call and returned as is afterwards, keyed by the same keys as
	 * getAllBusObjects.
	 */
	public Map<String, Report> getReports() {
		if (reports == null) {
			this.reports = new HashMap<>(getAllBusObjects().size());
			getAllBusObjects().forEach((k,v) -> {
				final JsonObject generation = JsonUtil.getObject(v.getSelectData("attribute[RGNGenerationData]"));
				final Report report = new Report();
				report.template = getData(generation, "templateId");
				report.outputFormat = getData(generation, "outputFormatId");
				report.configuration = getConfiguration(generation);
				report.targetDocument = getData(generation, "targetDocumentId");
				if (generation.containsKey("inputs")) {
					// Inputs are expected under the keys "0" to size-1, each holding an array of
					// strings; {"0":["a","b"],"1":["c"]} gives two Inputs, in key order.
					final JsonObject inputs = generation.getJsonObject("inputs");
					for(int i =0 ; i < inputs.size(); i++) {
						final Input in = new Input();
						in.setValues((List) inputs.getJsonArray(String.valueOf(i)).getValuesAs(JsonString.class).stream().map(JsonString::getString).collect(Collectors.toList()));
						report.addInput(in);
					}
				}
				// Job status, message, duration and progress are read from the select values
				// requested through SELECTORS.
				report.generation = new GenerationData(v.getId(), getJobStatus(v), getMessage(v), getDurationEstimation(v), getGenerationProgression(v));
				this.reports.put(k, report);
			});
		}
		return reports;
	}

	/**
	 * The exception message is the missing id itself.
	 */
	public Report getReport(String reportId) throws UnreachableObjectException {
		Report report = getReports().get(reportId);
		if (report == null) {
			throw new UnreachableObjectException(reportId);
		}
		return report;
	}

	public String getJobStatus(final BusObject obj) {
		return obj.getSelectData("from[Pending Job].to.current");
	}
	
	public String getMessage(final BusObject obj) {
		return obj.getSelectData("attribute[RGNGenerationMessage]");
	}
	
	public String getDurationEstimation(final BusObject obj) {
		return obj.getSelectData("attribute[RGNGenerationDuration]");
	}
	
	public String getGenerationProgression(final BusObject obj) {
		return obj.getSelectData("from[Pending Job].to.attribute[Progress Percent]");
	}
	
	/**
	 * Returns null when the key is absent, so a Report field can stay null.
	 */
	private Data getData(final JsonObject generation, final String template) {
		if (generation.containsKey(template)) {
			return new Data(generation.getString(template));
		}
		return null;
	}
	
	/**
	 * Returns null without a configurationFilterId; when filterView is absent, the official view
	 * is used.
	 */
	private Configuration getConfiguration(final JsonObject generation) {
		final String configurationId = "configurationFilterId";
		if (generation.containsKey(configurationId)) {
			return new Configuration(generation.getString(configurationId), generation.containsKey("filterView") ? ConfigurationContext.getFilterView(generation.getString("filterView")) : ConfigurationContext.FilterView.official);
		}
		return null;
	}
}
