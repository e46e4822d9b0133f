/*
 * Describes one report object for report navigation. The constructor reads the report's basic
 * attributes, then its input information (template, output format, target document, configuration
 * and input parameters). That information comes from a report attribute or, failing that, from its
 * semantic relations. The constructor then registers every referenced object and connection id
 * with the shared ReportDataContainer. Later calls resolve those ids through that container to
 * build HTML: a loading placeholder for display, and a hover popover listing template, output
 * format, inputs, configuration and target document.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.api.output_format.OutputFormat;
import com.lanvebex.catrgn.api.report.Input;
import com.lanvebex.catrgn.api.report.TargetDocument;
import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nFormattedString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.reportNav.services.ReportInputInformation;
import com.lanvebex.catrgn.reportNav.services.UnreachableObjectException;
import com.lanvebex.catrgn.reportNav.services.interfaces.InputParameter;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;

/**
 * Library for data about report
 * 
 */
public class ReportInfo extends ReportInfoSupplier {

	public final String name;

	public final String type;

	public final String title;

	public final String revision;

	public final String policy;

	public final String description;

	public final String current;

	public final String owner;

	/**
	 * Filled during construction from the report's input information; changing these afterwards
	 * does not change the bus id set, which the constructor has already computed and cached.
	 */
	public String templateId;

	public String outputFormatId;

	public String targetDocumentId;

	public String configId;

	/**
	 * Stays official unless the ReportInputInformation attribute supplies a view; the
	 * semantic-relation path never sets it.
	 */
	public ConfigurationContext.FilterView filterView = ConfigurationContext.FilterView.official;

	/**
	 * Shared container: the constructor registers ids with it, and later getters and tooltip
	 * printers resolve ids through it.
	 */
	private final ReportDataContainer rdc;

	private final RequestNfo req;

	private List<InputParameter> _reportParameters = null;
	private ReportInputInformation reportInputInformation = null;

	/**
	 * Null until the first getBusIds or getConnectionIds call; that call fills the set once and
	 * later calls return the same set.
	 */
	private Set<String> _busIds = null;
	private Set<String> _connIds = null;

	/**
	 * Throws UnreachableObjectException when the semantic-relation fallback fails; a failure
	 * reading the attribute alone only triggers that fallback.
	 */
	ReportInfo(RequestNfo req, BusinessObjectWithSelect report, Set<String> preloadedRelatedRelationshipIds,
			ReportDataContainer rdc) throws UnreachableObjectException {
		super(ObjectWithSelect.getSelectData(report, "physicalid"));
		this.rdc = rdc;
		this.req = req;

		type = ObjectWithSelect.getSelectData(report, "type");
		name = ObjectWithSelect.getSelectData(report, "name");
		revision = ObjectWithSelect.getSelectData(report, "revision");
		policy = ObjectWithSelect.getSelectData(report, "policy");
		description = ObjectWithSelect.getSelectData(report, "attribute[PLMEntity.V_description]");
		owner = ObjectWithSelect.getSelectData(report, "owner");
		current = ObjectWithSelect.getSelectData(report, "current");
		String title2 = ObjectWithSelect.getSelectData(report, "attribute[Title]");
		String pLMEntity_V_Name = ObjectWithSelect.getSelectData(report, "attribute[PLMEntity.V_Name]");
		String pLMEntity_PLM_ExternalID = ObjectWithSelect.getSelectData(report, "attribute[PLMEntity.PLM_ExternalID]");
		// Title falls back in order: Title attribute, then PLMEntity.V_Name, then
		// PLMEntity.PLM_ExternalID; e.g. an empty Title and a V_Name of "Weekly" give "Weekly".
		title = StringUtil.nullOrEmpty(title2)
				? (StringUtil.nullOrEmpty(pLMEntity_V_Name) ? pLMEntity_PLM_ExternalID : pLMEntity_V_Name)
				: title2;

		// Extract input information
		try {
			Context context = req.getProperty(Context.class);
			// Load information directly from attribute
			String inputInformationStr = ObjectWithSelect.getSelectData(report, "attribute[ReportInputInformation]");
			// An absent or empty ReportInputInformation attribute sends construction straight to
			// the semantic-relation data.
			if (inputInformationStr == null || inputInformationStr.isEmpty()) {
				// Fall back to SR
				initFromSRInformation(req, report, preloadedRelatedRelationshipIds);
			} else {
				try {
					reportInputInformation = new ReportInputInformation(context, inputInformationStr);
					templateId = reportInputInformation.getTemplateId();
					outputFormatId = reportInputInformation.getOutputFormatId();
					configId = reportInputInformation.getConfigId();
					filterView = reportInputInformation.getFilterView();
					targetDocumentId = reportInputInformation.getTargetDocumentId();
				} catch (ReportServiceException e) {
					// Try SR's
					Logger.error("Cannot read ReportInputInformation, initialization from Semantic Relations", e);
					// A parse failure is logged and construction continues from semantic
					// relations; only a failure there reaches the outer catch.
					initFromSRInformation(req, report, preloadedRelatedRelationshipIds);
				}
			}
		} catch (ReportServiceException e) {
			throw new UnreachableObjectException(e);
		}

		// Registration must come last: getBusIds and getConnectionIds cache their result on first
		// call, so the ids must already be set at this point.
		this.rdc.addBusId(getId());
		this.rdc.addBusIds(getBusIds());
		this.rdc.addConnectionIds(getConnectionIds());
	}

