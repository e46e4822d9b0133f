/*
 * Reads report generation status and report data ids from the database through a held Context,
 * built directly or taken from a request. getGenerationStatus runs one query that selects report
 * identity plus job and generation attributes along two paths: on the report itself and on its
 * linked report data object. It then picks one path per report and parses the generation JSON into
 * each GenerationStatus. getReportDataIds runs a smaller query that collects only the linked
 * report data ids.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao.impl;

import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.pervasive.json.JsonUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.plm.report.modelers.dao.GenerateOptions;
import com.lanvebex.catrgn.plm.report.modelers.dao.GenerationStatus;
import com.lanvebex.catrgn.plm.report.modelers.dao.GenerationStatusResult;
import com.lanvebex.catrgn.plm.report.modelers.dao.ReportDAO;
import com.lanvebex.catrgn.plm.report.modelers.dao.ReportDetails;
import com.lanvebex.catrgn.plm.report.modelers.dao.ReportSpec;
import com.lanvebex.catrgn.plm.report.modelers.dao.SavePostEdition;
import com.lanvebex.catrgn.plm.report.modelers.dao.UpToDateStatus;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.lanvebex.catrgn.services.util.misc.ReportDataObject;

import jakarta.json.JsonException;
import jakarta.json.JsonObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class ReportDAOImpl implements ReportDAO {
	private Context context;

	public ReportDAOImpl(Context context) {
		this.context = context;
	}

	/**
	 * Takes the Context stored as a request property under its class.
	 */
	public ReportDAOImpl(RequestNfo req) {
		this(req.getProperty(Context.class));
	}

	@Override
	public Map<String, ReportDetails> getReports(Collection<String> ids) throws ReportServiceException {
		return null; // TODO
	}

	@Override
	public String createReport(ReportSpec spec) throws ReportServiceException {
		return null; // TODO
	}

	@Override
	public void modifyReport(ReportSpec spec) throws ReportServiceException {
	}

	@Override
	public void generateReport(String reportId, GenerateOptions options) throws ReportServiceException {
	}

	@Override
	public void savePostEdition(String reportId, SavePostEdition textsToEdit) throws ReportServiceException {
	}

	@Override
	public void finalizePostEdition(String reportId, SavePostEdition textsToEdit) throws ReportServiceException {
	}

	@Override
	public UpToDateStatus getUpToDateStatus(String reportId) throws ReportServiceException {
		return null; // TODO
	}

	/**
	 * A static switch shared by all instances; when it is set, each status read logs the raw
	 * generation JSON at trace level along with Logger.stackTrace().
	 */
	static boolean traceStatus = false;

	@Override
	public GenerationStatusResult getGenerationStatus(final Collection<String> ids) throws ReportServiceException {
		GenerationStatusResult result = new GenerationStatusResult();
		// An empty id collection returns an empty result without querying.
		if (ids.isEmpty()) {
			return result;
		}
		// Both path variants are selected up front so a single query serves reports with and
		// without report data; the choice between them is made per row below.
		QueryParams qp = QueryParams.getParams().setIds(StringList.create(ids)).setSelectStatements(
																									/*@formatter:off*/
				new String[] { "physicalid"
						        , "type"
						        , "name"
						        , "attribute[PLMEntity.V_Name]" /* We want internal name here */
						        , "revision"
						        , "attribute[Title]"
						        , "attribute[PLMEntity.PLM_ExternalID]" // We might have it ...
						        , "from[RGNReportDataRelation].to.physicalid"
								, "from[RGNReportDataRelation].to.from[Pending Job].to.current"
								, "from[RGNReportDataRelation].to.from[Pending Job].to.attribute[Progress Percent]"
								, "from[RGNReportDataRelation].to.from[Pending Job].to.attribute[Completion Status]"
								, "from[RGNReportDataRelation].to.from[Pending Job].to.attribute[Error Message]"
								, "from[RGNReportDataRelation].to.from[Pending Job].to.attribute[Current Activity]"
								, "from[RGNReportDataRelation].to.attribute[RGNGenerationData]"
								, "from[RGNReportDataRelation].to.attribute[RGNGenerationMessage]"
								, "from[RGNReportDataRelation].to.attribute[RGNGenerationDuration]"
								, "from[RGNReportDataRelation].to.from[Pending Job].to.attribute[Start Date].generic"
						        ,"from[Pending Job].to.current"
								,"from[Pending Job].to.attribute[Progress Percent]"
								,"from[Pending Job].to.attribute[Completion Status]"
								,"from[Pending Job].to.attribute[Error Message]"
								,"from[Pending Job].to.attribute[Current Activity]"
								,"attribute[RGNGenerationData]"
								,"attribute[RGNGenerationMessage]"
								,"attribute[RGNGenerationDuration]"
				}); // @formatter:on

		// Try-with-resources closes the QueryIterator whether the loop finishes or throws.
		try (QueryIterator qi = qp.exec(context)) {
			for (BusinessObjectWithSelect bo : qi) {
				GenerationStatus entry = new GenerationStatus();

				entry.reportId = bo.getSelectData("physicalid");
				// Rows without a physicalid are dropped, since that id is the key in the result
				// map.
				if (null == entry.reportId || entry.reportId.isEmpty()) {
					continue;
				}

				entry.reportType = bo.getSelectData("type");
				// MatrixUtils.getFirstSelectDataValued resolves the name from the external id and
				// name selects, and the title from the internal name and Title selects.
				entry.reportName = MatrixUtils.getFirstSelectDataValued(bo, "attribute[PLMEntity.PLM_ExternalID]", "name");
				entry.reportRevision = bo.getSelectData("revision");
				entry.reportTitle = MatrixUtils.getFirstSelectDataValued(bo, "attribute[PLMEntity.V_Name]" /* We want internal name here */, "attribute[Title]");

				String relToReportData = bo.getSelectData("from[RGNReportDataRelation].to.physicalid");
				// Job and generation data hang on the report data object when there is one, else on the report itself
				boolean viaReportData = null != relToReportData && !relToReportData.isEmpty();
				// reportDataId keeps the raw select value, so it may be null or empty when the
				// report has no report data.
				entry.reportDataId = relToReportData;
				entry.jobState = bo.getSelectData(viaReportData ? "from[RGNReportDataRelation].to.from[Pending Job].to.current" : "from[Pending Job].to.current");
				entry.jobCompletionStatus = bo
						.getSelectData(viaReportData ? "from[RGNReportDataRelation].to.from[Pending Job].to.attribute[Completion Status]" : "from[Pending Job].to.attribute[Completion Status]");
				entry.jobErrorMessage = bo.getSelectData(viaReportData ? "from[RGNReportDataRelation].to.from[Pending Job].to.attribute[Error Message]" : "from[Pending Job].to.attribute[Error Message]");
				entry.jobCurrentActivity = bo
						.getSelectData(viaReportData ? "from[RGNReportDataRelation].to.from[Pending Job].to.attribute[Current Activity]" : "from[Pending Job].to.attribute[Current Activity]");
				entry.generationProgress = bo
						.getSelectData(viaReportData ? "from[RGNReportDataRelation].to.from[Pending Job].to.attribute[Progress Percent]" : "from[Pending Job].to.attribute[Progress Percent]");
				entry.generationDuration = bo
						.getSelectData(viaReportData ? "from[RGNReportDataRelation].to.attribute[RGNGenerationDuration]" : "attribute[RGNGenerationDuration]");
				entry.generationMessage = bo.getSelectData(viaReportData ? "from[RGNReportDataRelation].to.attribute[RGNGenerationMessage]" : "attribute[RGNGenerationMessage]");
				// Unlike the other job fields, the start date is read only through the report data
				// path, with no fallback to a job on the report itself.
				entry.generationStartDate = bo
						.getSelectData("from[RGNReportDataRelation].to.from[Pending Job].to.attribute[Start Date].generic");

				// A JsonException is logged and the entry is still stored; fields not yet read
				// from the JSON keep their null defaults.
				try {
					// Only Job errors can cause problems (missing attribute)
					String infoJson = bo.getSelectData(viaReportData ? "from[RGNReportDataRelation].to.attribute[RGNGenerationData]" : "attribute[RGNGenerationData]");
					if (traceStatus) {
						Logger.trace("RGNGenerationData JSON {}", infoJson, Logger.stackTrace());
					}
					JsonObject rgnGenData = JsonUtil.getObject(infoJson);
					// Only outputFormatId is passed as a key to check; the other three keys are
					// read without that check.
					ReportDataObject.traceMissingKeys(relToReportData, rgnGenData, Arrays.asList("outputFormatId"));
					// getString with a default yields null when a key is absent; for example, JSON
					// lacking targetDocumentId leaves targetDocumentId null.
					entry.outputFormatId = rgnGenData.getString("outputFormatId", null);
					entry.targetDocumentId = rgnGenData.getString("targetDocumentId", null);
					// The JSON key is generatedFileName with a capital N; renaming the field does
					// not change it.
					entry.generatedFilename = rgnGenData.getString("generatedFileName", null);
					entry.generatedFileExtension = rgnGenData.getString("generatedFileExtension", null);
				} catch (final JsonException je) {
					Logger.error("Cannot read RGNGenerationData", je);
				}

				// A later row with the same physicalid would replace the earlier entry in the
				// insertion-ordered map.
				result.statuses.put(entry.reportId, entry);
			}
		} catch (MatrixException me) {
			// Any query failure is logged at debug and rethrown wrapped, and the statuses gathered
			// so far are discarded.
			Logger.debug("Failed to getGenerationStatus for {}", ids, me);
			throw new ReportServiceException(me);
		}
		return result;
	}

	/**
	 * Gets the report data object ids 'RGNReportDataRelation' from reportIds.
	 * 
	 * @param reportIds
	 *            - List of reportIds to find their reportDataObject
	 * @return the reportDataObjectsIds on connected to reportObjectId, null is there is an error
	 */
	public List<String> getReportDataIds(final List<String> reportIds) {
		try (QueryIterator qi = QueryParams.getParams().setIds(StringList.create(reportIds))
				.setSelectStatements(new String[] { "from[RGNReportDataRelation].to.physicalid" }).exec(context)) {
			// Reports with no linked report data, or with an empty id, add nothing, so the list
			// can be shorter than reportIds and does not show which report each id belongs to.
			return qi.stream().map(bo -> bo.getSelectData("from[RGNReportDataRelation].to.physicalid")).filter(id -> (null != id && !id.isEmpty()))
					.collect(Collectors.toList());
		} catch (MatrixException ex) {
			Logger.error("Cannot list RGNReportData Ids from report ids", ex);
			// Because an error returns null rather than throwing, callers must check for null
			// before iterating.
			return null;
		}
	}

}
