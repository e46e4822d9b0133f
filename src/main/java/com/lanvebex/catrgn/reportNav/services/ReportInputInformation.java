/*
 * Holds the inputs of a report and converts them to and from JSON: template, output format,
 * optional configuration with its filter view, optional target document, and an ordered list of
 * template parameters with their values. Ids given to the constructors and setters pass through
 * processId, which swaps them for Matrix physical ids when the lookup succeeds and otherwise keeps
 * them as given. The JSON constructor parses the shape written by toJson.
 * fromCATReportReferenceSRs instead rebuilds the information from a report object's semantic
 * relations, matching input references in IDRel order to the template's declared parameters.
 * Parameters are wrapped in ReportParameterImpl, which calls back here to resolve PLM object ids.
 */
package com.lanvebex.catrgn.reportNav.services;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.api.services.ReportServices;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.pervasive.json.JsonUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.modeler.implementation.ReportSemanticRelations;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;
import com.lanvebex.catrgn.reportNav.services.interfaces.InputParameter;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.lanvebex.catrgn.services.util.misc.TypeListCache;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;

public class ReportInputInformation {

	private static final String TEMPLATE_ID = "templateId";
	private static final String OUTPUT_FORMAT_ID = "outputFormatId";
	private static final String CONFIG_ID = "configId";
	private static final String FILTER_VIEW = "filterView";
	private static final String TARGET_DOCUMENT_ID = "targetDocumentId";

	private static final String PARAMETERS_KEY = "parameters";

	private final Context context;
	private String templateId;
	private String outputFormatId;
	private String configId;
	/**
	 * Defaults to the official view, which is kept when the JSON carries no filterView.
	 */
	private ConfigurationContext.FilterView filterView = ConfigurationContext.FilterView.official;
	private String targetDocumentId;
	/**
	 * Starts as the immutable empty list; the first addParameter call replaces it with an
	 * ArrayList.
	 */
	private List<InputParameter> parameters = Collections.emptyList();

	public ReportInputInformation(Context context, String templateId, String outputFormatId) {
		this.context = context;
		this.templateId = processId(templateId);
		this.outputFormatId = processId(outputFormatId);
	}

	public ReportInputInformation(Context context, String jsonData) throws ReportServiceException {
		this.context = context;
		// Null or empty text fails at once. Any other failure, including a missing templateId or
		// outputFormatId key, is rethrown as a ReportServiceException that carries the raw JSON.
		if (jsonData == null || jsonData.isEmpty()) {
			throw new ReportServiceException("No ReportInputInformation on the report");
		}
		try {
			JsonObject jsonObject = JsonUtil.getObject(jsonData);
			this.templateId = processId(jsonObject.getString(TEMPLATE_ID));
			this.outputFormatId = processId(jsonObject.getString(OUTPUT_FORMAT_ID));
			if (jsonObject.containsKey(CONFIG_ID)) {
				this.configId = processId(jsonObject.getString(CONFIG_ID));
			}
			if (jsonObject.containsKey(FILTER_VIEW)) {
				this.filterView = ConfigurationContext.getFilterView(jsonObject.getString(FILTER_VIEW));
			}
			if (jsonObject.containsKey(TARGET_DOCUMENT_ID)) {
				this.targetDocumentId = processId(jsonObject.getString(TARGET_DOCUMENT_ID));
			}

			if (jsonObject.containsKey(PARAMETERS_KEY)) {
				JsonArray paramArray = jsonObject.getJsonArray(PARAMETERS_KEY);
				for (int i = 0; i < paramArray.size(); i++) {
					addParameter(paramArray.getJsonObject(i));
				}
			}

		} catch (Exception err) {
			throw new ReportServiceException(String.format("ReportInputInformation cannot be parsed\n%s", jsonData),
					err);
		}

	}

