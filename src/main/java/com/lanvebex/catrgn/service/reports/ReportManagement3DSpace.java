/*
 * Looks up, deletes and generates report objects in the Matrix database for one request, returning
 * each outcome as a ReportData that gathers both results and per-object errors rather than
 * throwing. A report can be addressed by physical id, by type/name/revision, or by the report data
 * id of its generation; getReportItf, getGenerationStatus and getObjectId each resolve these in
 * their own fixed order. generateReports first launches generation for every report, then reloads
 * status through getGenerationStatus and attaches launch errors by list position. The request's
 * Context is read once in the constructor and shared by every method, while the ReportAPI used for
 * deletion is created lazily on first use.
 */
package com.lanvebex.catrgn.service.reports;

import com.lanvebex.catrgn.api.ReportItf;
import com.lanvebex.catrgn.api.ReportItf.ActionOnCompletion;
import com.lanvebex.catrgn.api.ReportItf.NoTemplateException;
import com.lanvebex.catrgn.api.ReportItf.ReportException;
import com.lanvebex.catrgn.api.common.Data;
import com.lanvebex.catrgn.api.exception.IncompatibleDataException;
import com.lanvebex.catrgn.api.report.Generation;
import com.lanvebex.catrgn.api.report.Input;
import com.lanvebex.catrgn.api.report.Report;
import com.lanvebex.catrgn.api.report.TargetDocument;
import com.lanvebex.catrgn.api.report.configuration_filter.Configuration;
import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.factory.ReportAPIFactory;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.plm.report.modelers.dao.DocumentDetails;
import com.lanvebex.catrgn.plm.report.modelers.dao.FileActiveVersion;
import com.lanvebex.catrgn.plm.report.modelers.dao.GenerationStatus;
import com.lanvebex.catrgn.plm.report.modelers.dao.GenerationStatusResult;
import com.lanvebex.catrgn.plm.report.modelers.dao.ReportDAO;
import com.lanvebex.catrgn.plm.report.modelers.dao.impl.DocumentDAOImpl;
import com.lanvebex.catrgn.plm.report.modelers.dao.impl.ReportDAOImpl;
import com.lanvebex.catrgn.reportNav.services.UnreachableObjectException;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI.ReportAPIException;
import com.lanvebex.catrgn.reportNav.services.jpo.ObjectNotFoundException;
import com.lanvebex.catrgn.reportNav.services.jpo.ReportDataContainer;
import com.lanvebex.catrgn.reportNav.services.jpo.ReportGenerationDataContainer;
import com.lanvebex.catrgn.reportNav.services.jpo.ReportInfo;
import com.lanvebex.catrgn.reportNav.services.jpo.ReportInfoSupplier;
import com.lanvebex.catrgn.reportNav.services.jpo.UnreachableReportInfo;
import com.lanvebex.catrgn.service.schemas.Id;
import com.lanvebex.catrgn.service.schemas.ObjectId;
import com.lanvebex.catrgn.service.schemas.OnTheFlyObjectId;
import com.lanvebex.catrgn.service.schemas.ReportData;
import com.lanvebex.catrgn.service.schemas.ReportDataId;
import com.lanvebex.catrgn.service.schemas.TNR;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.lanvebex.platform.restServices.DiscoveryServices;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;

public class ReportManagement3DSpace {

	/**
	 * Shared by all instances and used only by getReportApi to build the per-request ReportAPI.
	 */
	private static final ReportAPIFactory RPT_API_FACT = ReportAPIFactory.newInstance();
	private RequestNfo requestInfo;
	private Context context;
	private ReportAPI reportApi;
	/**
	 * Public URL of the server, or the literal "$3DSpace" when it cannot be resolved; passed to
	 * target document lookups in getReport.
	 */
	private String source;

	/**
	 * The Context must be read before resolving the URL because getPublicURL needs it; a failed
	 * lookup is logged and never stops construction.
	 */
	public ReportManagement3DSpace(RequestNfo requestInfo2) {
		this.requestInfo = requestInfo2;
		this.context = requestInfo2.getProperty(Context.class);

		try {
			source = DiscoveryServices.getPublicURL(context);
		} catch (MatrixException ex) {
			Logger.error("Cannot resolve 3DSpace public URL", ex);
			source = "$3DSpace";
		}
	}
	
	public String get3DSpaceSource() {
		return source;
	}

	/**
	 * Delegates with a single id, so failures come back inside the ReportData instead of being
	 * thrown.
	 */
	public ReportData getFromId(String id, boolean full) {
		return getFromIds(full, id);
	}