	/**
	 * Fallback to SR-based mechanism
	 * 
	 * @param req
	 * @param report
	 * @param preloadedRelatedRelationshipIds
	 * @throws UnreachableObjectException
	 */
	private void initFromSRInformation(RequestNfo req, BusinessObjectWithSelect report,
			Set<String> preloadedRelatedRelationshipIds) throws UnreachableObjectException, ReportServiceException {
		// Each id is overwritten only when the semantic-relation data provides it, so a null there
		// keeps any value already assigned; filterView is not touched here.
		reportInputInformation = ReportInputInformation.fromCATReportReferenceSRs(req, report);
		Optional.ofNullable(reportInputInformation.getTemplateId()).ifPresent(x -> templateId = x);
		Optional.ofNullable(reportInputInformation.getOutputFormatId()).ifPresent(x -> outputFormatId = x);
		Optional.ofNullable(reportInputInformation.getTargetDocumentId()).ifPresent(x -> targetDocumentId = x);
		Optional.ofNullable(reportInputInformation.getConfigId()).ifPresent(x -> configId = x);
	}

	public String getType(I18nContext i18nContext) {
		return I18nUtil.getFrameworkTypeNLS(type).get(i18nContext);
	}

	public String getPolicy(I18nContext i18nContext) {
		return I18nUtil.getFrameworkPolicyNLS(policy).get(i18nContext);
	}

	/**
	 * Maps each parameter name to its values joined by "|", in parameter order; e.g. values ["a",
	 * "b"] become "a|b", and no values give "". A repeated name keeps its first position but takes
	 * the later values.
	 */
	public Map<String, String> getInputsValues() {
		// Input Parameters:
		LinkedHashMap<String, String> inputsParams = new LinkedHashMap<>();
		getReportParameters().forEach((param) -> {
			String params = param.getValues().stream().collect(Collectors.joining("|"));
			inputsParams.put(param.getName(), params);
		});
		return inputsParams;
	}

	@Override
	public Set<String> getBusIds() {
		// Collects, once, the non-empty template, output format, target document and configuration
		// ids, plus the values of every PLM-object parameter that is not a relationship; empty
		// values are skipped.
		if (_busIds == null) {
			_busIds = new HashSet<String>();

			if (!StringUtil.nullOrEmpty(templateId)) {
				_busIds.add(templateId);
			}
			if (!StringUtil.nullOrEmpty(outputFormatId)) {
				_busIds.add(outputFormatId);
			}
			if (!StringUtil.nullOrEmpty(targetDocumentId)) {
				_busIds.add(targetDocumentId);
			}
			if (!StringUtil.nullOrEmpty(configId)) {
				_busIds.add(configId);
			}
			reportInputInformation.getParameters().stream().filter(p -> p.isPLMObject() && !p.isRelationship())
					.flatMap((InputParameter x) -> x.getValues().stream()).filter((String x) -> !StringUtil.nullOrEmpty(x))
					.forEach(_busIds::add);
		}
		return _busIds;
	}