	/**
	 * Package-private so that ReportParameterImpl can resolve ids. On a MatrixException the id is
	 * logged at debug level and returned unchanged.
	 */
	String processId(String jsonId) {
		try {
			return MatrixUtils.getPhysicalId(context, jsonId);
		} catch (MatrixException e) {
			Logger.debug("Failed to get Matrix physicalid for {}", jsonId);
		}
		return jsonId;
	}

	public static ReportInputInformation fromCATReportReferenceSRs(RequestNfo req, BusinessObjectWithSelect bos)
			throws ReportServiceException {
		Context context = req.getProperty(Context.class);
		String reportId = bos.getSelectData("physicalid");
		String templateId = null;
		String outputFormatId = null;
		String targetDocumentId = null;
		// Index i of each select list is read as describing the same semantic-relation path.
		List<String> roleSemantics = bos
				.getSelectDataList("from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.attribute[RoleSemantics]");
		// The TreeMap orders input references by numeric IDRel, so IDRel 3, 1, 2 are matched to
		// template parameters in the order 1, 2, 3. A duplicate IDRel overwrites the earlier
		// entry.
		SortedMap<Integer, InputSRElement> sortedInputs = new TreeMap<>();
		for (int i = 0; i < roleSemantics.size(); i++) {
			String role = roleSemantics.get(i);
			String IDRel = bos.getSelectDataList(
					"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.attribute[IDRel]").get(i);
			String pid = bos.getSelectDataList(
					"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.element[0].physicalid")
					.get(i);
			String type = bos.getSelectDataList(
					"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.element[0].type").get(i);
			String kind = bos.getSelectDataList(
					"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.element[0].kind").get(i);

			try {
				ReportSemanticRelations.RoleSemantics rs = ReportSemanticRelations.RoleSemantics.valueOf(role);
				switch (rs) {
				case CATReportModelReference3:
					templateId = pid;
					break;
				case CATReportTemplateReference3:
					outputFormatId = pid;
					break;
				case CATReportGeneratedDocReference6:
					targetDocumentId = pid;
					break;
				case CATReportInputDataReference3:
					// A non-numeric IDRel throws NumberFormatException, which is an
					// IllegalArgumentException, so it is logged below as an unexpected role and
					// skipped.
					sortedInputs.put(Integer.parseInt(IDRel), new InputSRElement(kind, pid, type));
					break;
				default:
					Logger.warn("Unexpected role " + role + " on report " + reportId);
				}
			} catch (IllegalArgumentException e) {
				// valueOf throws for any role name outside the enum; such paths are logged and
				// ignored.
				Logger.warn("Unexpected role " + role + " on report " + reportId);
			}

		}
		ReportInputInformation rii = new ReportInputInformation(context, templateId, outputFormatId);
		rii.setTargetDocumentId(targetDocumentId);
		// Without a template no parameters can be matched, so the result carries only the output
		// format and the target document.
		if (templateId == null) {
			Logger.error("Report {} has no template SR but it should", reportId, Logger.stackTrace());
		} else {

			try {
				CATRgnIReportTemplate.TemplateParameter[] templateParameters = ReportServices
						.getTemplateRepresentation(req, templateId).getParameters();
				int j = 0;
				for (Map.Entry<Integer, InputSRElement> entry : sortedInputs.entrySet()) {
					InputSRElement currentInput = entry.getValue();
					// Inputs beyond the template's parameter count are tried as the configuration.
					// For example, with 2 parameters and 3 inputs, the third becomes configId if
					// its type is a configuration type; any other extra input is logged and
					// dropped.
					if (j < templateParameters.length) {
						rii.addParameter(templateParameters[j], currentInput.pid());
					} else {
						if (rii.getConfigId() == null && isConfigType(context, rii, currentInput)) {
							// an extra input of configuration type is taken as the configuration
							rii.setConfigId(currentInput.pid());
						} else {
							Logger.warn("Input " + currentInput + " at position " + j + " does not fit parameters");
						}
					}
					j++;
				}
			} catch (ReportServiceException e) {
				Logger.warn("Cannot get the template representation of template {} for report {}", templateId, reportId,
						e);
			}
		}
		return rii;
	}