	/**
	 * Resolution failures (object not of kind CATReportReference, or a Matrix error) are returned
	 * as a ReportData tagged with the requested TNR.
	 */
	public ReportData getFromTNR(String type, String name, String revision, boolean full) {
		try {
			String id = basicGetReportId(context, type, name, revision);
			return getFromId(id, full);
		} catch (ReportException | IncompatibleDataException ex) {
			return new ReportData(new TNR(type, name, revision), ex);
		}
	}

	/**
	 * Errors are recorded at two levels: an UnreachableObjectException for one report is recorded
	 * against that report's id and the loop goes on, while any other exception, including one
	 * raised while building the container, records that error against every requested id.
	 */
	public ReportData getFromIds(boolean full, String... ids) {
		ReportData result = new ReportData();
		try {
			ReportDataContainer dataContainer = new ReportDataContainer(requestInfo, ids);
			List<ReportInfoSupplier> reportInfos = dataContainer.getReports();
			for (ReportInfoSupplier reportInfo : reportInfos) {
				try {
					if (reportInfo instanceof ReportInfo) {
						result.addData(getReport((ReportInfo) reportInfo, full));
					} else {
						// The unreachable entry carries the exception that stopped it from
						// loading; rethrowing it lets the catch below record it the same way as a
						// failure from getReport.
						throw ((UnreachableReportInfo) reportInfo).exception;
					}
				} catch (UnreachableObjectException ex) {
					result.addError(ex, new Id(reportInfo.getId()));
				}
			}
		} catch (Exception ex) {
			for (String id : ids) {
				result.addError(ex, new Id(id));
			}
		}
		return result;
	}

	/**
	 * Any failure, from the kind check or from the deletion itself, is recorded against the id.
	 */
	public ReportData deleteId(String id) {
		ReportData result = new ReportData();
		try {
			deleteReport(id);
		} catch (Exception ex) {
			result.addError(ex, new Id(id));
		}
		return result;
	}

	public ReportData deleteTNR(String type, String name, String revision) {
		ReportData result = new ReportData();
		try {
			String id = basicGetReportId(context, type, name, revision);
			deleteReport(id);
		} catch (Exception ex) {
			result.addError(ex, new TNR(type, name, revision));
		}
		return result;
	}

	/**
	 * Returns errors keyed by index in the reports list, e.g. three reports with the second
	 * failing gives {1: ex}; the immutable empty map is swapped for a HashMap only on the first
	 * error, so callers get an empty map when all launches succeed. The Report objects are
	 * modified in place.
	 */
	public Map<Integer, Exception> launchReportGeneration(List<Report> reports, boolean wait, boolean inTransaction) {
		Map<Integer, Exception> errors = Collections.emptyMap();
		Report report;
		ReportItf reportItf;

		for (int position = 0; position < reports.size(); position++) {
			// Reset on each pass so a failure before the id is known never writes a message onto
			// the previous report's data.
			String reportDataId = null;
			try {
				report = reports.get(position);
				reportItf = getReportItf(report);
				reportDataId = reportItf.getReportDataId();

				if (report.generation != null && !StringUtil.nullOrEmpty(report.generation.fileBaseName)) {
					reportItf.setGeneratedFileName(report.generation.fileBaseName);
				}

				reportItf.generate(requestInfo.getLanguage(), null, ActionOnCompletion.Delete, wait, inTransaction);
				// A report sent without generation receives one holding the report data id, so
				// getGenerationStatus can still locate reports that have neither id nor name.
				if (report.generation == null) {
					report.generation = new Generation();
					report.generation.reportDataId = reportItf.getReportDataId();
				}
			} catch (ReportException | IncompatibleDataException ex) {
				if (errors.isEmpty()) {
					errors = new HashMap<>();
				}
				errors.put(position, ex);
				// The message can be saved only when the report data id was obtained before the
				// failure.
				if (reportDataId != null) {
					ReportDataServices.saveGenerationMessage(context, reportDataId, ex.getMessage());
				}
			}
		}
		return errors;
	}

	/**
	 * Launch errors are attached after the status reload, and getObjectId then sees any id that
	 * getGenerationStatus filled into the Report, so each error names the reloaded object.
	 */
	public ReportData generateReports(List<Report> reports, boolean wait, boolean mockModelersCall, boolean inTransaction) throws ReportServiceException {
		Map<Integer, Exception> errors = launchReportGeneration(reports, wait, inTransaction);
		ReportData result = getGenerationStatus(reports);
		errors.forEach((position, exception) -> result.addError(exception, getObjectId(reports.get(position))));
		return result;
	}