	@Override
	public Set<String> getConnectionIds() {
		if (_connIds == null) {
			// Holds the non-empty values of PLM-object relationship parameters, the connection
			// counterpart of getBusIds.
			_connIds = reportInputInformation.getParameters().stream().filter(p -> p.isPLMObject() && p.isRelationship())
					.flatMap((InputParameter x) -> x.getValues().stream()).filter((String x) -> !StringUtil.nullOrEmpty(x))
					.collect(Collectors.toSet());
		}
		return _connIds;
	}

	@Override
	public String getDisplay(RequestNfo req, I18nContext i18nContext, boolean detailed, DataContainer dataContainer) {

		// Returns only a loading placeholder; its wrapper element id is "ID_" followed by the
		// physical id, e.g. "ID_1234".
		String containerId = "ID_" + physicalid;

		StringBuilder sb = new StringBuilder();
		sb.append("<div id=\"").append(containerId).append("\">");
		sb.append("<div ").append("onmouseover=\"this.getElementsByClassName('popover')[0].setAttribute('class', 'popover left in')\" ").append("onmouseleave=\"this.getElementsByClassName('popover')[0].setAttribute('class', 'popover left in hidden')\">");
		sb.append("<div class=\"reportStatusLoading\">");
		sb.append("<img border=\"0\" src=\"../common/images/loading.gif\"/>");
		sb.append("<div>&#160;</div>");
		sb.append("<div>&#160;</div>");
		sb.append("</div>");
		sb.append("</div>");
		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * Builds a help icon whose hover handlers toggle the "hidden" class on the first popover
	 * element inside the wrapper, revealing the details written by printInformationTooltip.
	 */
	@Override
	public String getInformation(RequestNfo req, I18nContext i18nContext, boolean detailed, ReportDataContainer dataContainer) {
		Context context = req.getProperty(Context.class);
		StringBuilder sb = new StringBuilder();
		sb.append("<div ").append("onmouseover=\"this.getElementsByClassName('popover')[0].setAttribute('class', 'popover left in')\" ")
		.append("onmouseleave=\"this.getElementsByClassName('popover')[0].setAttribute('class', 'popover left in hidden')\">");
		sb.append("<img border=\"0\" src=\"../common/images/iconActionHelp.gif\" alt=\"Information\"></img>");
		sb.append("<div class=\"popover left in hidden\" style=\"float;overflow-wrap: anywhere;margin-left: 10px\">");
		// Put details
		printInformationTooltip(sb, dataContainer, context, i18nContext);
		sb.append("</div>");
		sb.append("</div>");

		return sb.toString();
	}

	@Override
	public String getTargetDocumentId() {
		return targetDocumentId;
	}


	/**
	 * Detailed mode copies each parameter's name, title, types, relationship and PLM flags and
	 * cardinality; otherwise an empty Input carries only the values.
	 */
	public List<Input> getInputs(boolean detailed) {
		return getReportParameters().stream().map((p) -> {
			Input in = detailed ? new Input(p.getName(), p.getTitle(), p.getTypeSimpleName(), p.getTypeName(),
					p.isRelationship(), p.isPLMObject(), p.getCardinality()) : new Input();
			in.setValues(p.getValues());
			return in;
		}).collect(Collectors.toList());
	}
	
	/**
	 * These three getters resolve the stored ids through the shared container and pass on any
	 * ObjectNotFoundException from that lookup.
	 */
	public TemplateObject getTemplate() throws ObjectNotFoundException {
		return rdc.getTemplate(templateId);
	}
	
	public OutputFormat getOutputFormat() throws ObjectNotFoundException {
		return rdc.getVersion(outputFormatId).asOutputFormat();
	}
	
	public TargetDocument getTargetDocument(String ftme) throws ObjectNotFoundException {
		return rdc.getVersion(targetDocumentId).asTargetDocument(ftme);
	}

	/**
	 * Uses display unless it is null or empty, otherwise targetDocumentName, and replaces each
	 * listed character with "_" one for one; e.g. display "Q3 report (final)" gives
	 * "Q3_report__final_". Returns null when both arguments are null.
	 */
	public static String getGeneratedFileBaseName(String display, String targetDocumentName) {
		if (targetDocumentName == null && display == null) {
			return null;
		}
		String base = display == null || display.isEmpty() ? targetDocumentName : display;
		// characters replaced in a file name:
		String[] exclusions = {
				"\\\\", "\\s", "\\/", "\\\"", "\\#", "\\$", "\\@", "\\%", "\\*", "\\,", "\\?", "\\<", "\\>", "\\[", "\\]", "\\|", "\\:", "\\'", "\\&", "\\;", "\\(", "\\)", "\\=", "\\+", "\u00B0", "\\^", "\\`", "\\{", "\\~", "\\}", "\u00A4", "\u00B5" // # Micro
				,
				"\\!", "\u00A7" // #Paragraph
		};
		// Joins the escaped characters into one regex character class, so each match is a single
		// character, and \s covers every whitespace character.
		String regexp = "[" + String.join("", exclusions) + "]";

		return base.replaceAll(regexp, "_");
	}

	/**
	 * Prints the report line, a rule, then template, output format, inputs, configuration and
	 * target document; each lookup failure is handled inside its own section, so the rest of the
	 * tooltip is still printed.
	 */
	private void printInformationTooltip(StringBuilder sb, ReportDataContainer container, Context context, I18nContext i18nContext) {
		try {
			BusObject bus = container.getBus(physicalid);
			DisplayUtil.printTooltipLine(sb, DisplayUtil.encodeForHTML(bus.getDisplayWithType(i18nContext)), "h5");
		} catch (ObjectNotFoundException e1) {
			Logger.warn(e1.getMessage(), e1);
			DisplayUtil.printTooltipLine(sb, new I18nFormattedString("emxRGN.Label.ReportNotFoundHTMLProperty",
					new NlsString[] { new HardcodedString(physicalid) }).get(i18nContext), "h5");
		}
		sb.append("<hr style=\"margin: 0px\"/>");
		printTemplate(sb, container, context, i18nContext);
		printOutputFormat(sb, container, context, i18nContext);
		printReportParameters(sb, container, context, i18nContext);
		printConfigurationInformation(sb, container, context, i18nContext);
		// A target document that cannot be found leaves no line at all, unlike template and output
		// format, which print a not-found line.
		try {
			printTargetDocumentTooltip(sb, container.getVersion(targetDocumentId), context, i18nContext);
		} catch (ObjectNotFoundException e) {
			// Missing target document
		}
	}

	/**
	 * Reads the list from reportInputInformation once and reuses it in later calls.
	 */
	private List<InputParameter> getReportParameters() {
		if (_reportParameters == null) {
			_reportParameters = reportInputInformation.getParameters();
		}
		return _reportParameters;
	}

	private void printTargetDocumentTooltip(StringBuilder sb, VersionObject object, Context context, I18nContext i18nContext) {
		DisplayUtil.printTooltipLine(sb, new I18nFormattedString("emxRGN.Label.TargetDocumentHTMLProperty",
				new NlsString[] { new HardcodedString(DisplayUtil.encodeForHTML(object.getDisplayWithType(i18nContext))) })
				.get(i18nContext), "h5");
	}

	/**
	 * On a missing template, logs a warning and prints a not-found line with the HTML-encoded id,
	 * or null when no id is set.
	 */
	private void printTemplate(StringBuilder sb, ReportDataContainer container, Context context, I18nContext i18nContext) {
		TemplateObject template;
		try {
			template = container.getTemplate(templateId);
			DisplayUtil.printTooltipLine(sb, new I18nFormattedString("emxRGN.Label.TemplateHTMLProperty",
					new NlsString[] { new HardcodedString(DisplayUtil.encodeForHTML(template.getDisplayWithType(i18nContext))) })
					.get(i18nContext), "h5");
		} catch (ObjectNotFoundException e1) {
			Logger.warn(e1.getMessage(), e1);
			DisplayUtil.printTooltipLine(sb, new I18nFormattedString("emxRGN.Label.TemplateNotFoundHTMLProperty",
					new NlsString[] { new HardcodedString(templateId == null ? null : DisplayUtil.encodeForHTML(templateId)) }).get(i18nContext), "h5");
		}
	}

	/**
	 * The output format line shows both its display text and its first file name, each
	 * HTML-encoded.
	 */
	private void printOutputFormat(StringBuilder sb, ReportDataContainer container, Context context, I18nContext i18nContext) {
		VersionObject format = null;
		try {
			format = container.getVersion(outputFormatId);
			DisplayUtil.printTooltipLine(sb, new I18nFormattedString("emxRGN.Label.OutputFormatHTMLProperty",
					new NlsString[] { new HardcodedString(DisplayUtil.encodeForHTML(format.getDisplayWithType(i18nContext))),
							new HardcodedString(DisplayUtil.encodeForHTML(format.getFirstFileName())) })
					.get(i18nContext), "h5");
		} catch (ObjectNotFoundException e) {
			Logger.warn(e.getMessage(), e);
			DisplayUtil.printTooltipLine(sb, new I18nFormattedString("emxRGN.Label.OutputFormatNotFoundHTMLProperty",
					new NlsString[] { new HardcodedString(outputFormatId == null ? null : DisplayUtil.encodeForHTML(outputFormatId)) }).get(i18nContext), "h5");
		}
	}

	private void printReportParameters(StringBuilder sb, ReportDataContainer container, Context context, I18nContext i18nContext) {
		List<InputParameter> params = getReportParameters();
		// The inputs heading appears only when there is at least one parameter, followed by one h6
		// line per parameter.
		if (params.size() > 0) {
			DisplayUtil.printTooltipLine(sb, I18nUtil.STR_LABEL_INPUT_TITLE_HTML_PROPERTY.get(i18nContext), "h5");
			for (InputParameter p : params) {
				String paramDisplay = getInputParamDisplay(p, container, context, i18nContext);
				DisplayUtil.printTooltipLine(sb, paramDisplay, "h6");
			}
		}
	}

	/**
	 * Renders each value of the parameter and joins the results with ","; a non-PLM value shows as
	 * "value | type", e.g. "42 | Integer", a relationship value as its connection display, and any
	 * other PLM value as its object display.
	 */
	private String getInputParamDisplay(InputParameter p, ReportDataContainer container, Context context, I18nContext i18nContext) {
		boolean isPlmObj = p.isPLMObject();
		boolean isConnId = isPlmObj && p.isRelationship();
		return String.join(",", p.getValues().stream().map((String v) -> {
			if (!isPlmObj) {
				return DisplayUtil.getInputHtml(i18nContext, p.getName(),
						DisplayUtil.encodeForHTML(String.format("%s | %s", v, p.getTypeSimpleName())));
			} else if (isConnId) {
				try {
					String typeCi = container.getConnection(v).getDisplayWithType(i18nContext);
					return DisplayUtil.getInputHtml(i18nContext, p.getName(), DisplayUtil.encodeForHTML(typeCi));
				} catch (ObjectNotFoundException e) {
					Logger.warn("ReportInfo failed to get input param display for param {} type {} connection {}", p.getName(),
							p.getTypeName(), v, e);
					return DisplayUtil.getInputHtml(i18nContext, p.getName(), DisplayUtil.encodeForHTML(v));
				}
			} else {
				try {
					String typeFailure = container.getBus(v).getDisplayWithType(i18nContext);
					return DisplayUtil.getInputHtml(i18nContext, p.getName(), DisplayUtil.encodeForHTML(typeFailure));
				} catch (ObjectNotFoundException e) {
					Logger.warn("ReportInfo failed to get input param display for param {} type {} object {}", p.getName(),
							p.getTypeName(), v, e);
					return DisplayUtil.getInputHtml(i18nContext, p.getName(), DisplayUtil.encodeForHTML(v));
				}
			}
		}).collect(Collectors.toList()));
	}

	/**
	 * Prints nothing when no configuration id is set; otherwise prints the configuration's display
	 * together with the localized filter view name.
	 */
	private void printConfigurationInformation(StringBuilder sb, ReportDataContainer container, Context context, I18nContext i18nContext) {
		if (!StringUtil.nullOrEmpty(configId)) {
			try {
				BusObject configBus = container.getBus(configId);
				DisplayUtil.printTooltipLine(sb,
						I18nUtil.FSTR_LABEL_PRODUCT_CONF_HTML_PROPERTY(DisplayUtil.encodeForHTML(configBus.getDisplayWithType(i18nContext)),
								I18nUtil.STR_FILTER_VIEW(filterView.name())).get(i18nContext),
						"h5");
			} catch (ObjectNotFoundException e1) {
				// A configuration that cannot be found is shown as a paragraph-level issue line
				// with the encoded id, without logging.
				DisplayUtil.printTooltipLine(sb, I18nUtil.FSTR_LABEL_PRODUCT_CONF_ISSUE_HTML_PROPERTY(DisplayUtil.encodeForHTML(configId)).get(i18nContext), "p");
			}
		}
	}
}