	private static boolean isConfigType(Context context, ReportInputInformation rii, InputSRElement currentInput) {
		// A connection is never taken as a configuration, and an object qualifies if its type is a
		// kind of either listed type. A lookup failure is logged and counts as not a
		// configuration.
		if (!"connection".equals(currentInput.kind())) {
			List<String> result = Arrays.asList("Product Configuration", "VPMCfgConfiguration");
			try {
				for (String configType : result) {
					if (TypeListCache.busTypeIsKindOf(context, configType, currentInput.type())) {
						return true;
					}
				}
			} catch (MatrixException e) {
				Logger.error("Cannot get details for " + currentInput
						+ " that is possibly the configuration selected for report");
			}
		}

		return false;

	}

	public String getTemplateId() {
		return templateId;
	}

	public String getOutputFormatId() {
		return outputFormatId;
	}

	public String getConfigId() {
		return configId;
	}

	/**
	 * Setters resolve the id through processId, just as the constructors do.
	 */
	public void setConfigId(String configId) {
		this.configId = processId(configId);
	}

	public ConfigurationContext.FilterView getFilterView() {
		return filterView;
	}

	public void setFilterView(ConfigurationContext.FilterView filterView) {
		this.filterView = filterView;
	}

	public String getTargetDocumentId() {
		return targetDocumentId;
	}

	public void setTargetDocumentId(String targetDocumentId) {
		this.targetDocumentId = processId(targetDocumentId);
	}

	/**
	 * @return the parameters
	 */
	public List<InputParameter> getParameters() {
		return parameters;
	}

	/**
	 * Reads the shape written by ReportParameterImpl.getJson: the object describes the template
	 * parameter, and its value array is read as strings.
	 */
	public void addParameter(JsonObject parameter) throws ReportServiceException {
		addParameter(new TemplateParameterImpl(parameter),
				parameter.getJsonArray("value").getValuesAs(JsonString.class).stream().map(j -> j.getString())
						.collect(Collectors.toList()));
	}

	public void addParameter(CATRgnIReportTemplate.TemplateParameter tr, String val) throws ReportServiceException {

		addParameter(tr, Collections.singletonList(val));
	}

	public void addParameter(CATRgnIReportTemplate.TemplateParameter tr, List<String> vals) {
		if (parameters.isEmpty()) {
			parameters = new ArrayList<>();
		}
		ReportParameterImpl reportParameter = new ReportParameterImpl(this, tr, vals);
		parameters.add(reportParameter);
	}

	public JsonObject toJson() {
		JsonObjectBuilder ojsonb = Json.createObjectBuilder();

		// JsonObjectBuilder.add rejects null values, so templateId and outputFormatId must both be
		// set before serializing.
		ojsonb.add(TEMPLATE_ID, this.templateId).add(OUTPUT_FORMAT_ID, this.outputFormatId);

		// filterView is written only together with a configuration, so without configId it is
		// omitted and a reparse falls back to official.
		if (configId != null) {
			ojsonb.add(CONFIG_ID, configId);
			if (filterView != null) {
				ojsonb.add(FILTER_VIEW, filterView.name());
			}
		}
		if (targetDocumentId != null) {
			ojsonb.add(TARGET_DOCUMENT_ID, targetDocumentId);
		}

		// The parameters array is always written, empty when there are none, and the JSON
		// constructor reads it back in the same order.
		JsonArrayBuilder paramJsonArr = Json.createArrayBuilder();
		for (InputParameter parameter : parameters) {
			paramJsonArr.add(parameter.getJson());
		}
		ojsonb.add(PARAMETERS_KEY, paramJsonArr.build());
		return ojsonb.build();
	}
}