	/**
	 * Each report is mapped to a lookup key: its id, else the id resolved from name and revision
	 * (type may be null), else its report data id marked on the fly; anything else is added as
	 * data with an error. The LinkedHashMap keeps input order, and two reports with the same key
	 * leave only the later one. Statuses and document details are then each loaded in one batch
	 * call.
	 */
	public ReportData getGenerationStatus(List<Report> reports) throws ReportServiceException {
		ReportDAO dao = new ReportDAOImpl(requestInfo);
		Map<String, Report> pidsToBeLoaded = new LinkedHashMap<>();
		ReportData result = new ReportData();

		reports.forEach(r -> {
			if (r.id != null) {
				pidsToBeLoaded.put(r.id, r);
			} else if (r.name != null && r.revision != null) {
				try {
					pidsToBeLoaded.put(basicGetReportId(context, r.type, r.name, r.revision), r);
				} catch (ReportException | IncompatibleDataException e) {
					addInvalidReport(result, r);
				}
			} else if (r.generation != null && r.generation.reportDataId != null) {
				r.generation.beOnTheFly();
				pidsToBeLoaded.put(r.generation.reportDataId, r);
			} else {
				addInvalidReport(result, r);
			}
		});

		GenerationStatusResult generationStatus = dao.getGenerationStatus(pidsToBeLoaded.keySet());

		Set<String> documentIds = new HashSet<>();
		for (GenerationStatus status : generationStatus.statuses.values()) {
			documentIds.add(status.outputFormatId);
			documentIds.add(status.targetDocumentId);
		}
		// Status entries may carry null or empty document ids; removing them keeps the details
		// query to real ids, and Arrays.asList accepts the null element.
		documentIds.removeAll(Arrays.asList(null, ""));

		Map<String, DocumentDetails> documentsDetails = new DocumentDAOImpl(context).getDocumentDetails(documentIds);

		for (Entry<String, GenerationStatus> entry : generationStatus.statuses.entrySet()) {
			String id = entry.getKey();
			GenerationStatus attributes = entry.getValue();

			// Removing the entry means that whatever is left after the loop are keys for which no
			// status came back.
			Report report = pidsToBeLoaded.remove(id);
			report.id = attributes.reportId;
			report.type = attributes.reportType;
			report.name = attributes.reportName;
			report.revision = attributes.reportRevision;
			report.title = attributes.reportTitle;
			report.updateGenerationInformation(
					new Generation(attributes.reportDataId, attributes.jobState, attributes.generationMessage, attributes.generationDuration,
							attributes.generationProgress));
			// A target document is built only when its id is non-empty and both the file name and
			// extension are known, since the file is looked up as name plus "." plus extension,
			// e.g. "report" and "pdf" give "report.pdf".
			if (!StringUtil.nullOrEmpty(attributes.targetDocumentId) && attributes.generatedFilename != null && attributes.generatedFileExtension != null) {
				DocumentDetails docDetails = documentsDetails.get(attributes.targetDocumentId);
				TargetDocument document = new TargetDocument();
				report.targetDocument = document;
				// Without details the document keeps only its bare id and an error is recorded,
				// but the report is still added as data below.
				if (docDetails == null) {
					report.targetDocument.id = attributes.targetDocumentId;
					Logger.error("Cannot find target document {}", new ObjectNotFoundException(attributes.targetDocumentId + " not found"));
					result.addError("Cannot find target document", getObjectId(report));
				} else {
					document.setPrintedWithDetails(true);
					docDetails.applyDetailsOn(document);
					FileActiveVersion fileVersion = docDetails.findFile(attributes.generatedFilename + "." + attributes.generatedFileExtension);
					if (fileVersion != null) {
						document.setReportFile(fileVersion.activeVersionId, fileVersion.filename, fileVersion.activeVersionRevision);
					}
				}
			}
			result.addData(report);
		}

		// Keys that the status query never answered are reported as load failures.
		pidsToBeLoaded.values()
				.forEach(r -> result.addError("Failed to load report", getObjectId(r)));

		return result;
	}

	/**
	 * The invalid report is still returned as data so the caller sees what it sent beside its
	 * error.
	 */
	private void addInvalidReport(ReportData result, Report r) {
		result.addData(r);
		result.addError(new UnreachableObjectException("Invalid Report Id"), getObjectId(r));
	}

	/**
	 * Finds RGNReportData objects with no incoming RGNReportDataRelation, loads them all through
	 * one container and records per-id errors; a failure in the query itself yields one error with
	 * no id. The try-with-resources closes the query iterator.
	 */
	public ReportData getTransientGenerationData() {
		ReportData result = new ReportData();
		try (QueryIterator qit = QueryParams.getParams()
				.setTypePattern("RGNReportData")
				.setWhereExpression("to[RGNReportDataRelation]==FALSE")
				.setSelectStatements("physicalid")
				.exec(context)) {
			List<String> ids = qit.stream().map(bo -> bo.getSelectData("physicalid")).collect(Collectors.toList());

			ReportGenerationDataContainer generationDataContainer = new ReportGenerationDataContainer(requestInfo, ids);
			for (String id : ids) {
				try {
					result.addData(generationDataContainer.getReport(id));
				} catch (UnreachableObjectException ex) {
					result.addError(ex, new Id(id));
				}
			}
		} catch (Exception ex) {
			result.addError(ex);
		}
		return result;
	}

	/**
	 * Each id is handled on its own, so one failed lookup or deletion does not stop the rest.
	 */
	public ReportData deleteReportData(List<String> ids) {
		ReportData result = new ReportData();
		for (String id : ids) {
			try {
				String type = MQLServices.mqlPrintBusSelect(context, id, "type");
				deleteReportData(id, type);
			} catch (Exception ex) {
				result.addError(ex, new Id(id));
			}
		}
		return result;
	}

	/**
	 * Picks the identifier shown with errors, in the order id, full type/name/revision, report
	 * data id, and finally the Report itself; unlike getReportItf, this TNR form needs a non-null
	 * type.
	 */
	private ObjectId getObjectId(Report r) {
		if (r.id != null) {
			return new Id(r.id);
		} else if (r.type != null && r.name != null && r.revision != null) {
			return new TNR(r.type, r.name, r.revision, r.title);
		} else if (r.generation != null && r.generation.reportDataId != null) {
			return new ReportDataId(r.generation.reportDataId);
		} else {
			return new OnTheFlyObjectId(r);
		}
	}

	/**
	 * Resolution order is id, then report data id, then name and revision; only when none applies
	 * is a new report built, and it must have both a template and an output format or a
	 * ReportException is thrown. Configuration, filter view, target document and inputs are
	 * optional.
	 */
	public ReportItf getReportItf(Report r) throws ReportException, IncompatibleDataException {
		if (r.id != null) {
			return com.lanvebex.catrgn.api.impl.Report.fromId(requestInfo, r.id);
		}

		if (r.generation != null && r.generation.reportDataId != null) {
			return com.lanvebex.catrgn.api.impl.Report.fromId(requestInfo, r.generation.reportDataId);
		}

		if (r.name != null && r.revision != null) {
			String id = basicGetReportId(context, r.type, r.name, r.revision);
			return com.lanvebex.catrgn.api.impl.Report.fromId(requestInfo, id);
		}

		ReportItf reportItf = com.lanvebex.catrgn.api.impl.Report.newInstance(requestInfo);
		if (r.template != null) {
			reportItf.setTemplateFromObject(r.template.id);
		} else {
			throw new ReportItf.ReportException("No Template Id");
		}

		if (r.outputFormat != null) {
			reportItf.setOutputFormatFromObject(r.outputFormat.id);
		} else {
			throw new ReportItf.ReportException("No Output Format Id");
		}

		if (r.configuration != null) {
			reportItf.setConfigurationFilter(r.configuration.id);
			if (r.configuration.filterView != null) {
				reportItf.setFilterView(r.configuration.filterView);
			}
		}

		if (r.targetDocument != null) {
			reportItf.setTargetDocument(r.targetDocument.id);
		}
		// Inputs are indexed by list position; the counter advances even when NoTemplateException
		// is caught, so with inputs [a, b, c] and b failing, c is still set at index 2.
		if (r.inputs != null) {
			int count = 0;
			for (Input input : r.inputs) {
				try {
					reportItf.setInput(count++, input.values);
				} catch (NoTemplateException ex) {
					// pass, we can continue the loop
				}
			}
		}

		// Writing the new report's data id back into the Report lets later status lookups find
		// this generation.
		if (r.generation != null) {
			r.generation.reportDataId = reportItf.getReportDataId();
		}

		return reportItf;
	}

	/**
	 * A null type defaults to CATReportReference, and the found object must be of that kind or
	 * IncompatibleDataException is thrown; Matrix errors are wrapped in a ReportException carrying
	 * their text.
	 */
	private String basicGetReportId(Context ctx, String type, String name, String revision) throws ReportException, IncompatibleDataException {
		if (type == null) {
			type = "CATReportReference";
		}
		try {
			BusinessObjectWithSelect bosRefrep = MatrixUtils.boSelectFromTNR(ctx, type, name, revision, "physicalid", "type.kindof[CATReportReference]");

			String kindOfRefRep = bosRefrep.getSelectData("type.kindof[CATReportReference]");
			if (!"TRUE".equals(kindOfRefRep)) {
				throw new IncompatibleDataException();
			}
			return bosRefrep.getSelectData("physicalid");
		} catch (MatrixException ex) {
			throw new ReportException(ex.toString(), ex);
		}
	}

	/**
	 * With isFull, template, output format and target document are loaded in full, each falling
	 * back to a bare-id Data and a log entry when not found. Otherwise template and output format
	 * are bare ids, yet the target document is still looked up the same way. Configuration and
	 * inputs are set in both cases.
	 */
	private Report getReport(ReportInfo reportInfo, boolean isFull) throws UnreachableObjectException {
		String templateId = reportInfo.templateId;
		String outputFormatId = reportInfo.outputFormatId;
		String targetDocumentId = reportInfo.targetDocumentId;
		String configurationId = reportInfo.configId;
		ConfigurationContext.FilterView configurationFilterView = reportInfo.filterView;

		Report result = new Report(reportInfo.getId(), reportInfo.type, reportInfo.name, reportInfo.revision, reportInfo.title, reportInfo.owner,
				reportInfo.current, reportInfo.description, reportInfo.policy);

		if (isFull) {
			try {
				result.setTemplate(reportInfo.getTemplate().asTemplate(requestInfo));
			} catch (ObjectNotFoundException ex) {
				Logger.error(ex.getMessage(), ex);
				result.setTemplate(new Data(templateId));
			}
			try {
				result.setOutputFormat(reportInfo.getOutputFormat());
			} catch (ObjectNotFoundException ex) {
				Logger.error(ex.getMessage(), ex);
				result.setOutputFormat(new Data(outputFormatId));
			}
			if (targetDocumentId != null) {
				try {
					result.setTargetDocument(reportInfo.getTargetDocument(get3DSpaceSource()));
				} catch (ObjectNotFoundException ex) {
					Logger.error(ex.getMessage(), ex);
					result.setTargetDocument(new Data(targetDocumentId));
				}
			}

		} else {
			result.setTemplate(new Data(templateId));
			result.setOutputFormat(new Data(outputFormatId));

			if (targetDocumentId != null && targetDocumentId != null) {
				try {
					result.setTargetDocument(reportInfo.getTargetDocument(get3DSpaceSource()));
				} catch (ObjectNotFoundException ex) {
					Logger.error(ex.getMessage(), ex);
					result.setTargetDocument(new Data(targetDocumentId));
				}
			}

		}

		if (configurationId != null) {
			result.setConfiguration(new Configuration(configurationId, configurationFilterView));
		}
		result.setInputs(reportInfo.getInputs(isFull));

		return result;
	}

	/**
	 * The object's kind is checked before the ReportAPI deletes it; anything not of kind
	 * CATReportReference raises IncompatibleDataException.
	 */
	private void deleteReport(String boId) throws IncompatibleDataException, MatrixException, ReportAPIException {
		String kindOfRefRep = MQLServices.mqlPrintBusSelect(context, boId, "type.kindof[CATReportReference]");
		if ("TRUE".equals(kindOfRefRep)) {
			getReportApi().deleteReport(boId);
		} else {
			throw new IncompatibleDataException();
		}
	}

	/**
	 * Only objects of kind RGNReportData are deleted, through an MQL command with the id passed as
	 * the $1 parameter.
	 */
	private void deleteReportData(String boId, String type) throws IncompatibleDataException, MatrixException, ReportAPIException {
		String kindOfRepData = MQLServices.mqlPrintBusSelect(context, boId, "type.kindof[RGNReportData]");
		if ("TRUE".equals(kindOfRepData)) {
			MqlUtil.mqlCommand(context, "del bus $1", boId);
		} else {
			throw new IncompatibleDataException();
		}
	}

	/**
	 * Created on the first deletion and reused for the rest of this instance's life.
	 */
	private ReportAPI getReportApi() {
		if (reportApi == null) {
			reportApi = RPT_API_FACT.createReportAPI(requestInfo);
		}
		return reportApi;
	}

}
